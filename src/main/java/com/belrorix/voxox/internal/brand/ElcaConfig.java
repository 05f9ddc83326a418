/*
 * Fills in the abstract AppConfig settings for one brand: its notification area and drawer icons,
 * invite message, main logo, support email, app name and package name. It also overrides the
 * credit prefix. The in-network tag icons, URLs and flags come from the AppConfig defaults.
 * BrandManager returns this class when Brand.brand matches its BrandType.
 */
package com.belrorix.voxox.internal.brand;

import android.content.Context;

import com.belrorix.voxox.R;

public class ElcaConfig extends AppConfig {

    @Override
    public int getNotificationAreaIcon() {
        return R.drawable.message_notification_area_elca_branded;
    }

    @Override
    public int getNotificationDrawerIcon() {
        return R.drawable.message_notification_drawer_elca_branded;
    }

    @Override
    public int getInviteMessageRes() {
        return R.string.invite_to_elcatalk_message;
    }

    @Override
    public int getMainLogoIcon() {
        return R.drawable.main_logo_elca_branded;
    }

    @Override
    public int getSupportEmailRes() {
        return R.string.info_support_email_elca_branded;
    }

    @Override
    public String getAppName(Context context) {
        return context.getString(R.string.app_name_elca);
    }

    @Override
    public String getPackageName() {
        return "com.elcacomm.elcatalk.android";
    }

    /**
     * Replaces the base "credit_" prefix for this brand; no other shown subclass overrides
     * getCreditPrefix.
     */
    @Override
    public String getCreditPrefix() {
        return "101_credit_";
    }
}
