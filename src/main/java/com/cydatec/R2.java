/*
 * Defines only int constants, sorted into eight nested holder classes whose names give the kind
 * each group covers: arrays, colors, dimensions, drawables, ids, layouts, strings and xml. Nothing
 * here has methods or mutable state. Every field is a public static final int with a literal
 * initializer, so javac treats it as a compile-time constant, copies its value into each class
 * that reads it, and accepts it as a switch case label. The numeric ranges of the eight groups do
 * not overlap, so a value from one group never equals a value from another. Inside each group,
 * fields appear in character-code order of their names, which often differs from their numeric
 * order.
 */
package com.cydatec;

/**
 * R2 declares no constructor, so it gets the implicit public no-argument one, and being final it
 * cannot be extended; callers reach the constants as R2.ArrayRes.name, R2.IdRes.name and so on. By
 * number the groups sit in the order drawables, layouts, xml, colors, strings, dimensions, ids,
 * arrays, from DrawableRes.abs__ab_bottom_solid_dark_holo at 2130837504 up to
 * ArrayRes.h264_level_choices at 2131558460, all positive and below Integer.MAX_VALUE. Because
 * readers hold inlined copies, a changed number here reaches another class only when that class is
 * recompiled as well.
 */
public final class R2 {
	/**
	 * The 61 array constants together fill 2131558400 through 2131558460 with no gap and no
	 * repeated value: default_smiley_names holds the lowest number and h264_level_choices the
	 * highest. Adding a member without breaking that run would need the next free number,
	 * 2131558461.
	 */
	public static final class ArrayRes {

		/**
		 * In most *_choices and *_values pairs in this group the values entry is exactly one below
		 * its choices entry, as here with 2131558454 and 2131558453. Code that holds one id should
		 * still fetch the other by name rather than add or subtract one, because two pairs further
		 * down do not follow that step.
		 */
		public static final int acc_stun_use_choices = 2131558454;

		public static final int acc_stun_use_values = 2131558453;

		public static final int answer_choices = 2131558406;

		public static final int audio_implementation_choices = 2131558456;

		public static final int audio_implementation_values = 2131558455;

		public static final int auto_on_off_choices = 2131558452;

		public static final int auto_on_off_values = 2131558451;

		/**
		 * Here the order is the other way round: band_types is 2131558443 and band_types_name is
		 * one above it at 2131558444.
		 */
		public static final int band_types = 2131558443;

		public static final int band_types_name = 2131558444;

		public static final int clock_rate_choices = 2131558416;

		public static final int clock_rate_values = 2131558415;

		public static final int contact_rewrite_method_choices = 2131558424;

		public static final int contact_rewrite_method_values = 2131558423;

		public static final int data_type_choices = 2131558414;

		public static final int data_type_values = 2131558413;

		/**
		 * The smiley names and texts arrays are not neighbours: names is 2131558400 and texts is
		 * ten higher at 2131558410, so one cannot be reached from the other by a fixed small
		 * offset.
		 */
		public static final int default_smiley_names = 2131558400;

		public static final int default_smiley_texts = 2131558410;

		public static final int dial_press_mode_choices = 2131558440;

		public static final int dial_press_mode_values = 2131558439;

		public static final int dtmf_mode_choices = 2131558422;

		public static final int dtmf_mode_values = 2131558421;

		public static final int echo_mode_choices = 2131558438;

		public static final int echo_mode_values = 2131558437;

		/**
		 * filters_action, filters_type and replace_type take three consecutive numbers, 2131558403
		 * to 2131558405, even though replace_type is listed much further down.
		 */
		public static final int filters_action = 2131558403;

		public static final int filters_type = 2131558404;

		/**
		 * This pair is not adjacent: choices is 2131558432 and values is 2131558436, four apart,
		 * with values the higher one. Anything that pairs choices and values by offset would land
		 * on micro_source_choices (2131558435) instead.
		 */
		public static final int gsm_integration_type_choices = 2131558432;

		public static final int gsm_integration_type_values = 2131558436;

		public static final int h264_level_choices = 2131558460;

		public static final int h264_level_values = 2131558459;

		public static final int h264_profile_choices = 2131558458;

		public static final int h264_profile_values = 2131558457;

		public static final int lockscreen_answer_choices = 2131558409;

		public static final int lockscreen_direction_descriptions = 2131558407;

		public static final int lockscreen_targets_when_incall = 2131558408;

		public static final int micro_source_choices = 2131558435;

		public static final int micro_source_values = 2131558434;

		public static final int presence_status_names = 2131558401;

		public static final int reg_use_proxy_choices = 2131558446;

		public static final int reg_use_proxy_values = 2131558445;

		/**
		 * IdRes also declares a replace_type, holding 2131493252; the enclosing holder class, not
		 * the field name, decides which number a reference compiles to.
		 */
		public static final int replace_type = 2131558405;

		public static final int scheme_choices = 2131558412;

		public static final int scheme_values = 2131558411;

		/**
		 * choices is 2131558433 and values is 2131558431, two apart; the number between them,
		 * 2131558432, belongs to gsm_integration_type_choices.
		 */
		public static final int sip_audio_mode_choices = 2131558433;

		public static final int sip_audio_mode_values = 2131558431;

		public static final int sip_data_sources = 2131558402;

		public static final int tls_method_choices = 2131558430;

		public static final int tls_method_values = 2131558429;

		public static final int transport_choices = 2131558426;

		public static final int transport_values = 2131558425;

		public static final int unlocker_type_choices = 2131558442;

		public static final int unlocker_type_values = 2131558441;

		public static final int uri_scheme_choices = 2131558428;

		public static final int uri_scheme_values = 2131558427;

		public static final int use_srtp_acc_choices = 2131558420;

		public static final int use_srtp_acc_values = 2131558419;

		public static final int use_srtp_choices = 2131558418;

		public static final int use_srtp_values = 2131558417;

		public static final int use_zrtp_acc_choices = 2131558450;

		public static final int use_zrtp_acc_values = 2131558449;

		public static final int use_zrtp_choices = 2131558448;

		public static final int use_zrtp_values = 2131558447;

		/**
		 * The explicit public constructor has an empty body, so an ArrayRes object can be created,
		 * but it carries no fields of its own; every read still resolves to the static constant.
		 */
		public ArrayRes() {}
	}

	/**
	 * The 15 color constants form three runs rather than one: 2131099651 to 2131099660 holds the
	 * six abs__ background and bright_foreground entries plus the four account entries, 2131099764
	 * to 2131099767 the four abs__primary_text entries, and tab_cond_text stands alone at
	 * 2131099770.
	 */
	public static final class ColorRes {

		public static final int abs__background_holo_dark = 2131099651;

		public static final int abs__background_holo_light = 2131099652;

		/**
		 * The two disabled variants, 2131099655 and 2131099656, are numbered after the plain
		 * bright_foreground entries (2131099653 and 2131099654) even though the name order lists
		 * them first.
		 */
		public static final int abs__bright_foreground_disabled_holo_dark = 2131099655;

		public static final int abs__bright_foreground_disabled_holo_light = 2131099656;

		public static final int abs__bright_foreground_holo_dark = 2131099653;

		public static final int abs__bright_foreground_holo_light = 2131099654;

		/**
		 * These four entries sit about a hundred numbers above the rest of the group, at
		 * 2131099764 to 2131099767, numbered in the same order as they are listed.
		 */
		public static final int abs__primary_text_disable_only_holo_dark = 2131099764;

		public static final int abs__primary_text_disable_only_holo_light = 2131099765;

		public static final int abs__primary_text_holo_dark = 2131099766;

		public static final int abs__primary_text_holo_light = 2131099767;

		/**
		 * By number the four account colors run inactive 2131099657, unregistered 2131099658,
		 * valid 2131099659, error 2131099660, which differs from the alphabetical listing, where
		 * error comes first.
		 */
		public static final int account_error = 2131099660;

		public static final int account_inactive = 2131099657;

		public static final int account_unregistered = 2131099658;

		public static final int account_valid = 2131099659;

		public static final int tab_cond_text = 2131099770;

		/**
		 * ColorRes can be instantiated through this public constructor, yet since all of its
		 * members are static, reading one through an instance still yields the same class-wide
		 * constant.
		 */
		public ColorRes() {}
	}

	/**
	 * All 43 dimension constants fill 2131361792 through 2131361834 with no gap and no repeated
	 * value; abs__config_prefDialogWidth holds the lowest and incall_bottom_bar_height the
	 * highest.
	 */
	public static final class DimenRes {

		/**
		 * The abs__ dimensions occupy 2131361792 to 2131361806, fifteen consecutive numbers,
		 * though their numeric order (config_prefDialogWidth first, then
		 * action_bar_default_height) differs from the listing.
		 */
		public static final int abs__action_bar_default_height = 2131361793;

		public static final int abs__action_bar_icon_vertical_padding = 2131361794;

		public static final int abs__action_bar_subtitle_bottom_margin = 2131361798;

		public static final int abs__action_bar_subtitle_text_size = 2131361796;

		public static final int abs__action_bar_subtitle_top_margin = 2131361797;

		public static final int abs__action_bar_title_text_size = 2131361795;

		public static final int abs__action_button_min_width = 2131361799;

		public static final int abs__config_prefDialogWidth = 2131361792;

		public static final int abs__dialog_min_width_major = 2131361805;

		public static final int abs__dialog_min_width_minor = 2131361806;

		public static final int abs__dropdownitem_icon_width = 2131361802;

		public static final int abs__dropdownitem_text_padding_left = 2131361800;

		public static final int abs__dropdownitem_text_padding_right = 2131361801;

		public static final int abs__search_view_preferred_width = 2131361804;

		public static final int abs__search_view_text_min_width = 2131361803;

		public static final int call_detail_button_spacing = 2131361823;

		public static final int call_detail_contact_name_margin = 2131361822;

		/**
		 * call_log_icon_margin through call_log_list_contact_photo_size take 2131361814 to
		 * 2131361821, and the two call_detail dimensions follow at 2131361822 and 2131361823, so
		 * numeric order here groups entries that the listing places far apart.
		 */
		public static final int call_log_call_action_size = 2131361815;

		public static final int call_log_call_action_width = 2131361816;

		public static final int call_log_icon_margin = 2131361814;

		public static final int call_log_indent_margin = 2131361819;

		public static final int call_log_inner_margin = 2131361817;

		public static final int call_log_list_contact_photo_size = 2131361821;

		public static final int call_log_list_item_height = 2131361820;

		public static final int call_log_outer_margin = 2131361818;

		public static final int dialpad_digits_text_size = 2131361813;

		public static final int dialpad_vertical_margin = 2131361812;

		public static final int expanded_height = 2131361808;

		/**
		 * The four glowpadview entries take 2131361828 to 2131361831 in the order
		 * target_placement_radius, glow_radius, snap_margin, inner_radius.
		 */
		public static final int glowpadview_glow_radius = 2131361829;

		public static final int glowpadview_inner_radius = 2131361831;

		public static final int glowpadview_snap_margin = 2131361830;

		public static final int glowpadview_target_placement_radius = 2131361828;

		public static final int incall_bottom_bar_height = 2131361834;

		public static final int incoming_call_widget_asset_margin = 2131361833;

		public static final int incoming_call_widget_circle_size = 2131361832;

		public static final int keyguard_lockscreen_outerring_diameter = 2131361827;

		public static final int message_contact_photo_size = 2131361826;

		public static final int message_item_text_padding_left_right = 2131361824;

		public static final int message_item_text_padding_top = 2131361825;

		/**
		 * normal_height (2131361807) and expanded_height (2131361808) are numeric neighbours even
		 * though the listing puts them far apart.
		 */
		public static final int normal_height = 2131361807;

		public static final int right_panel_fading_edge = 2131361811;

		public static final int right_panel_margin_left = 2131361809;

		public static final int right_panel_margin_vertical = 2131361810;

		/**
		 * An empty public constructor; DimenRes instances hold nothing, so no caller needs one to
		 * read a dimension constant.
		 */
		public DimenRes() {}
	}

	/**
	 * Drawable values span 2130837504 to 2130838225 but with gaps; for instance nothing here holds
	 * 2130837616, between abs__toast_frame and account_selector. Unlike ArrayRes and DimenRes,
	 * this group therefore cannot be walked as one contiguous range, though several runs inside it
	 * are contiguous.
	 */
	public static final class DrawableRes {

		/**
		 * The 112 abs__ drawables run 2130837504 through 2130837615 one step at a time in listing
		 * order, so inside this run each entry is exactly one more than the entry above it.
		 */
		public static final int abs__ab_bottom_solid_dark_holo = 2130837504;

		public static final int abs__ab_bottom_solid_inverse_holo = 2130837505;

		public static final int abs__ab_bottom_solid_light_holo = 2130837506;

		public static final int abs__ab_bottom_transparent_dark_holo = 2130837507;

		public static final int abs__ab_bottom_transparent_light_holo = 2130837508;

		public static final int abs__ab_share_pack_holo_dark = 2130837509;

		public static final int abs__ab_share_pack_holo_light = 2130837510;

		public static final int abs__ab_solid_dark_holo = 2130837511;

		public static final int abs__ab_solid_light_holo = 2130837512;

		public static final int abs__ab_solid_shadow_holo = 2130837513;

		public static final int abs__ab_stacked_solid_dark_holo = 2130837514;

		public static final int abs__ab_stacked_solid_light_holo = 2130837515;

		public static final int abs__ab_stacked_transparent_dark_holo = 2130837516;

		public static final int abs__ab_stacked_transparent_light_holo = 2130837517;

		public static final int abs__ab_transparent_dark_holo = 2130837518;

		public static final int abs__ab_transparent_light_holo = 2130837519;

		public static final int abs__activated_background_holo_dark = 2130837520;

		public static final int abs__activated_background_holo_light = 2130837521;

		public static final int abs__btn_cab_done_default_holo_dark = 2130837522;

		public static final int abs__btn_cab_done_default_holo_light = 2130837523;

		public static final int abs__btn_cab_done_focused_holo_dark = 2130837524;

		public static final int abs__btn_cab_done_focused_holo_light = 2130837525;

		public static final int abs__btn_cab_done_holo_dark = 2130837526;

		public static final int abs__btn_cab_done_holo_light = 2130837527;

		public static final int abs__btn_cab_done_pressed_holo_dark = 2130837528;

		public static final int abs__btn_cab_done_pressed_holo_light = 2130837529;

		public static final int abs__cab_background_bottom_holo_dark = 2130837530;

		public static final int abs__cab_background_bottom_holo_light = 2130837531;

		public static final int abs__cab_background_top_holo_dark = 2130837532;

		public static final int abs__cab_background_top_holo_light = 2130837533;

		public static final int abs__ic_ab_back_holo_dark = 2130837534;

		public static final int abs__ic_ab_back_holo_light = 2130837535;

		public static final int abs__ic_cab_done_holo_dark = 2130837536;

		public static final int abs__ic_cab_done_holo_light = 2130837537;

		public static final int abs__ic_clear = 2130837538;

		public static final int abs__ic_clear_disabled = 2130837539;

		public static final int abs__ic_clear_holo_light = 2130837540;

		public static final int abs__ic_clear_normal = 2130837541;

		public static final int abs__ic_clear_search_api_disabled_holo_light = 2130837542;

		public static final int abs__ic_clear_search_api_holo_light = 2130837543;

		public static final int abs__ic_commit_search_api_holo_dark = 2130837544;

		public static final int abs__ic_commit_search_api_holo_light = 2130837545;

		public static final int abs__ic_go = 2130837546;

		public static final int abs__ic_go_search_api_holo_light = 2130837547;

		public static final int abs__ic_menu_moreoverflow_holo_dark = 2130837548;

		public static final int abs__ic_menu_moreoverflow_holo_light = 2130837549;

		public static final int abs__ic_menu_moreoverflow_normal_holo_dark = 2130837550;

		public static final int abs__ic_menu_moreoverflow_normal_holo_light = 2130837551;

		public static final int abs__ic_menu_share_holo_dark = 2130837552;

		public static final int abs__ic_menu_share_holo_light = 2130837553;

		public static final int abs__ic_search = 2130837554;

		public static final int abs__ic_search_api_holo_light = 2130837555;

		public static final int abs__ic_voice_search = 2130837556;

		public static final int abs__ic_voice_search_api_holo_light = 2130837557;

		public static final int abs__item_background_holo_dark = 2130837558;

		public static final int abs__item_background_holo_light = 2130837559;

		public static final int abs__list_activated_holo = 2130837560;

		public static final int abs__list_divider_holo_dark = 2130837561;

		public static final int abs__list_divider_holo_light = 2130837562;

		public static final int abs__list_focused_holo = 2130837563;

		public static final int abs__list_longpressed_holo = 2130837564;

		public static final int abs__list_pressed_holo_dark = 2130837565;

		public static final int abs__list_pressed_holo_light = 2130837566;

		public static final int abs__list_selector_background_transition_holo_dark = 2130837567;

		public static final int abs__list_selector_background_transition_holo_light = 2130837568;

		public static final int abs__list_selector_disabled_holo_dark = 2130837569;

		public static final int abs__list_selector_disabled_holo_light = 2130837570;

		public static final int abs__list_selector_holo_dark = 2130837571;

		public static final int abs__list_selector_holo_light = 2130837572;

		public static final int abs__menu_dropdown_panel_holo_dark = 2130837573;

		public static final int abs__menu_dropdown_panel_holo_light = 2130837574;

		public static final int abs__progress_bg_holo_dark = 2130837575;

		public static final int abs__progress_bg_holo_light = 2130837576;

		public static final int abs__progress_horizontal_holo_dark = 2130837577;

		public static final int abs__progress_horizontal_holo_light = 2130837578;

		public static final int abs__progress_medium_holo = 2130837579;

		public static final int abs__progress_primary_holo_dark = 2130837580;

		public static final int abs__progress_primary_holo_light = 2130837581;

		public static final int abs__progress_secondary_holo_dark = 2130837582;

		public static final int abs__progress_secondary_holo_light = 2130837583;

		public static final int abs__search_dropdown_dark = 2130837584;

		public static final int abs__search_dropdown_light = 2130837585;

		public static final int abs__spinner_48_inner_holo = 2130837586;

		public static final int abs__spinner_48_outer_holo = 2130837587;

		public static final int abs__spinner_ab_default_holo_dark = 2130837588;

		public static final int abs__spinner_ab_default_holo_light = 2130837589;

		public static final int abs__spinner_ab_disabled_holo_dark = 2130837590;

		public static final int abs__spinner_ab_disabled_holo_light = 2130837591;

		public static final int abs__spinner_ab_focused_holo_dark = 2130837592;

		public static final int abs__spinner_ab_focused_holo_light = 2130837593;

		public static final int abs__spinner_ab_holo_dark = 2130837594;

		public static final int abs__spinner_ab_holo_light = 2130837595;

		public static final int abs__spinner_ab_pressed_holo_dark = 2130837596;

		public static final int abs__spinner_ab_pressed_holo_light = 2130837597;

		public static final int abs__tab_indicator_ab_holo = 2130837598;

		public static final int abs__tab_selected_focused_holo = 2130837599;

		public static final int abs__tab_selected_holo = 2130837600;

		public static final int abs__tab_selected_pressed_holo = 2130837601;

		public static final int abs__tab_unselected_pressed_holo = 2130837602;

		public static final int abs__textfield_search_default_holo_dark = 2130837603;

		public static final int abs__textfield_search_default_holo_light = 2130837604;

		public static final int abs__textfield_search_right_default_holo_dark = 2130837605;

		public static final int abs__textfield_search_right_default_holo_light = 2130837606;

		public static final int abs__textfield_search_right_selected_holo_dark = 2130837607;

		public static final int abs__textfield_search_right_selected_holo_light = 2130837608;

		public static final int abs__textfield_search_selected_holo_dark = 2130837609;

		public static final int abs__textfield_search_selected_holo_light = 2130837610;

		public static final int abs__textfield_searchview_holo_dark = 2130837611;

		public static final int abs__textfield_searchview_holo_light = 2130837612;

		public static final int abs__textfield_searchview_right_holo_dark = 2130837613;

		public static final int abs__textfield_searchview_right_holo_light = 2130837614;

		public static final int abs__toast_frame = 2130837615;

		/**
		 * After account_selector (2130837617) the numbers skip to 2130837621; the appwidget_*
		 * entries then run 2130837621 to 2130837630 in listing order.
		 */
		public static final int account_selector = 2130837617;

		public static final int appwidget_bg = 2130837621;

		public static final int appwidget_button = 2130837622;

		public static final int appwidget_inner_focus = 2130837623;

		public static final int appwidget_inner_press = 2130837624;

		public static final int appwidget_layers = 2130837625;

		public static final int appwidget_preview = 2130837626;

		public static final int appwidget_settings_ind_off = 2130837627;

		/**
		 * The four appwidget_settings_ind_* entries, off, on, red and yellow, are 2130837627 to
		 * 2130837630; the ic_indicator_* entries further down use the same four suffixes but
		 * separate numbers.
		 */
		public static final int appwidget_settings_ind_on = 2130837628;

		public static final int appwidget_settings_ind_red = 2130837629;

		public static final int appwidget_settings_ind_yellow = 2130837630;

		public static final int btn_call = 2130837639;

		public static final int btn_call_pressed = 2130837640;

		public static final int btn_compound_background = 2130837641;

		public static final int dial_background_texture = 2130837720;

		/**
		 * dial_num_0 through dial_num_star_wht run 2130837721 to 2130837744 with each plain entry
		 * directly followed by its _wht entry, so the plain id for digit d is 2130837721 + 2 × d
		 * and its _wht id one more; digit 7 gives 2130837721 + 14 = 2130837735, the value of
		 * dial_num_7. pound (2130837741) and star (2130837743) come after the digits with the same
		 * pairing.
		 */
		public static final int dial_num_0 = 2130837721;

		public static final int dial_num_0_wht = 2130837722;

		public static final int dial_num_1 = 2130837723;

		public static final int dial_num_1_wht = 2130837724;

		public static final int dial_num_2 = 2130837725;

		public static final int dial_num_2_wht = 2130837726;

		public static final int dial_num_3 = 2130837727;

		public static final int dial_num_3_wht = 2130837728;

		public static final int dial_num_4 = 2130837729;

		public static final int dial_num_4_wht = 2130837730;

		public static final int dial_num_5 = 2130837731;

		public static final int dial_num_5_wht = 2130837732;

		public static final int dial_num_6 = 2130837733;

		public static final int dial_num_6_wht = 2130837734;

		public static final int dial_num_7 = 2130837735;

		public static final int dial_num_7_wht = 2130837736;

		public static final int dial_num_8 = 2130837737;

		public static final int dial_num_8_wht = 2130837738;

		public static final int dial_num_9 = 2130837739;

		public static final int dial_num_9_wht = 2130837740;

		public static final int dial_num_pound = 2130837741;

		public static final int dial_num_pound_wht = 2130837742;

		public static final int dial_num_star = 2130837743;

		public static final int dial_num_star_wht = 2130837744;

		public static final int dialpad_background = 2130837745;

		/**
		 * The seventeen emo_im_* entries run 2130837751 to 2130837767, one step each in listing
		 * order.
		 */
		public static final int emo_im_angel = 2130837751;

		public static final int emo_im_cool = 2130837752;

		public static final int emo_im_crying = 2130837753;

		public static final int emo_im_embarrassed = 2130837754;

		public static final int emo_im_foot_in_mouth = 2130837755;

		public static final int emo_im_happy = 2130837756;

		public static final int emo_im_kissing = 2130837757;

		public static final int emo_im_laughing = 2130837758;

		public static final int emo_im_lips_are_sealed = 2130837759;

		public static final int emo_im_money_mouth = 2130837760;

		public static final int emo_im_sad = 2130837761;

		public static final int emo_im_surprised = 2130837762;

		public static final int emo_im_tongue_sticking_out = 2130837763;

		public static final int emo_im_undecided = 2130837764;

		public static final int emo_im_winking = 2130837765;

		public static final int emo_im_wtf = 2130837766;

		public static final int emo_im_yelling = 2130837767;

		public static final int end_call_background = 2130837768;

		public static final int endcall_background_texture = 2130837769;

		public static final int grabber = 2130837776;

		public static final int grey_bottom_gradient = 2130837777;

		public static final int grey_left_gradient = 2130837778;

		public static final int grey_right_gradient = 2130837779;

		public static final int grey_top_gradient = 2130837780;

		public static final int ic_ab_dialer_holo_dark = 2130837785;

		public static final int ic_ab_dialpad = 2130837786;

		public static final int ic_ab_favourites_holo_dark = 2130837787;

		public static final int ic_ab_history_holo_dark = 2130837788;

		public static final int ic_ab_text_holo_dark = 2130837789;

		public static final int ic_ab_trash_dark = 2130837790;

		public static final int ic_action_select_invert = 2130837791;

		public static final int ic_add_contact_holo_dark = 2130837792;

		public static final int ic_call_incoming_holo_dark = 2130837793;

		public static final int ic_call_missed_holo_dark = 2130837794;

		public static final int ic_call_outgoing_holo_dark = 2130837795;

		public static final int ic_contact_picture_180_holo_dark = 2130837796;

		public static final int ic_contact_picture_180_holo_light = 2130837797;

		public static final int ic_contact_picture_holo_dark = 2130837798;

		public static final int ic_contacts_holo_dark = 2130837799;

		public static final int ic_dial_action_call = 2130837800;

		public static final int ic_dial_action_delete = 2130837801;

		public static final int ic_divider_dashed_holo_dark = 2130837802;

		public static final int ic_email_pending = 2130837803;

		public static final int ic_end_call = 2130837804;

		/**
		 * After ic_end_call (2130837804) the numbers jump to 2130837807, so
		 * ic_in_call_touch_answer is not one above the entry listed before it.
		 */
		public static final int ic_in_call_touch_answer = 2130837807;

		public static final int ic_in_call_touch_end = 2130837808;

		public static final int ic_in_call_touch_handle = 2130837809;

		public static final int ic_in_call_touch_handle_normal = 2130837810;

		public static final int ic_in_call_touch_hold = 2130837811;

		/**
		 * ic_indicator_off, on, red and yellow are 2130837816 to 2130837819, in the same suffix
		 * order as the appwidget_settings_ind_* entries at 2130837627 to 2130837630.
		 */
		public static final int ic_indicator_off = 2130837816;

		public static final int ic_indicator_on = 2130837817;

		public static final int ic_indicator_red = 2130837818;

		public static final int ic_indicator_yellow = 2130837819;

		public static final int ic_jog_dial_answer = 2130837820;

		public static final int ic_jog_dial_decline = 2130837821;

		public static final int ic_jog_dial_unlock = 2130837822;

		public static final int ic_launcher_nightly = 2130837829;

		public static final int ic_launcher_phone = 2130837831;

		public static final int ic_lock_power_off = 2130837834;

		/**
		 * The ic_lockscreen_* entries run 2130837835 to 2130837847 one step each in listing order,
		 * each answer and decline state placed directly beside its _layer entry.
		 */
		public static final int ic_lockscreen_answer = 2130837835;

		public static final int ic_lockscreen_answer_activated = 2130837836;

		public static final int ic_lockscreen_answer_activated_layer = 2130837837;

		public static final int ic_lockscreen_answer_normal = 2130837838;

		public static final int ic_lockscreen_answer_normal_layer = 2130837839;

		public static final int ic_lockscreen_decline = 2130837840;

		public static final int ic_lockscreen_decline_activated = 2130837841;

		public static final int ic_lockscreen_decline_activated_layer = 2130837842;

		public static final int ic_lockscreen_decline_normal = 2130837843;

		public static final int ic_lockscreen_decline_normal_layer = 2130837844;

		public static final int ic_lockscreen_glowdot = 2130837845;

		public static final int ic_lockscreen_handle_pressed = 2130837846;

		public static final int ic_lockscreen_outerring = 2130837847;

		public static final int ic_menu_account_list = 2130837848;

		public static final int ic_menu_answer_call = 2130837849;

		public static final int ic_menu_auto_answer = 2130837850;

		public static final int ic_menu_blocked_user = 2130837851;

		public static final int ic_menu_filter = 2130837852;

		public static final int ic_menu_goto = 2130837853;

		public static final int ic_menu_msg_compose_holo_dark = 2130837854;

		public static final int ic_menu_switch_digit = 2130837855;

		public static final int ic_menu_switch_txt = 2130837856;

		public static final int ic_micro_dark = 2130837857;

		public static final int ic_mute_holo_dark = 2130837860;

		public static final int ic_prefs_calls = 2130837865;

		public static final int ic_prefs_fast = 2130837866;

		public static final int ic_prefs_filter = 2130837867;

		public static final int ic_prefs_media = 2130837868;

		public static final int ic_prefs_media_video = 2130837869;

		public static final int ic_prefs_network = 2130837870;

		public static final int ic_prefs_ui = 2130837871;

		public static final int ic_sms_mms_not_delivered = 2130837876;

		public static final int ic_sound_bluetooth_holo_dark = 2130837877;

		public static final int ic_sound_speakerphone_holo_dark = 2130837878;

		public static final int ic_speaker_dark = 2130837881;

		public static final int ic_stat_sipok = 2130837882;

		public static final int ic_tab_selected_contacts = 2130837883;

		/**
		 * The 216 ic_wizard_* entries run 2130837884 through 2130838099 one step at a time in
		 * listing order. For example, ic_wizard_ovh, 129 places after ic_wizard_050plus, is
		 * 2130837884 + 129 = 2130838013. That step of one holds only while no entry is inserted
		 * inside the run.
		 */
		public static final int ic_wizard_050plus = 2130837884;

		public static final int ic_wizard_a1 = 2130837885;

		public static final int ic_wizard_aaisp = 2130837886;

		public static final int ic_wizard_abaglobal = 2130837887;

		public static final int ic_wizard_abatel = 2130837888;

		public static final int ic_wizard_abcvoip = 2130837889;

		public static final int ic_wizard_adiptel = 2130837890;

		public static final int ic_wizard_advanced = 2130837891;

		public static final int ic_wizard_advancefone = 2130837892;

		public static final int ic_wizard_ajtel = 2130837893;

		public static final int ic_wizard_ale = 2130837894;

		public static final int ic_wizard_amivox = 2130837895;

		public static final int ic_wizard_anv = 2130837896;

		public static final int ic_wizard_babytel = 2130837897;

		public static final int ic_wizard_balses = 2130837898;

		public static final int ic_wizard_basic = 2130837899;

		public static final int ic_wizard_beeztel = 2130837900;

		public static final int ic_wizard_belcentrale = 2130837901;

		public static final int ic_wizard_bgcall = 2130837902;

		public static final int ic_wizard_bgopen = 2130837903;

		public static final int ic_wizard_bgtel = 2130837904;

		public static final int ic_wizard_blicnet = 2130837905;

		public static final int ic_wizard_blueface = 2130837906;

		public static final int ic_wizard_broadsoft = 2130837907;

		public static final int ic_wizard_broadvoice = 2130837908;

		public static final int ic_wizard_btone = 2130837909;

		public static final int ic_wizard_callcentric = 2130837910;

		public static final int ic_wizard_callmyway = 2130837911;

		public static final int ic_wizard_callromania = 2130837912;

		public static final int ic_wizard_callwithus = 2130837913;

		public static final int ic_wizard_camundanet = 2130837914;

		public static final int ic_wizard_catitel = 2130837915;

		public static final int ic_wizard_cellip = 2130837916;

		public static final int ic_wizard_chattaboxx = 2130837917;

		public static final int ic_wizard_clickphone = 2130837918;

		public static final int ic_wizard_cnx = 2130837919;

		public static final int ic_wizard_commpeak = 2130837920;

		public static final int ic_wizard_congstar = 2130837921;

		public static final int ic_wizard_cotas = 2130837922;

		public static final int ic_wizard_cryptel = 2130837923;

		public static final int ic_wizard_dell = 2130837924;

		public static final int ic_wizard_deltatelecom = 2130837925;

		public static final int ic_wizard_deltathree = 2130837926;

		public static final int ic_wizard_deps = 2130837927;

		public static final int ic_wizard_digitel = 2130837928;

		public static final int ic_wizard_directdial = 2130837929;

		public static final int ic_wizard_dvcng = 2130837930;

		public static final int ic_wizard_easybell = 2130837931;

		public static final int ic_wizard_easycallgr = 2130837932;

		public static final int ic_wizard_eha = 2130837933;

		public static final int ic_wizard_ekiga = 2130837934;

		public static final int ic_wizard_enaknet = 2130837935;

		public static final int ic_wizard_eurotelefon = 2130837936;

		public static final int ic_wizard_eutelia = 2130837937;

		public static final int ic_wizard_expert = 2130837938;

		public static final int ic_wizard_falavip = 2130837939;

		public static final int ic_wizard_fastvoip = 2130837940;

		public static final int ic_wizard_fayn = 2130837941;

		public static final int ic_wizard_fix2mod = 2130837942;

		public static final int ic_wizard_flowroute = 2130837943;

		public static final int ic_wizard_fongo = 2130837944;

		public static final int ic_wizard_freeconet = 2130837945;

		public static final int ic_wizard_freelycall = 2130837946;

		public static final int ic_wizard_freephonelineca = 2130837947;

		public static final int ic_wizard_freephonie = 2130837948;

		public static final int ic_wizard_freespeech = 2130837949;

		public static final int ic_wizard_fringtalktw = 2130837950;

		public static final int ic_wizard_fritzbox = 2130837951;

		public static final int ic_wizard_fusion = 2130837952;

		public static final int ic_wizard_globtelecom = 2130837953;

		public static final int ic_wizard_gradwell = 2130837954;

		public static final int ic_wizard_gsm = 2130837955;

		public static final int ic_wizard_gtel = 2130837956;

		public static final int ic_wizard_haloo = 2130837957;

		public static final int ic_wizard_haloo_centrala = 2130837958;

		public static final int ic_wizard_hibritel = 2130837959;

		public static final int ic_wizard_iinet = 2130837960;

		public static final int ic_wizard_indonix = 2130837961;

		public static final int ic_wizard_ingetel = 2130837962;

		public static final int ic_wizard_innotel = 2130837963;

		public static final int ic_wizard_inovent = 2130837964;

		public static final int ic_wizard_interphone365 = 2130837965;

		public static final int ic_wizard_intertelecom = 2130837966;

		public static final int ic_wizard_ip2mobile = 2130837967;

		public static final int ic_wizard_ipcomms = 2130837968;

		public static final int ic_wizard_ippi = 2130837969;

		public static final int ic_wizard_ipshka = 2130837970;

		public static final int ic_wizard_iptel = 2130837971;

		public static final int ic_wizard_italkworld = 2130837972;

		public static final int ic_wizard_ittelenet = 2130837973;

		public static final int ic_wizard_keyyo = 2130837974;

		public static final int ic_wizard_kurira = 2130837975;

		public static final int ic_wizard_llamadas_xinternet = 2130837976;

		public static final int ic_wizard_localphone = 2130837977;

		public static final int ic_wizard_lolawireless = 2130837978;

		public static final int ic_wizard_mangotelecom = 2130837979;

		public static final int ic_wizard_megafon = 2130837980;

		public static final int ic_wizard_megatel = 2130837981;

		public static final int ic_wizard_megavoip = 2130837982;

		public static final int ic_wizard_messagenet = 2130837983;

		public static final int ic_wizard_mitelefono = 2130837984;

		public static final int ic_wizard_mobex = 2130837985;

		public static final int ic_wizard_mobile4u = 2130837986;

		public static final int ic_wizard_mobilewifi = 2130837987;

		public static final int ic_wizard_modulus = 2130837988;

		public static final int ic_wizard_mondotalk = 2130837989;

		public static final int ic_wizard_mtel = 2130837990;

		public static final int ic_wizard_multifon = 2130837991;

		public static final int ic_wizard_mundor = 2130837992;

		public static final int ic_wizard_mweb = 2130837993;

		public static final int ic_wizard_mydivert = 2130837994;

		public static final int ic_wizard_mynetphone = 2130837995;

		public static final int ic_wizard_necc = 2130837996;

		public static final int ic_wizard_neofontppl = 2130837997;

		public static final int ic_wizard_netelip = 2130837998;

		public static final int ic_wizard_netgsm = 2130837999;

		public static final int ic_wizard_netgsmsantral = 2130838000;

		public static final int ic_wizard_neuftalk = 2130838001;

		public static final int ic_wizard_nibtel = 2130838002;

		public static final int ic_wizard_nymgo = 2130838003;

		public static final int ic_wizard_ocn = 2130838004;

		public static final int ic_wizard_odorik = 2130838005;

		public static final int ic_wizard_oneworldsip = 2130838006;

		public static final int ic_wizard_onsip = 2130838007;

		public static final int ic_wizard_optimum_lightpath = 2130838008;

		public static final int ic_wizard_optimus = 2130838009;

		public static final int ic_wizard_orbtalk = 2130838010;

		public static final int ic_wizard_ostel = 2130838011;

		public static final int ic_wizard_ostn = 2130838012;

		public static final int ic_wizard_ovh = 2130838013;

		public static final int ic_wizard_pbxes = 2130838014;

		public static final int ic_wizard_pennytel = 2130838015;

		public static final int ic_wizard_peopleline = 2130838016;

		public static final int ic_wizard_pfingo = 2130838017;

		public static final int ic_wizard_phonepower = 2130838018;

		public static final int ic_wizard_phonzo = 2130838019;

		public static final int ic_wizard_planetphone = 2130838020;

		public static final int ic_wizard_polfon = 2130838021;

		public static final int ic_wizard_pozitel = 2130838022;

		public static final int ic_wizard_pttjapan = 2130838023;

		public static final int ic_wizard_qtel = 2130838024;

		public static final int ic_wizard_rapidvox = 2130838025;

		public static final int ic_wizard_reachphones = 2130838026;

		public static final int ic_wizard_sapo = 2130838027;

		public static final int ic_wizard_sbohempevnalinko = 2130838028;

		public static final int ic_wizard_scarlet = 2130838029;

		public static final int ic_wizard_securdata = 2130838030;

		public static final int ic_wizard_securecall = 2130838031;

		public static final int ic_wizard_sfr = 2130838032;

		public static final int ic_wizard_sigapy = 2130838033;

		public static final int ic_wizard_signumtel = 2130838034;

		public static final int ic_wizard_sip2sip = 2130838035;

		public static final int ic_wizard_sipcel = 2130838036;

		public static final int ic_wizard_sipcentric = 2130838037;

		public static final int ic_wizard_sipgate = 2130838038;

		public static final int ic_wizard_sipkom = 2130838039;

		public static final int ic_wizard_sipme = 2130838040;

		public static final int ic_wizard_sipnet = 2130838041;

		public static final int ic_wizard_sipsorcery = 2130838042;

		public static final int ic_wizard_siptel = 2130838043;

		public static final int ic_wizard_sipwise = 2130838044;

		public static final int ic_wizard_skytel = 2130838045;

		public static final int ic_wizard_smarto = 2130838046;

		public static final int ic_wizard_soho66 = 2130838047;

		public static final int ic_wizard_sonetel = 2130838048;

		public static final int ic_wizard_speakezi = 2130838049;

		public static final int ic_wizard_spirit = 2130838050;

		public static final int ic_wizard_spout = 2130838051;

		public static final int ic_wizard_supercel = 2130838052;

		public static final int ic_wizard_svanto = 2130838053;

		/**
		 * t_online is listed before tanstagi because the name order compares character codes and
		 * '_' (95) is lower than any lowercase letter (97 and up).
		 */
		public static final int ic_wizard_t_online = 2130838054;

		public static final int ic_wizard_tanstagi = 2130838055;

		public static final int ic_wizard_tecobu = 2130838056;

		public static final int ic_wizard_telaccess = 2130838057;

		public static final int ic_wizard_telekom_srbija = 2130838058;

		public static final int ic_wizard_telemega = 2130838059;

		public static final int ic_wizard_telenative = 2130838060;

		public static final int ic_wizard_telphin = 2130838061;

		public static final int ic_wizard_telsome = 2130838062;

		public static final int ic_wizard_tenet = 2130838063;

		public static final int ic_wizard_tlenofon = 2130838064;

		public static final int ic_wizard_tpoint = 2130838065;

		public static final int ic_wizard_traveltele = 2130838066;

		public static final int ic_wizard_ukrcall = 2130838067;

		public static final int ic_wizard_ukrtelecom = 2130838068;

		public static final int ic_wizard_vanbergsystems = 2130838069;

		public static final int ic_wizard_vega = 2130838070;

		public static final int ic_wizard_viptel = 2130838071;

		public static final int ic_wizard_vitelity = 2130838072;

		public static final int ic_wizard_viva = 2130838073;

		public static final int ic_wizard_voipbel = 2130838074;

		public static final int ic_wizard_voipdoup = 2130838075;

		public static final int ic_wizard_voipllama = 2130838076;

		public static final int ic_wizard_voipms = 2130838077;

		public static final int ic_wizard_voipmuch = 2130838078;

		public static final int ic_wizard_voipnor = 2130838079;

		public static final int ic_wizard_voipplanet = 2130838080;

		public static final int ic_wizard_voipportal = 2130838081;

		public static final int ic_wizard_voiptelie = 2130838082;

		public static final int ic_wizard_voiptiger = 2130838083;

		public static final int ic_wizard_vono = 2130838084;

		public static final int ic_wizard_voocall = 2130838085;

		public static final int ic_wizard_vostron = 2130838086;

		public static final int ic_wizard_vphone = 2130838087;

		public static final int ic_wizard_wimanx = 2130838088;

		public static final int ic_wizard_wimobile = 2130838089;

		public static final int ic_wizard_worlddialpoint = 2130838090;

		public static final int ic_wizard_xnet = 2130838091;

		public static final int ic_wizard_yescall = 2130838092;

		public static final int ic_wizard_yesmy = 2130838093;

		public static final int ic_wizard_youmagic = 2130838094;

		public static final int ic_wizard_zadarma = 2130838095;

		public static final int ic_wizard_zeng = 2130838096;

		public static final int ic_wizard_zentc = 2130838097;

		public static final int ic_wizard_zonpt = 2130838098;

		public static final int ic_wizard_zoontelecom = 2130838099;

		public static final int in_call_held_background = 2130838100;

		public static final int incall_bottom_bar_bg = 2130838101;

		/**
		 * The eighteen jog_tab entries run 2130838103 to 2130838120 one step each in listing
		 * order, the eight jog_tab_bar_* entries first and jog_tab_target_red last.
		 */
		public static final int jog_tab_bar_left_answer = 2130838103;

		public static final int jog_tab_bar_left_end_confirm_green = 2130838104;

		public static final int jog_tab_bar_left_end_normal = 2130838105;

		public static final int jog_tab_bar_left_end_pressed = 2130838106;

		public static final int jog_tab_bar_right_decline = 2130838107;

		public static final int jog_tab_bar_right_end_confirm_red = 2130838108;

		public static final int jog_tab_bar_right_end_normal = 2130838109;

		public static final int jog_tab_bar_right_end_pressed = 2130838110;

		public static final int jog_tab_left_answer = 2130838111;

		public static final int jog_tab_left_confirm_green = 2130838112;

		public static final int jog_tab_left_normal = 2130838113;

		public static final int jog_tab_left_pressed = 2130838114;

		public static final int jog_tab_right_confirm_red = 2130838115;

		public static final int jog_tab_right_decline = 2130838116;

		public static final int jog_tab_right_normal = 2130838117;

		public static final int jog_tab_right_pressed = 2130838118;

		public static final int jog_tab_target_green = 2130838119;

		public static final int jog_tab_target_red = 2130838120;

		public static final int list_selector_background_pressed = 2130838127;

		public static final int notify_panel_notification_icon_bg = 2130838196;

		public static final int notify_panel_notification_icon_bg_tile = 2130838197;

		public static final int stat_notify_sms = 2130838211;

		public static final int stat_sys_vp_phone_call = 2130838212;

		public static final int take_call_background = 2130838216;

		public static final int takecall_background_texture = 2130838217;

		public static final int transparent = 2130838218;

		/**
		 * warning_bloc_shape holds the highest drawable number, 2130838225; the one before it in
		 * the listing, transparent, is 2130838218.
		 */
		public static final int warning_bloc_shape = 2130838225;

		/**
		 * An empty public constructor; DrawableRes has no instance fields, so creating one has no
		 * effect on the constants.
		 */
		public DrawableRes() {}
	}

	/**
	 * Id values lie between 2131492864 (abs__home) and 2131493456 (reset_settings) with gaps. The
	 * three names starting with a capital letter are declared first because the name order
	 * compares character codes, and capitals (65 to 90) sort before lowercase letters.
	 */
	public static final class IdRes {

		public static final int AccCheckBoxActive = 2131492956;

		public static final int AccTextStatusView = 2131492959;

		public static final int AccTextView = 2131492953;

		public static final int abs__action_bar = 2131492930;

		public static final int abs__action_bar_container = 2131492929;

		public static final int abs__action_bar_subtitle = 2131492915;

		public static final int abs__action_bar_title = 2131492914;

		public static final int abs__action_context_bar = 2131492931;

		public static final int abs__action_menu_divider = 2131492866;

		public static final int abs__action_menu_presenter = 2131492867;

		public static final int abs__action_mode_bar = 2131492935;

		public static final int abs__action_mode_bar_stub = 2131492934;

		public static final int abs__action_mode_close_button = 2131492918;

		public static final int abs__activity_chooser_view_content = 2131492919;

		public static final int abs__checkbox = 2131492926;

		public static final int abs__content = 2131492932;

		public static final int abs__default_activity_button = 2131492922;

		public static final int abs__expand_activities_button = 2131492920;

		/**
		 * abs__home and abs__up are the two lowest ids, 2131492864 and 2131492865, although the
		 * listing places them among the other abs__ entries by name.
		 */
		public static final int abs__home = 2131492864;

		public static final int abs__icon = 2131492924;

		public static final int abs__image = 2131492921;

		public static final int abs__imageButton = 2131492916;

		public static final int abs__list_item = 2131492923;

		public static final int abs__progress_circular = 2131492868;

		public static final int abs__progress_horizontal = 2131492869;

		public static final int abs__radio = 2131492927;

		public static final int abs__search_badge = 2131492938;

		public static final int abs__search_bar = 2131492937;

		public static final int abs__search_button = 2131492939;

		public static final int abs__search_close_btn = 2131492944;

		public static final int abs__search_edit_frame = 2131492940;

		public static final int abs__search_go_btn = 2131492946;

		public static final int abs__search_mag_icon = 2131492941;

		public static final int abs__search_plate = 2131492942;

		public static final int abs__search_src_text = 2131492943;

		public static final int abs__search_voice_btn = 2131492947;

		public static final int abs__shortcut = 2131492928;

		public static final int abs__split_action_bar = 2131492933;

		public static final int abs__submit_area = 2131492945;

		public static final int abs__textButton = 2131492917;

		public static final int abs__title = 2131492925;

		public static final int abs__up = 2131492865;

		/**
		 * accountChooserButton (2131493171) and accountChooserButtonText (2131493257) are not
		 * neighbours, so the text id cannot be derived from the button id.
		 */
		public static final int accountChooserButton = 2131493171;

		public static final int accountChooserButtonText = 2131493257;

		public static final int account_label1 = 2131493324;

		public static final int account_label2 = 2131493328;

		public static final int account_label3 = 2131493332;

		public static final int accounts_container = 2131493320;

		public static final int action_icon = 2131493286;

		public static final int activeCallsGrid = 2131493312;

		public static final int attachment = 2131493211;

		public static final int audio_test = 2131493454;

		public static final int audio_test_text = 2131493110;

		public static final int autoCompleteList = 2131493259;

		public static final int bar_onoff = 2131492957;

		public static final int blue_separator = 2131493118;

		/**
		 * bottom through top, the fourteen names bottom, center, center_horizontal,
		 * center_vertical, clip_horizontal, clip_vertical, end, fill, fill_horizontal,
		 * fill_vertical, left, right, start and top, are consecutive from 2131492882 to 2131492895
		 * in alphabetical order, though the listing scatters them among other names.
		 */
		public static final int bottom = 2131492882;

		public static final int bottom_panel = 2131493173;

		public static final int btn_account = 2131493409;

		public static final int btn_shortcut = 2131493414;

		/**
		 * button0 is 2131493235, after button9 (2131493233) and buttonstar (2131493234), not
		 * before button1 (2131493225). The keys are numbered 1 to 9, star, 0, pound, so for a
		 * digit d from 1 to 9 the id is 2131493224 + d (d = 5 gives 2131493229, the value of
		 * button5), while 0 and the two symbols must be read by name.
		 */
		public static final int button0 = 2131493235;

		public static final int button1 = 2131493225;

		public static final int button2 = 2131493226;

		public static final int button3 = 2131493227;

		public static final int button4 = 2131493228;

		public static final int button5 = 2131493229;

		public static final int button6 = 2131493230;

		public static final int button7 = 2131493231;

		public static final int button8 = 2131493232;

		public static final int button9 = 2131493233;

		public static final int buttonpound = 2131493236;

		public static final int buttonstar = 2131493234;

		public static final int button_with_counter = 2131493175;

		public static final int call_action_bar = 2131493302;

		public static final int call_and_sms = 2131493124;

		public static final int call_and_sms_container = 2131493123;

		public static final int call_and_sms_label = 2131493127;

		public static final int call_and_sms_main_action = 2131493125;

		public static final int call_and_sms_text = 2131493126;

		public static final int call_card_container = 2131493295;

		public static final int call_choose_account = 2131493128;

		public static final int call_count_and_date = 2131493141;

		public static final int call_detail = 2131493115;

		public static final int call_log_divider = 2131493143;

		public static final int call_status_text = 2131493297;

		public static final int call_type = 2131493139;

		public static final int call_type_icon = 2131493130;

		public static final int call_type_icons = 2131493140;

		public static final int call_type_text = 2131493131;

		/**
		 * StringRes also has a cancel, holding 2131165692; this IdRes.cancel is 2131493335, and
		 * only the qualifying class tells them apart.
		 */
		public static final int cancel = 2131493335;

		public static final int cancel_bt = 2131493098;

		/**
		 * cell1, iconContainer1, icon1 and account_label1 are 2131493321 to 2131493324; the set
		 * numbered 2 starts at 2131493325 and the set numbered 3 at 2131493329, so each numbered
		 * set sits four ids after the previous one, bracketed by accounts_container (2131493320)
		 * and sip_uri (2131493333).
		 */
		public static final int cell1 = 2131493321;

		public static final int cell2 = 2131493325;

		public static final int cell3 = 2131493329;

		public static final int center = 2131492883;

		public static final int center_horizontal = 2131492884;

		public static final int center_vertical = 2131492885;

		public static final int clip_horizontal = 2131492886;

		public static final int clip_vertical = 2131492887;

		public static final int configure_view = 2131493283;

		public static final int contact_background = 2131493117;

		public static final int contact_name = 2131493282;

		public static final int contact_name_display_name = 2131493298;

		public static final int contact_name_sip_address = 2131493299;

		public static final int contact_photo = 2131493296;

		public static final int contact_view = 2131493281;

		public static final int container = 2131493400;

		public static final int controls = 2131493116;

		public static final int custom_wizard_row = 2131493418;

		public static final int custom_wizard_text = 2131493419;

		/**
		 * The cw_ ids run first_name 2131493391, last_name, email, phone, country_code,
		 * captcha_container, captcha_img, captcha_progress and captcha 2131493399, one step each
		 * in that order, which differs from their listing order.
		 */
		public static final int cw_captcha = 2131493399;

		public static final int cw_captcha_container = 2131493396;

		public static final int cw_captcha_img = 2131493397;

		public static final int cw_captcha_progress = 2131493398;

		public static final int cw_country_code = 2131493395;

		public static final int cw_email = 2131493393;

		public static final int cw_first_name = 2131493391;

		public static final int cw_last_name = 2131493392;

		public static final int cw_phone = 2131493394;

		public static final int date = 2131493132;

		public static final int declineCallButton = 2131493108;

		/**
		 * IdRes.delete (2131493424) and StringRes.delete (2131165337) share a name but not a
		 * value.
		 */
		public static final int delete = 2131493424;

		public static final int deleteButton = 2131493240;

		public static final int detailedDisplayCallButton = 2131493450;

		public static final int details = 2131493348;

		public static final int dialButton = 2131493238;

		public static final int dialPad = 2131493241;

		public static final int dialPadContainer = 2131493304;

		public static final int dialerCallBar = 2131493242;

		public static final int dialpad = 2131493425;

		public static final int dialtxt_domain_helper = 2131493258;

		public static final int dialtxt_user = 2131493256;

		public static final int digitsText = 2131493223;

		public static final int disableHome = 2131492876;

		public static final int divider = 2131493142;

		public static final int divider1 = 2131493208;

		public static final int divider2 = 2131493239;

		/**
		 * The drop zone ids are dropZones 2131493305, dropHangup 2131493306, dropAnswer
		 * 2131493307, dropHold 2131493308 and dropXfer 2131493309, a numeric order unlike the
		 * alphabetical one.
		 */
		public static final int dropAnswer = 2131493307;

		public static final int dropHangup = 2131493306;

		public static final int dropHold = 2131493308;

		public static final int dropXfer = 2131493309;

		public static final int dropZones = 2131493305;

		public static final int dtmfCallButton = 2131493448;

		public static final int duration = 2131493133;

		public static final int echo_cancellation = 2131493317;

		public static final int edit_query = 2131492936;

		public static final int elapsedTime = 2131493300;

		public static final int embedded_text_editor = 2131493174;

		public static final int end = 2131492888;

		public static final int endButton = 2131493303;

		public static final int end_call_bar = 2131493301;

		public static final int entiere_line = 2131493151;

		public static final int error = 2131493210;

		public static final int expert = 2131493455;

		public static final int fill = 2131492889;

		public static final int fill_horizontal = 2131492890;

		public static final int fill_vertical = 2131492891;

		public static final int filter_action = 2131493247;

		public static final int filter_matches = 2131493250;

		public static final int filter_replace = 2131493253;

		public static final int footer = 2131493334;

		public static final int from = 2131493209;

		/**
		 * Each row_glob_* id is followed by its *_text id and then its plain glob_* id, three per
		 * row, for integrate, profile_always, profile_wifi, profile_never and tg in that order,
		 * filling 2131493262 to 2131493276. For example, row_glob_profile_wifi is 2131493268,
		 * glob_profile_wifi_text 2131493269 and glob_profile_wifi 2131493270.
		 */
		public static final int glob_integrate = 2131493264;

		public static final int glob_integrate_text = 2131493263;

		public static final int glob_profile_always = 2131493267;

		public static final int glob_profile_always_text = 2131493266;

		public static final int glob_profile_never = 2131493273;

		public static final int glob_profile_never_text = 2131493272;

		public static final int glob_profile_wifi = 2131493270;

		public static final int glob_profile_wifi_text = 2131493269;

		public static final int glob_tg = 2131493276;

		public static final int glob_tg_text = 2131493275;

		/**
		 * DrawableRes also declares a grabber, with 2130837776; this IdRes.grabber is 2131492958.
		 */
		public static final int grabber = 2131492958;

		public static final int header_cfg_spinner = 2131493279;

		public static final int header_icon = 2131493278;

		public static final int header_presence_spinner = 2131493280;

		public static final int header_text = 2131493121;

		public static final int header_view = 2131493277;

		public static final int history = 2131493129;

		public static final int holdCallButton = 2131493445;

		public static final int homeAsUp = 2131492877;

		public static final int icon = 2131493152;

		public static final int icon1 = 2131493323;

		public static final int icon2 = 2131493327;

		public static final int icon3 = 2131493331;

		public static final int iconContainer1 = 2131493322;

		public static final int iconContainer2 = 2131493326;

		public static final int iconContainer3 = 2131493330;

		public static final int img_account = 2131493410;

		public static final int inCallAnswerControls = 2131493313;

		public static final int inCallContainer = 2131493311;

		public static final int inCallControls = 2131493314;

		public static final int ind_account = 2131493413;

		public static final int indicator = 2131492955;

		public static final int invert_selection = 2131493426;

		public static final int item_status_icon = 2131493284;

		public static final int item_status_text = 2131493285;

		public static final int label = 2131493346;

		public static final int left = 2131492892;

		public static final int line1 = 2131493153;

		public static final int list = 2131492950;

		public static final int listContainer = 2131492951;

		public static final int listFragment = 2131492954;

		public static final int listMode = 2131492873;

		public static final int loading_indicator = 2131493261;

		public static final int mainFrame = 2131493310;

		public static final int main_action = 2131493120;

		public static final int main_action_push_layer = 2131493122;

		public static final int matcher_block = 2131493248;

		public static final int matcher_type = 2131493249;

		public static final int menu_accbtn_accounts = 2131492870;

		public static final int menu_accbtn_extras = 2131492871;

		public static final int micro_level = 2131493316;

		public static final int muteButton = 2131493453;

		public static final int name = 2131493137;

		public static final int name_and_label = 2131493345;

		/**
		 * StringRes.normal holds 2131165566, a different number from this IdRes.normal at
		 * 2131492874.
		 */
		public static final int normal = 2131492874;

		public static final int number = 2131493138;

		/**
		 * IdRes.ok is 2131493336, one above IdRes.cancel; StringRes.ok is 2131165732.
		 */
		public static final int ok = 2131493336;

		public static final int ok_bar = 2131493318;

		public static final int pager = 2131493154;

		public static final int photo_text_bar = 2131493119;

		public static final int primary_action_view = 2131493134;

		public static final int progressContainer = 2131493292;

		public static final int quickaction_icon = 2131492948;

		public static final int quickaction_text = 2131492949;

		public static final int quick_contact_photo = 2131493135;

		public static final int recipients_subject_linear = 2131493169;

		public static final int recordCallButton = 2131493446;

		public static final int replace_block = 2131493251;

		public static final int replace_type = 2131493252;

		public static final int reset_settings = 2131493456;

		public static final int right = 2131492893;

		public static final int row_glob_integrate = 2131493262;

		public static final int row_glob_profile_always = 2131493265;

		public static final int row_glob_profile_never = 2131493271;

		public static final int row_glob_profile_wifi = 2131493268;

		public static final int row_glob_tg = 2131493274;

		/**
		 * tx_icon, tx_bar, rx_icon and rx_bar are 2131493111 to 2131493114 in that order, with the
		 * icon before the bar for each direction.
		 */
		public static final int rx_bar = 2131493114;

		public static final int rx_icon = 2131493113;

		public static final int save_bt = 2131493254;

		public static final int secondary_action_icon = 2131493136;

		public static final int send_button = 2131493176;

		public static final int set_group = 2131493435;

		public static final int set_sip_data = 2131493436;

		public static final int settings_container = 2131493417;

		public static final int share_presence = 2131493437;

		public static final int showCustom = 2131492878;

		public static final int showHome = 2131492879;

		public static final int showTitle = 2131492880;

		public static final int sip_uri = 2131493333;

		public static final int speakerButton = 2131493452;

		public static final int speaker_level = 2131493315;

		public static final int start = 2131492894;

		/**
		 * status_icon, status_text, status_progress_wrapper and status_progress take 2131493243 to
		 * 2131493246 in that order.
		 */
		public static final int status_icon = 2131493243;

		public static final int status_progress = 2131493246;

		public static final int status_progress_wrapper = 2131493245;

		public static final int status_text = 2131493244;

		public static final int strut = 2131493347;

		public static final int subject = 2131493170;

		public static final int subjectLabel = 2131493172;

		public static final int tabMode = 2131492875;

		public static final int takeCallButton = 2131493109;

		public static final int text = 2131493291;

		public static final int text_counter = 2131493177;

		public static final int top = 2131492895;

		public static final int topField = 2131493222;

		public static final int topFieldText = 2131493255;

		public static final int top_digit_dialer = 2131493221;

		public static final int transferCallButton = 2131493444;

		public static final int tx_bar = 2131493112;

		public static final int tx_icon = 2131493111;

		public static final int txt_account = 2131493411;

		public static final int txt_status = 2131493412;

		public static final int useLogo = 2131492881;

		public static final int validation_bar = 2131493390;

		public static final int videoCallButton = 2131493449;

		public static final int vmfield = 2131493107;

		public static final int vmfield_view = 2131493106;

		/**
		 * warn_title, warn_desc, warn_ignore, warn_stun_on, warn_desc2, warn_priv_int_register,
		 * warn_vpn_ics_1 and warn_vpn_ics_5 run 2131493401 to 2131493408. Several share names with
		 * StringRes fields (warn_ignore, warn_priv_int_register, warn_vpn_ics_1, warn_vpn_ics_5)
		 * whose values differ.
		 */
		public static final int warn_desc = 2131493402;

		public static final int warn_desc2 = 2131493405;

		public static final int warn_ignore = 2131493403;

		public static final int warn_priv_int_register = 2131493406;

		public static final int warn_stun_on = 2131493404;

		public static final int warn_title = 2131493401;

		public static final int warn_vpn_ics_1 = 2131493407;

		public static final int warn_vpn_ics_5 = 2131493408;

		public static final int webview = 2131493260;

		public static final int webview_container = 2131493415;

		public static final int webview_progress = 2131493416;

		public static final int wizard_icon = 2131492952;

		public static final int wrap_content = 2131492872;

		/**
		 * xferCallButton (2131493443) and transferCallButton (2131493444) are two separate ids,
		 * one apart.
		 */
		public static final int xferCallButton = 2131493443;

		public static final int zrtpAcceptance = 2131493447;

		/**
		 * An empty public constructor for IdRes; an instance exposes nothing beyond the static ids
		 * shared by the class.
		 */
		public IdRes() {}
	}

	/**
	 * Layout values run from 2130903040 to 2130903195 with gaps. The first 29 entries,
	 * abs__action_bar_home through accounts_view, are consecutive from 2130903040 to 2130903068 in
	 * listing order.
	 */
	public static final class LayoutRes {

		public static final int abs__action_bar_home = 2130903040;

		public static final int abs__action_bar_tab = 2130903041;

		public static final int abs__action_bar_tab_bar_view = 2130903042;

		public static final int abs__action_bar_title_item = 2130903043;

		public static final int abs__action_menu_item_layout = 2130903044;

		public static final int abs__action_menu_layout = 2130903045;

		/**
		 * IdRes has an abs__action_mode_bar too, with 2131492935; this layout constant is
		 * 2130903046.
		 */
		public static final int abs__action_mode_bar = 2130903046;

		public static final int abs__action_mode_close_item = 2130903047;

		public static final int abs__activity_chooser_view = 2130903048;

		public static final int abs__activity_chooser_view_list_item = 2130903049;

		public static final int abs__list_menu_item_checkbox = 2130903050;

		public static final int abs__list_menu_item_icon = 2130903051;

		public static final int abs__list_menu_item_radio = 2130903052;

		public static final int abs__popup_menu_item_layout = 2130903053;

		public static final int abs__screen_action_bar = 2130903054;

		public static final int abs__screen_action_bar_overlay = 2130903055;

		public static final int abs__screen_simple = 2130903056;

		public static final int abs__screen_simple_overlay_action_mode = 2130903057;

		public static final int abs__search_dropdown_item_icons_2line = 2130903058;

		public static final int abs__search_view = 2130903059;

		public static final int abs__simple_dropdown_hint = 2130903060;

		public static final int account_chooser_button = 2130903061;

		public static final int account_filters_view = 2130903062;

		public static final int accounts_chooser_fragment = 2130903063;

		public static final int accounts_chooser_list_item = 2130903064;

		public static final int accounts_chooser_view = 2130903065;

		public static final int accounts_edit_list = 2130903066;

		public static final int accounts_edit_list_item = 2130903067;

		public static final int accounts_view = 2130903068;

		/**
		 * After accounts_view the numbers jump from 2130903068 to 2130903092, and further gaps
		 * follow, so a layout id cannot be counted from its listed neighbour.
		 */
		public static final int add_account_wizard = 2130903092;

		public static final int alert_dialog_text_entry = 2130903094;

		public static final int alternate_unlocker = 2130903095;

		public static final int audio_test_view = 2130903096;

		/**
		 * IdRes.call_detail holds 2131493115, while this layout constant with the same name holds
		 * 2130903097.
		 */
		public static final int call_detail = 2130903097;

		public static final int call_detail_history_item = 2130903098;

		public static final int call_log_fragment = 2130903099;

		public static final int call_log_list_item = 2130903100;

		public static final int codecs_list = 2130903104;

		public static final int codecs_list_item = 2130903105;

		public static final int codecs_pager = 2130903106;

		public static final int compose_message_activity = 2130903114;

		public static final int conversation_list_item = 2130903120;

		public static final int dialer_digit = 2130903125;

		/**
		 * Three fields are named dialpad: this layout at 2130903126, IdRes.dialpad at 2131493425
		 * and StringRes.dialpad at 2131165256.
		 */
		public static final int dialpad = 2130903126;

		public static final int dialpad_additional_buttons = 2130903127;

		/**
		 * dialpad_compose holds the highest layout number, 2130903195, far from
		 * dialpad_compose_3x5 (2130903128) and dialpad_compose_4x4 (2130903129), which follow it
		 * in the listing.
		 */
		public static final int dialpad_compose = 2130903195;

		public static final int dialpad_compose_3x5 = 2130903128;

		public static final int dialpad_compose_4x4 = 2130903129;

		public static final int download_notif = 2130903130;

		public static final int edit_filter = 2130903131;

		public static final int edit_sip_uri = 2130903132;

		/**
		 * StringRes.faq (2131165727) shares this name; the same holds for help and
		 * legal_information, each with different numbers in the two groups.
		 */
		public static final int faq = 2130903133;

		public static final int fast_settings = 2130903134;

		public static final int fav_list_item = 2130903135;

		public static final int fav_presence_item = 2130903136;

		public static final int filters_list_item = 2130903137;

		public static final int generic_add_header_list = 2130903143;

		public static final int generic_list_progress_view = 2130903144;

		public static final int help = 2130903146;

		public static final int help_list_row = 2130903147;

		public static final int icon_preference_screen = 2130903148;

		public static final int in_call_card = 2130903149;

		public static final int in_call_dialpad = 2130903150;

		public static final int in_call_drop_zones = 2130903151;

		public static final int in_call_main = 2130903152;

		public static final int in_call_media = 2130903153;

		public static final int invalid_preference_row = 2130903154;

		public static final int legal_information = 2130903155;

		public static final int message_list_fragment = 2130903157;

		public static final int message_list_item = 2130903158;

		public static final int notification_registration_layout = 2130903159;

		public static final int outgoing_account_list_item = 2130903160;

		public static final int outgoing_call_view = 2130903161;

		public static final int pickup_uri = 2130903163;

		public static final int recipient_filter_item = 2130903165;

		public static final int search_contact_list_item = 2130903167;

		public static final int sherlock_spinner_dropdown_item = 2130903169;

		public static final int sherlock_spinner_item = 2130903170;

		public static final int sip_home = 2130903194;

		/**
		 * sip_home_dual_pane (2130903171) and sip_home_one_pane (2130903172) are adjacent, while
		 * sip_home, listed just above them, is 2130903194.
		 */
		public static final int sip_home_dual_pane = 2130903171;

		public static final int sip_home_one_pane = 2130903172;

		public static final int themed_tab = 2130903175;

		public static final int valid_preference_row = 2130903181;

		public static final int w_mondotalk_create = 2130903182;

		public static final int warning_container = 2130903183;

		public static final int warning_no_stun = 2130903184;

		public static final int warning_privileged_intent = 2130903185;

		public static final int warning_sdcard = 2130903186;

		public static final int warning_vpn_ics = 2130903187;

		public static final int widget = 2130903188;

		public static final int widget_shortcut = 2130903189;

		public static final int wizard_account_creation_webview = 2130903190;

		public static final int wizard_create_or_edit = 2130903191;

		public static final int wizard_prefs_base = 2130903192;

		public static final int wizard_row = 2130903193;

		/**
		 * An empty public constructor; LayoutRes objects carry no state, and every layout constant
		 * is read from the class.
		 */
		public LayoutRes() {}
	}

	/**
	 * String values lie between 2131165192 (app_name) and 2131165931 (description_call) with gaps.
	 * The thirteen abs__ entries fill 2131165193 to 2131165205, right after app_name, though their
	 * numeric order differs from their listing order.
	 */
	public static final class StringRes {

		public static final int abs__action_bar_home_description = 2131165193;

		public static final int abs__action_bar_up_description = 2131165194;

		public static final int abs__action_menu_overflow_description = 2131165195;

		public static final int abs__action_mode_done = 2131165196;

		public static final int abs__activity_chooser_view_see_all = 2131165197;

		public static final int abs__activitychooserview_choose_application = 2131165198;

		public static final int abs__searchview_description_clear = 2131165203;

		public static final int abs__searchview_description_query = 2131165202;

		public static final int abs__searchview_description_search = 2131165201;

		public static final int abs__searchview_description_submit = 2131165204;

		public static final int abs__searchview_description_voice = 2131165205;

		public static final int abs__shareactionprovider_share_with = 2131165199;

		public static final int abs__shareactionprovider_share_with_application = 2131165200;

		public static final int accounts = 2131165689;

		public static final int accounts_proxies = 2131165579;

		/**
		 * The acct_ strings run 2131165206 to 2131165212 in the order inactive, unregistered,
		 * expired, registering, registered, regerror, regfailed, not in the listing order.
		 */
		public static final int acct_expired = 2131165208;

		public static final int acct_inactive = 2131165206;

		public static final int acct_regerror = 2131165211;

		public static final int acct_regfailed = 2131165212;

		public static final int acct_registered = 2131165210;

		public static final int acct_registering = 2131165209;

		public static final int acct_unregistered = 2131165207;

		public static final int activate = 2131165757;

		public static final int activate_account = 2131165693;

		public static final int activate_presence_sharing = 2131165770;

		public static final int add_account = 2131165697;

		public static final int add_attachment = 2131165315;

		/**
		 * Where a setting name has a *_desc companion, the _desc id is usually one above it, as
		 * add_bandwidth_tias_in_sdp 2131165460 and its _desc 2131165461; the pairing is not
		 * guaranteed, so each should be read by name.
		 */
		public static final int add_bandwidth_tias_in_sdp = 2131165460;

		public static final int add_bandwidth_tias_in_sdp_desc = 2131165461;

		public static final int add_call = 2131165260;

		public static final int add_filter = 2131165708;

		public static final int advanced_ui = 2131165612;

		public static final int all = 2131165580;

		public static final int all_threads = 2131165318;

		public static final int already_have_account = 2131165838;

		public static final int always_available = 2131165659;

		public static final int always_available_desc = 2131165660;

		public static final int android_integration = 2131165656;

		public static final int android_integration_desc = 2131165657;

		public static final int anonymous_recipient = 2131165302;

		public static final int another_application_use_sip_port = 2131165741;

		/**
		 * app_label (2131165294) and app_name (2131165192) are two distinct string ids.
		 */
		public static final int app_label = 2131165294;

		public static final int app_name = 2131165192;

		public static final int apply_rewrite = 2131165765;

		public static final int ask_for_automatically_resize = 2131165322;

		public static final int audio = 2131165759;

		public static final int audio_implementation = 2131165552;

		public static final int audio_implementation_desc = 2131165553;

		public static final int audio_quality = 2131165488;

		public static final int audio_troubleshooting = 2131165592;

		public static final int audio_troubleshooting_desc = 2131165593;

		public static final int audio_volume = 2131165489;

		public static final int auto = 2131165561;

		public static final int auto_answer = 2131165238;

		public static final int auto_connect_bluetooth = 2131165584;

		public static final int auto_connect_bluetooth_desc = 2131165585;

		public static final int auto_connect_speaker = 2131165586;

		public static final int auto_connect_speaker_desc = 2131165587;

		public static final int auto_detect_speaker = 2131165588;

		public static final int auto_detect_speaker_desc = 2131165589;

		public static final int auto_record_calls = 2131165669;

		public static final int auto_record_calls_desc = 2131165670;

		public static final int availability_profile = 2131165658;

		public static final int availability_tg = 2131165665;

		public static final int away = 2131165768;

		public static final int backup = 2131165726;

		public static final int backup_restore = 2131165725;

		/**
		 * The band_for_* strings are numbered wifi 2131165544, 3g 2131165545, gprs 2131165546,
		 * edge 2131165547, other 2131165548, with codecs_band_types next at 2131165549.
		 */
		public static final int band_for_3g = 2131165545;

		public static final int band_for_edge = 2131165547;

		public static final int band_for_gprs = 2131165546;

		public static final int band_for_other = 2131165548;

		public static final int band_for_wifi = 2131165544;

		public static final int bluetooth = 2131165257;

		public static final int busy = 2131165769;

		public static final int buttons = 2131165630;

		public static final int ca_list_file = 2131165470;

		public static final int ca_list_file_desc = 2131165471;

		public static final int call = 2131165291;

		/**
		 * callAgain, callBack, callDetailsDurationFormat and the callLog_ names are listed before
		 * call_info_header because capital letters and then '_' (95) sort by character code ahead
		 * of lowercase letters.
		 */
		public static final int callAgain = 2131165289;

		public static final int callBack = 2131165288;

		public static final int callDetailsDurationFormat = 2131165926;

		public static final int callLog_delDialog_message = 2131165713;

		public static final int callLog_delDialog_no = 2131165715;

		public static final int callLog_delDialog_title = 2131165712;

		public static final int callLog_delDialog_yes = 2131165714;

		public static final int callLog_delete_all = 2131165711;

		public static final int callLog_delete_entry = 2131165710;

		public static final int call_info_header = 2131165250;

		public static final int call_log_item_count_and_date = 2131165349;

		/**
		 * call_state_calling through call_state_null are 2131165261 to 2131165267, one step each
		 * in listing order.
		 */
		public static final int call_state_calling = 2131165261;

		public static final int call_state_confirmed = 2131165262;

		public static final int call_state_connecting = 2131165263;

		public static final int call_state_disconnected = 2131165264;

		public static final int call_state_early = 2131165265;

		public static final int call_state_incoming = 2131165266;

		public static final int call_state_null = 2131165267;

		public static final int calllog_tab_name_text = 2131165718;

		/**
		 * Read as StringRes.cancel this is 2131165692; IdRes.cancel is a different number,
		 * 2131493335.
		 */
		public static final int cancel = 2131165692;

		public static final int cant_call = 2131165234;

		public static final int cant_write_file = 2131165762;

		public static final int captcha = 2131165842;

		public static final int cert_file = 2131165472;

		public static final int cert_file_desc = 2131165473;

		public static final int choose_wizard = 2131165698;

		public static final int clear_call = 2131165254;

		public static final int codec_h264_bitrate = 2131165600;

		public static final int codec_h264_bitrate_desc = 2131165601;

		public static final int codec_h264_level = 2131165599;

		public static final int codec_h264_profile = 2131165598;

		public static final int codecs = 2131165490;

		public static final int codecs_availability_text = 2131165668;

		public static final int codecs_band_types = 2131165549;

		public static final int codecs_desc = 2131165517;

		public static final int codecs_extra_settings = 2131165594;

		public static final int codecs_per_bandwidth = 2131165590;

		public static final int codecs_per_bandwidth_desc = 2131165591;

		public static final int compose_title = 2131165314;

		public static final int compressing = 2131165323;

		public static final int configure = 2131165773;

		public static final int confirm_delete_all_conversations = 2131165333;

		public static final int confirm_delete_all_messages = 2131165336;

		public static final int confirm_delete_conversation = 2131165332;

		public static final int confirm_delete_locked_message = 2131165335;

		public static final int confirm_delete_message = 2131165334;

		public static final int confirm_dialog_title = 2131165331;

		public static final int connection_not_valid = 2131165687;

		public static final int contains = 2131165241;

		public static final int copy_message_text = 2131165311;

		public static final int country_code = 2131165843;

		public static final int create_account = 2131165837;

		public static final int create_new_message = 2131165296;

		public static final int create_zrtp = 2131165582;

		public static final int csipsimple_shortcut = 2131165764;

		public static final int custom_regexp = 2131165245;

		public static final int data_digest = 2131165557;

		public static final int deactivate = 2131165758;

		public static final int deactivate_account = 2131165694;

		public static final int deactivate_presence_sharing = 2131165771;

		public static final int default_str = 2131165583;

		public static final int delete = 2131165337;

		public static final int delete_account = 2131165695;

		public static final int delete_filter = 2131165709;

		public static final int delete_message = 2131165304;

		public static final int delete_thread = 2131165308;

		public static final int description_call = 2131165931;

		public static final int description_delete_button = 2131165231;

		public static final int description_dial_button = 2131165229;

		public static final int description_dial_video_button = 2131165230;

		public static final int description_digits_edittext = 2131165232;

		public static final int description_direction_left = 2131165282;

		public static final int description_direction_right = 2131165281;

		public static final int description_direction_up = 2131165283;

		/**
		 * These keypad descriptions are numbered in keypad order, not in listing order: one is
		 * 2131165217 through nine at 2131165225, then star, zero and pound at 2131165226 to
		 * 2131165228. So the id for digit d from 1 to 9 is 2131165216 + d; eight gives 2131165216
		 * + 8 = 2131165224, the value listed here.
		 */
		public static final int description_image_button_eight = 2131165224;

		public static final int description_image_button_five = 2131165221;

		public static final int description_image_button_four = 2131165220;

		public static final int description_image_button_nine = 2131165225;

		public static final int description_image_button_one = 2131165217;

		public static final int description_image_button_pound = 2131165228;

		public static final int description_image_button_seven = 2131165223;

		public static final int description_image_button_six = 2131165222;

		public static final int description_image_button_star = 2131165226;

		public static final int description_image_button_three = 2131165219;

		public static final int description_image_button_two = 2131165218;

		public static final int description_image_button_zero = 2131165227;

		public static final int dial_press_tone = 2131165619;

		public static final int dial_press_tone_desc = 2131165620;

		public static final int dial_press_vibrate = 2131165623;

		public static final int dial_press_vibrate_desc = 2131165624;

		public static final int dial_tab_name_text = 2131165717;

		public static final int dialpad = 2131165256;

		public static final int digest = 2131165554;

		public static final int direct_call = 2131165237;

		public static final int disable_rport = 2131165458;

		public static final int disable_rport_desc = 2131165459;

		public static final int disable_tcp_switch = 2131165456;

		public static final int disable_tcp_switch_desc = 2131165457;

		public static final int disabled = 2131165558;

		public static final int disconnect_and_future_incoming_explaination = 2131165736;

		public static final int disconnect_and_incoming_explaination = 2131165735;

		public static final int disconnect_and_will_restart = 2131165930;

		/**
		 * Here the pairing with _desc is reversed: display_icon_in_status_bar is 2131165740 and
		 * its _desc is one below at 2131165739.
		 */
		public static final int display_icon_in_status_bar = 2131165740;

		public static final int display_icon_in_status_bar_desc = 2131165739;

		public static final int display_icon_in_status_bar_nbr = 2131165652;

		public static final int display_icon_in_status_bar_nbr_desc = 2131165653;

		public static final int do_focus_audio = 2131165534;

		public static final int do_focus_audio_desc = 2131165535;

		public static final int done = 2131165313;

		public static final int download = 2131165309;

		public static final int downloading = 2131165310;

		public static final int downloading_text = 2131165799;

		public static final int dscp_val = 2131165426;

		public static final int dscp_val_desc = 2131165427;

		public static final int dtmf_pause_time = 2131165520;

		public static final int dtmf_pause_time_desc = 2131165521;

		public static final int dtmf_press_tone = 2131165621;

		public static final int dtmf_press_tone_desc = 2131165622;

		public static final int dtmf_wait_time = 2131165522;

		public static final int dtmf_wait_time_desc = 2131165523;

		public static final int echo_cancellation = 2131165491;

		public static final int echo_cancellation_desc = 2131165492;

		public static final int echo_cancellation_tail = 2131165513;

		public static final int echo_cancellation_tail_desc = 2131165514;

		public static final int echo_mode = 2131165515;

		public static final int echo_mode_desc = 2131165516;

		public static final int edit = 2131165329;

		public static final int email_address = 2131165841;

		public static final int empty_description = 2131165350;

		public static final int enable_dns_srv = 2131165399;

		public static final int enable_dns_srv_desc = 2131165400;

		public static final int enable_ice = 2131165404;

		public static final int enable_ice_desc = 2131165405;

		public static final int enable_ns = 2131165495;

		public static final int enable_ns_desc = 2131165496;

		public static final int enable_qos = 2131165424;

		public static final int enable_qos_desc = 2131165425;

		/**
		 * enable_stun, its _desc, enable_stun2, its _desc, stun_server and its _desc run
		 * 2131165418 to 2131165423 in that order.
		 */
		public static final int enable_stun = 2131165418;

		public static final int enable_stun2 = 2131165420;

		public static final int enable_stun2_desc = 2131165421;

		public static final int enable_stun_desc = 2131165419;

		public static final int enable_tcp = 2131165385;

		public static final int enable_tcp_desc = 2131165386;

		public static final int enable_tls = 2131165387;

		public static final int enable_tls_desc = 2131165388;

		public static final int enable_turn = 2131165408;

		public static final int enable_turn_desc = 2131165409;

		public static final int enable_udp = 2131165389;

		public static final int enable_udp_desc = 2131165390;

		public static final int enable_vad = 2131165493;

		public static final int enable_vad_desc = 2131165494;

		public static final int ends_with = 2131165240;

		public static final int expert_preferences = 2131165681;

		public static final int faq = 2131165727;

		public static final int fast = 2131165576;

		public static final int favorites_tab_name_text = 2131165720;

		public static final int filters = 2131165705;

		public static final int filters_desc = 2131165706;

		public static final int filters_for = 2131165707;

		public static final int first_name = 2131165839;

		/**
		 * for_incomings (2131165362) and for_outgoings (2131165363) are adjacent.
		 */
		public static final int for_incomings = 2131165362;

		public static final int for_outgoings = 2131165363;

		public static final int force = 2131165567;

		public static final int force_no_update = 2131165441;

		public static final int force_no_update_desc = 2131165442;

		public static final int frames_per_rtp_packet = 2131165595;

		public static final int g729_frame_per_packet = 2131165596;

		public static final int gadget_title = 2131165737;

		public static final int general_ui = 2131165610;

		public static final int generic_wizards_text = 2131165925;

		public static final int glowpad = 2131165631;

		public static final int gsm = 2131165716;

		public static final int gsm_integration_type = 2131165644;

		public static final int gsm_integration_type_desc = 2131165645;

		public static final int has_exactly_n_digits = 2131165242;

		public static final int has_io_queue = 2131165538;

		public static final int has_io_queue_desc = 2131165539;

		public static final int has_more_than_n_digits = 2131165243;

		public static final int help = 2131165728;

		public static final int hidden_sender_address = 2131165326;

		public static final int hold_call = 2131165272;

		public static final int ice_aggressive = 2131165406;

		public static final int ice_aggressive_desc = 2131165407;

		public static final int ignore_call = 2131165252;

		public static final int ilbc_frame_per_packet = 2131165597;

		public static final int image_too_large = 2131165321;

		public static final int in_band = 2131165563;

		public static final int info = 2131165763;

		public static final int init = 2131165685;

		public static final int installing_library_text = 2131165800;

		public static final int integrate_tel_privileged = 2131165615;

		public static final int integrate_tel_privileged_desc = 2131165616;

		public static final int integrate_with_native_calllogs = 2131165617;

		public static final int integrate_with_native_calllogs_desc = 2131165618;

		public static final int integrate_with_native_dialer = 2131165613;

		public static final int integrate_with_native_dialer_desc = 2131165614;

		public static final int integrate_with_native_music = 2131165638;

		public static final int integrate_with_native_music_desc = 2131165639;

		public static final int intializing_text = 2131165798;

		public static final int invalid_sip_uri = 2131165688;

		public static final int invert_proximity_sensor = 2131165646;

		public static final int invert_proximity_sensor_desc = 2131165647;

		public static final int invert_selection = 2131165761;

		public static final int is_exactly = 2131165244;

		public static final int keep_alive_interval = 2131165435;

		public static final int keep_alive_interval_desc = 2131165436;

		public static final int keep_awake_incall = 2131165632;

		public static final int keep_awake_incall_desc = 2131165633;

		public static final int kilobyte = 2131165305;

		public static final int last_name = 2131165840;

		public static final int leave_minus_1_default = 2131165683;

		public static final int legacy = 2131165565;

		public static final int legal_information = 2131165749;

		public static final int loading = 2131165751;

		public static final int lock_wifi = 2131165381;

		public static final int lock_wifi_desc = 2131165382;

		public static final int lock_wifi_perfs = 2131165383;

		public static final int lock_wifi_perfs_desc = 2131165384;

		public static final int log_level = 2131165636;

		public static final int log_level_desc = 2131165637;

		public static final int log_use_direct_file = 2131165654;

		public static final int log_use_direct_file_desc = 2131165655;

		public static final int mandatory = 2131165560;

		public static final int me = 2131165347;

		public static final int media_thread_count = 2131165604;

		public static final int media_thread_count_desc = 2131165605;

		public static final int menu_add_address_to_contacts = 2131165928;

		public static final int menu_add_to_contacts = 2131165325;

		public static final int menu_call = 2131165298;

		public static final int menu_compose_new = 2131165297;

		public static final int menu_delete = 2131165300;

		public static final int menu_delete_all = 2131165299;

		public static final int menu_disconnect = 2131165721;

		public static final int menu_insert_smiley = 2131165346;

		public static final int menu_view = 2131165301;

		public static final int menu_view_contact = 2131165324;

		public static final int message_options = 2131165312;

		public static final int messagelist_sender_self = 2131165303;

		public static final int messages_tab_name_text = 2131165719;

		public static final int micro_source = 2131165536;

		public static final int micro_source_desc = 2131165537;

		public static final int misc = 2131165733;

		public static final int missed_call = 2131165703;

		public static final int modify_account = 2131165696;

		public static final int mute = 2131165259;

		public static final int narrowband = 2131165573;

		public static final int nat_traversal = 2131165403;

		public static final int native_dialer_integration = 2131165611;

		public static final int network_route_polling = 2131165454;

		public static final int network_route_polling_desc = 2131165455;

		public static final int network_rtp_port = 2131165395;

		public static final int network_rtp_port_desc = 2131165396;

		public static final int network_tcp_transport_port = 2131165393;

		public static final int network_tcp_transport_port_desc = 2131165394;

		public static final int network_tls_server_name = 2131165468;

		public static final int network_tls_server_name_desc = 2131165469;

		public static final int network_tls_transport_port = 2131165466;

		public static final int network_tls_transport_port_desc = 2131165467;

		public static final int network_udp_transport_port = 2131165391;

		public static final int network_udp_transport_port_desc = 2131165392;

		public static final int never_available = 2131165663;

		public static final int never_available_desc = 2131165664;

		public static final int new_message = 2131165295;

		public static final int next = 2131165684;

		public static final int no = 2131165328;

		public static final int no_accounts = 2131165756;

		public static final int no_call_history = 2131165293;

		public static final int no_phone_found = 2131165742;

		public static final int no_proxy = 2131165577;

		public static final int no_voice_mail_configured = 2131165755;

		public static final int no_zrtp = 2131165581;

		public static final int normal = 2131165566;

		public static final int normal_preferences = 2131165682;

		public static final int not_configured_multiple_calls = 2131165748;

		public static final int obtain_themes = 2131165650;

		public static final int obtain_themes_desc = 2131165651;

		public static final int offline = 2131165767;

		public static final int ok = 2131165732;

		public static final int on_hold = 2131165273;

		public static final int ongoing_call = 2131165701;

		public static final int online = 2131165766;

		public static final int open_keyboard_to_compose_message = 2131165320;

		public static final int optional = 2131165559;

		public static final int optional_sip_code = 2131165233;

		public static final int other_accounts = 2131165690;

		public static final int other_country_providers_text = 2131165923;

		public static final int outbound_proxies = 2131165578;

		public static final int outgoing_call_chooser_call_text = 2131165723;

		public static final int override_nameserver = 2131165401;

		public static final int override_nameserver_desc = 2131165402;

		public static final int perfs = 2131165364;

		public static final int permdesc_configureSip = 2131165216;

		public static final int permdesc_useSip = 2131165214;

		public static final int permlab_configureSip = 2131165215;

		public static final int permlab_useSip = 2131165213;

		public static final int pgp = 2131165555;

		public static final int pickup_sip_uri = 2131165738;

		public static final int plain_password = 2131165556;

		public static final int play_waittone_on_hold = 2131165679;

		public static final int play_waittone_on_hold_desc = 2131165680;

		public static final int prefix_by = 2131165246;

		public static final int prefs = 2131165351;

		public static final int prefs_calls = 2131165360;

		public static final int prefs_calls_desc = 2131165361;

		public static final int prefs_fast = 2131165352;

		public static final int prefs_fast_desc = 2131165353;

		public static final int prefs_media = 2131165356;

		public static final int prefs_media_desc = 2131165357;

		public static final int prefs_network = 2131165354;

		public static final int prefs_network_desc = 2131165355;

		public static final int prefs_ui = 2131165358;

		public static final int prefs_ui_desc = 2131165359;

		public static final int presence = 2131165772;

		public static final int prevent = 2131165568;

		public static final int prevent_screen_rotation = 2131165642;

		public static final int prevent_screen_rotation_desc = 2131165643;

		public static final int privkey_file = 2131165474;

		public static final int privkey_file_desc = 2131165475;

		public static final int recentCalls_empty = 2131165704;

		public static final int recipient_label = 2131165344;

		public static final int reconnect = 2131165752;

		public static final int record = 2131165269;

		public static final int record_logs = 2131165729;

		public static final int reject_call = 2131165253;

		public static final int reorder = 2131165724;

		public static final int replace_all_by = 2131165249;

		public static final int replace_match_by = 2131165248;

		public static final int restart_aud_on_routing_change = 2131165542;

		public static final int restart_aud_on_routing_change_desc = 2131165543;

		public static final int restore_default = 2131165330;

		public static final int resume_call = 2131165274;

		public static final int returnCall = 2131165290;

		public static final int rewrite = 2131165235;

		public static final int ringtone = 2131165640;

		public static final int ringtone_desc = 2131165641;

		public static final int rtp = 2131165562;

		public static final int rtp_dscp_val_desc = 2131165428;

		public static final int save = 2131165691;

		public static final int secure_media = 2131165465;

		public static final int secure_transport = 2131165463;

		public static final int secure_transport_desc = 2131165464;

		public static final int send = 2131165317;

		public static final int send_dtmf = 2131165276;

		public static final int send_logs = 2131165730;

		public static final int sending_message = 2131165348;

		public static final int sent_on = 2131165929;

		public static final int service_ticker_registered_text = 2131165722;

		public static final int set_android_group = 2131165774;

		public static final int set_audio_generate_tone = 2131165540;

		public static final int set_audio_generate_tone_desc = 2131165541;

		public static final int set_sip_data = 2131165775;

		public static final int setup_audio_before_init = 2131165606;

		public static final int setup_audio_before_init_desc = 2131165607;

		public static final int show_password = 2131165743;

		public static final int simple = 2131165570;

		public static final int sip_audio_mode = 2131165530;

		public static final int sip_audio_mode_desc = 2131165531;

		public static final int sip_call = 2131165292;

		public static final int sip_dtmf = 2131165518;

		public static final int sip_dtmf_desc = 2131165519;

		public static final int sip_info = 2131165564;

		public static final int sip_protocol = 2131165447;

		public static final int sip_protocol_desc = 2131165448;

		public static final int slider = 2131165629;

		public static final int slow = 2131165575;

		public static final int snd_auto_close_time = 2131165505;

		public static final int snd_auto_close_time_desc = 2131165506;

		/**
		 * snd_bt_mic_level (2131165501) and snd_bt_speaker_level (2131165502) have no _desc
		 * entries; the next numbers, 2131165503 and 2131165504, belong to snd_stream_level and its
		 * _desc.
		 */
		public static final int snd_bt_mic_level = 2131165501;

		public static final int snd_bt_speaker_level = 2131165502;

		public static final int snd_clock_rate = 2131165509;

		public static final int snd_clock_rate_desc = 2131165510;

		public static final int snd_media_quality = 2131165507;

		public static final int snd_media_quality_desc = 2131165508;

		public static final int snd_mic_level = 2131165497;

		public static final int snd_mic_level_desc = 2131165498;

		public static final int snd_ptime = 2131165511;

		public static final int snd_ptime_desc = 2131165512;

		public static final int snd_speaker_level = 2131165499;

		public static final int snd_speaker_level_desc = 2131165500;

		public static final int snd_stream_level = 2131165503;

		public static final int snd_stream_level_desc = 2131165504;

		public static final int speaker = 2131165258;

		public static final int speex = 2131165569;

		public static final int start_with_text_dialer = 2131165625;

		public static final int start_with_text_dialer_desc = 2131165626;

		/**
		 * starts_with through custom_regexp are 2131165239 to 2131165245 in the order starts_with,
		 * ends_with, contains, has_exactly_n_digits, has_more_than_n_digits, is_exactly,
		 * custom_regexp. prefix_by, suffix_with, replace_match_by and replace_all_by follow at
		 * 2131165246 to 2131165249.
		 */
		public static final int starts_with = 2131165239;

		public static final int status_failed = 2131165341;

		public static final int status_label = 2131165345;

		public static final int status_none = 2131165338;

		public static final int status_pending = 2131165339;

		public static final int status_received = 2131165340;

		public static final int status_rejected = 2131165343;

		public static final int status_unread = 2131165342;

		public static final int stop_processing = 2131165236;

		public static final int stop_recording = 2131165270;

		public static final int stun_server = 2131165422;

		public static final int stun_server_desc = 2131165423;

		public static final int suffix_with = 2131165247;

		public static final int support_multiple_calls = 2131165671;

		public static final int support_multiple_calls_desc = 2131165672;

		public static final int switch_to_digit = 2131165754;

		public static final int switch_to_text = 2131165753;

		public static final int take_call = 2131165251;

		/**
		 * For each transport the wifi entry is one below the mobile entry: udp 2131165429 and
		 * 2131165430, tcp 2131165431 and 2131165432, tls 2131165433 and 2131165434, with
		 * keep_alive_interval next at 2131165435.
		 */
		public static final int tcp_keep_alive_interval_mobile = 2131165432;

		public static final int tcp_keep_alive_interval_wifi = 2131165431;

		public static final int test_audio = 2131165779;

		public static final int test_audio_network_failure = 2131165782;

		public static final int test_audio_ongoing = 2131165781;

		public static final int test_audio_prepare = 2131165780;

		public static final int tg_allowed = 2131165666;

		public static final int tg_allowed_desc = 2131165667;

		public static final int theme = 2131165648;

		public static final int theme_desc = 2131165649;

		public static final int this_codec_is_not_free = 2131165744;

		public static final int thread_count = 2131165602;

		public static final int thread_count_desc = 2131165603;

		public static final int timer_min_se = 2131165443;

		public static final int timer_min_se_desc = 2131165444;

		public static final int timer_sess_expires = 2131165445;

		public static final int timer_sess_expires_desc = 2131165446;

		public static final int tls = 2131165462;

		public static final int tls_keep_alive_interval_mobile = 2131165434;

		public static final int tls_keep_alive_interval_wifi = 2131165433;

		public static final int tls_method = 2131165482;

		public static final int tls_method_desc = 2131165483;

		public static final int tls_password = 2131165476;

		public static final int tls_password_desc = 2131165477;

		public static final int touch_lock = 2131165255;

		public static final int transfer_to_call = 2131165275;

		public static final int transport = 2131165365;

		public static final int transport_desc = 2131165366;

		public static final int transport_secure_full = 2131165280;

		public static final int transport_secure_to_server = 2131165279;

		/**
		 * The four tsx timeouts t1, t2, t4 and td are 2131165449 to 2131165452 and share one
		 * description, tsx_timeout_desc at 2131165453, instead of each having its own _desc.
		 */
		public static final int tsx_t1_timeout = 2131165449;

		public static final int tsx_t2_timeout = 2131165450;

		public static final int tsx_t4_timeout = 2131165451;

		public static final int tsx_td_timeout = 2131165452;

		public static final int tsx_timeout_desc = 2131165453;

		public static final int turn_password = 2131165414;

		public static final int turn_password_desc = 2131165415;

		public static final int turn_server = 2131165410;

		public static final int turn_server_desc = 2131165411;

		public static final int turn_transport = 2131165416;

		public static final int turn_transport_desc = 2131165417;

		public static final int turn_username = 2131165412;

		public static final int turn_username_desc = 2131165413;

		/**
		 * By number the call types are incoming 2131165285, outgoing 2131165286 and missed
		 * 2131165287, which is not the listing order.
		 */
		public static final int type_incoming = 2131165285;

		public static final int type_missed = 2131165287;

		public static final int type_outgoing = 2131165286;

		public static final int type_sip_uri_or_autocomplete = 2131165747;

		public static final int type_to_compose_text_enter_to_send = 2131165319;

		public static final int udp_keep_alive_interval_mobile = 2131165430;

		public static final int udp_keep_alive_interval_wifi = 2131165429;

		public static final int unable_to_download_file = 2131165686;

		public static final int undelivered_msg_dialog_title = 2131165306;

		public static final int undelivered_sms_dialog_body = 2131165307;

		public static final int unknown = 2131165284;

		public static final int unknown_caller_id = 2131165702;

		public static final int unlock = 2131165268;

		public static final int unsupported_media_format = 2131165927;

		public static final int update_nightly_build = 2131165750;

		/**
		 * By number the uri_ strings run nbr 2131165776, im 2131165777, sip 2131165778.
		 */
		public static final int uri_im = 2131165777;

		public static final int uri_nbr = 2131165776;

		public static final int uri_sip = 2131165778;

		public static final int use = 2131165699;

		public static final int use_3g = 2131165375;

		public static final int use_3g_disclamer = 2131165376;

		public static final int use_alternate_unlocker = 2131165627;

		public static final int use_alternate_unlocker_desc = 2131165628;

		public static final int use_android_setting = 2131165572;

		public static final int use_anyway = 2131165373;

		public static final int use_anyway_desc = 2131165374;

		public static final int use_compact_form = 2131165437;

		public static final int use_compact_form_desc = 2131165438;

		public static final int use_edge = 2131165377;

		public static final int use_gprs = 2131165378;

		public static final int use_ipv6 = 2131165397;

		public static final int use_ipv6_desc = 2131165398;

		public static final int use_mode_api = 2131165528;

		public static final int use_mode_api_desc = 2131165529;

		public static final int use_other = 2131165370;

		public static final int use_other_in_desc = 2131165371;

		public static final int use_other_out_desc = 2131165372;

		public static final int use_partial_wake_lock = 2131165634;

		public static final int use_partial_wake_lock_desc = 2131165635;

		public static final int use_pstn = 2131165700;

		public static final int use_roaming = 2131165379;

		public static final int use_roaming_desc = 2131165380;

		public static final int use_routing_api = 2131165526;

		public static final int use_routing_api_desc = 2131165527;

		public static final int use_sgs_call_hack = 2131165550;

		public static final int use_sgs_call_hack_desc = 2131165551;

		public static final int use_soft_volume = 2131165524;

		public static final int use_soft_volume_desc = 2131165525;

		public static final int use_srtp = 2131165484;

		public static final int use_srtp_desc = 2131165485;

		public static final int use_video = 2131165677;

		public static final int use_video_desc = 2131165678;

		public static final int use_webrtc_hack = 2131165532;

		public static final int use_webrtc_hack_desc = 2131165533;

		/**
		 * use_wifi (2131165367) has two companions, use_wifi_in_desc and use_wifi_out_desc, at the
		 * next two numbers; use_other repeats that layout at 2131165370 to 2131165372.
		 */
		public static final int use_wifi = 2131165367;

		public static final int use_wifi_in_desc = 2131165368;

		public static final int use_wifi_out_desc = 2131165369;

		public static final int use_zrtp = 2131165486;

		public static final int use_zrtp_desc = 2131165487;

		public static final int user_agent = 2131165439;

		public static final int user_agent_desc = 2131165440;

		public static final int user_personal_domain = 2131165844;

		public static final int user_prefix = 2131165845;

		public static final int user_suffix = 2131165846;

		public static final int verify_client = 2131165480;

		public static final int verify_client_desc = 2131165481;

		public static final int verify_server = 2131165478;

		public static final int verify_server_desc = 2131165479;

		public static final int vid_in_auto_show = 2131165673;

		public static final int vid_in_auto_show_desc = 2131165674;

		public static final int vid_out_auto_transmit = 2131165675;

		public static final int vid_out_auto_transmit_desc = 2131165676;

		public static final int video = 2131165760;

		public static final int video_capture_size = 2131165608;

		public static final int video_capture_size_desc = 2131165609;

		public static final int view = 2131165316;

		public static final int view_existing_issues = 2131165731;

		public static final int voice_mail = 2131165745;

		public static final int voice_mail_number = 2131165746;

		/**
		 * The 111 w_ strings plus ten other entries, create_account through user_suffix at
		 * 2131165837 to 2131165846, together fill 2131165802 to 2131165922 with no gap. The w_
		 * strings take 2131165802 to 2131165836 and 2131165847 to 2131165922, so the ten others
		 * split the w_ numbers in two.
		 */
		public static final int w_advanced_auth_id = 2131165813;

		public static final int w_advanced_auth_id_desc = 2131165814;

		public static final int w_advanced_caller_id = 2131165804;

		public static final int w_advanced_caller_id_desc = 2131165805;

		public static final int w_advanced_display_name = 2131165802;

		public static final int w_advanced_display_name_desc = 2131165803;

		public static final int w_advanced_password = 2131165808;

		public static final int w_advanced_password_desc = 2131165809;

		public static final int w_advanced_proxy = 2131165811;

		public static final int w_advanced_proxy_desc = 2131165812;

		public static final int w_advanced_use_tcp = 2131165810;

		public static final int w_advanced_username = 2131165806;

		public static final int w_advanced_username_desc = 2131165807;

		public static final int w_authorization_auth_name = 2131165815;

		public static final int w_authorization_auth_name_desc = 2131165816;

		public static final int w_authorization_phone_number = 2131165817;

		public static final int w_authorization_phone_number_desc = 2131165818;

		public static final int w_basic_password = 2131165821;

		public static final int w_basic_password_desc = 2131165822;

		public static final int w_basic_username = 2131165819;

		public static final int w_basic_username_desc = 2131165820;

		public static final int w_callcentric_password = 2131165825;

		public static final int w_callcentric_password_desc = 2131165826;

		public static final int w_callcentric_phone_number = 2131165823;

		public static final int w_callcentric_phone_number_desc = 2131165824;

		public static final int w_common_display_name = 2131165827;

		public static final int w_common_display_name_desc = 2131165828;

		public static final int w_common_password = 2131165833;

		public static final int w_common_password_desc = 2131165834;

		public static final int w_common_phone_number = 2131165831;

		public static final int w_common_phone_number_desc = 2131165832;

		public static final int w_common_server = 2131165835;

		public static final int w_common_server_desc = 2131165836;

		public static final int w_common_username = 2131165829;

		public static final int w_common_username_desc = 2131165830;

		public static final int w_cryptel_password = 2131165847;

		public static final int w_cryptel_password_desc = 2131165848;

		public static final int w_expert_acc_id = 2131165851;

		public static final int w_expert_acc_id_desc = 2131165852;

		public static final int w_expert_allow_contact_rewrite = 2131165874;

		public static final int w_expert_allow_sdp_nat_rewrite = 2131165888;

		public static final int w_expert_allow_sdp_nat_rewrite_desc = 2131165889;

		public static final int w_expert_allow_via_rewrite = 2131165886;

		public static final int w_expert_allow_via_rewrite_desc = 2131165887;

		public static final int w_expert_contact_rewrite_method = 2131165875;

		public static final int w_expert_data = 2131165859;

		public static final int w_expert_data_desc = 2131165860;

		public static final int w_expert_datatype = 2131165861;

		public static final int w_expert_datatype_desc = 2131165862;

		public static final int w_expert_default_uri_scheme = 2131165891;

		public static final int w_expert_default_uri_scheme_desc = 2131165892;

		public static final int w_expert_display_name = 2131165849;

		public static final int w_expert_display_name_desc = 2131165850;

		public static final int w_expert_force_contact = 2131165873;

		public static final int w_expert_ipv6_media_use = 2131165890;

		public static final int w_expert_ka_interval = 2131165872;

		public static final int w_expert_media_transport = 2131165883;

		public static final int w_expert_mwi_enabled = 2131165884;

		public static final int w_expert_mwi_enabled_desc = 2131165885;

		public static final int w_expert_prevent_tcp = 2131165867;

		public static final int w_expert_proxy = 2131165864;

		public static final int w_expert_proxy_desc = 2131165865;

		public static final int w_expert_publish_enabled = 2131165868;

		public static final int w_expert_realm = 2131165855;

		public static final int w_expert_realm_desc = 2131165856;

		public static final int w_expert_reg_dbr = 2131165870;

		public static final int w_expert_reg_dbr_desc = 2131165871;

		public static final int w_expert_reg_timeout = 2131165869;

		public static final int w_expert_reg_uri = 2131165853;

		public static final int w_expert_reg_uri_desc = 2131165854;

		public static final int w_expert_reg_use_proxy = 2131165876;

		public static final int w_expert_rtp_bound_addr = 2131165879;

		public static final int w_expert_rtp_bound_addr_desc = 2131165880;

		public static final int w_expert_rtp_public_addr = 2131165881;

		public static final int w_expert_rtp_public_addr_desc = 2131165882;

		public static final int w_expert_t_proxy = 2131165863;

		public static final int w_expert_try_clean_registers = 2131165877;

		public static final int w_expert_try_clean_registers_desc = 2131165878;

		public static final int w_expert_use_tcp = 2131165866;

		public static final int w_expert_username = 2131165857;

		public static final int w_expert_username_desc = 2131165858;

		public static final int w_fritz_extension = 2131165893;

		public static final int w_fritz_extension_advise = 2131165897;

		public static final int w_fritz_extension_desc = 2131165894;

		public static final int w_fritz_proxy = 2131165895;

		public static final int w_fritz_proxy_desc = 2131165896;

		public static final int w_iinet_password = 2131165902;

		public static final int w_iinet_password_desc = 2131165903;

		public static final int w_iinet_state = 2131165898;

		public static final int w_iinet_state_desc = 2131165899;

		public static final int w_iinet_username = 2131165900;

		public static final int w_iinet_username_desc = 2131165901;

		public static final int w_onsip_authentication_name = 2131165904;

		public static final int w_onsip_authentication_name_desc = 2131165905;

		public static final int w_onsip_password = 2131165910;

		public static final int w_onsip_password_desc = 2131165911;

		public static final int w_onsip_server = 2131165908;

		public static final int w_onsip_server_desc = 2131165909;

		public static final int w_onsip_username = 2131165906;

		public static final int w_onsip_username_desc = 2131165907;

		public static final int w_ovh_phone_number_desc = 2131165912;

		public static final int w_pbxes_user_extension = 2131165914;

		public static final int w_sapo_phone_number_desc = 2131165913;

		public static final int w_sipgate_display_name = 2131165915;

		public static final int w_sipgate_display_name_desc = 2131165916;

		public static final int w_sipgate_password = 2131165919;

		public static final int w_sipgate_password_desc = 2131165920;

		public static final int w_sipgate_server_desc = 2131165921;

		public static final int w_sipgate_username = 2131165917;

		public static final int w_sipgate_username_desc = 2131165918;

		public static final int w_sipme_phone_number_desc = 2131165922;

		public static final int warn_ignore = 2131165783;

		public static final int warn_no_stun = 2131165784;

		public static final int warn_no_stun_description = 2131165785;

		public static final int warn_no_stun_enable = 2131165786;

		public static final int warn_no_stun_ignore = 2131165787;

		public static final int warn_priv_int = 2131165792;

		public static final int warn_priv_int_description = 2131165793;

		public static final int warn_priv_int_description2 = 2131165794;

		public static final int warn_priv_int_register = 2131165795;

		public static final int warn_sdcard = 2131165796;

		public static final int warn_sdcard_description = 2131165797;

		public static final int warn_vpn_ics = 2131165788;

		public static final int warn_vpn_ics_1 = 2131165790;

		public static final int warn_vpn_ics_5 = 2131165791;

		public static final int warn_vpn_ics_description = 2131165789;

		public static final int warning = 2131165734;

		public static final int webrtc = 2131165571;

		public static final int welcome_caption_text = 2131165801;

		public static final int wideband = 2131165574;

		public static final int wifi_available = 2131165661;

		public static final int wifi_available_desc = 2131165662;

		public static final int world_wide_providers_text = 2131165924;

		public static final int xfer_uri = 2131165271;

		public static final int yes = 2131165327;

		public static final int zrtp_revoke_trusted_remote = 2131165278;

		public static final int zrtp_trust_remote = 2131165277;

		/**
		 * An empty public constructor; a StringRes instance has no fields, and its constants
		 * remain static.
		 */
		public StringRes() {}
	}

	/**
	 * The 19 xml constants are 2131034112, 2131034113 and then 2131034117 to 2131034133 one step
	 * each in listing order; nothing here holds 2131034114 to 2131034116.
	 */
	public static final class XmlRes {

		public static final int appshortcut_info = 2131034112;

		public static final int appwidget_info = 2131034113;

		/**
		 * StringRes.prefs_calls is 2131165360, while this XmlRes.prefs_calls is 2131034117; the
		 * same split applies to prefs_media, prefs_network and prefs_ui.
		 */
		public static final int prefs_calls = 2131034117;

		public static final int prefs_headers = 2131034118;

		public static final int prefs_media = 2131034119;

		public static final int prefs_media_band_types = 2131034120;

		public static final int prefs_media_troubleshoot = 2131034121;

		public static final int prefs_network = 2131034122;

		public static final int prefs_network_keep_alive = 2131034123;

		public static final int prefs_network_secure = 2131034124;

		public static final int prefs_network_sip_protocol = 2131034125;

		public static final int prefs_ui = 2131034126;

		/**
		 * The seven w_*_preferences entries run 2131034127 to 2131034133 one step each in listing
		 * order, closing the group.
		 */
		public static final int w_advanced_preferences = 2131034127;

		public static final int w_alternate_server_preferences = 2131034128;

		public static final int w_auth_and_proxy_preferences = 2131034129;

		public static final int w_authorization_preferences = 2131034130;

		public static final int w_basic_preferences = 2131034131;

		public static final int w_expert_preferences = 2131034132;

		public static final int w_simple_preferences = 2131034133;

		/**
		 * An empty public constructor closes XmlRes; instances are possible but carry no values of
		 * their own.
		 */
		public XmlRes() {}
	}

}
