/*
 * Shows the in-call button bar (keypad, mute, speaker, hold) as an action menu view and turns taps
 * into numeric action codes for a CallStateListener. The constructor inflates the menu into a
 * MenuBuilder and lets InCallMenuPresenter render it. setCallState decides visibility from the
 * session, and setMediaState and setEnabledMediaButtons repaint each item's visibility, check mark
 * and icon from the last MediaState and the session's hold flag. onMenuItemSelected flips
 * checkable items and reports through notifyTrigger, or, for the speaker on newer platforms, opens
 * showAudioRoutingMenu instead. callSession and mediaState are the shared state that every repaint
 * reads.
 */
package com.belrorix.voxox.ui.calls;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import com.actionbarsherlock.internal.view.menu.ActionMenuPresenter;
import com.actionbarsherlock.internal.view.menu.ActionMenuView;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.R;
import com.belrorix.voxox.utils.DeviceInfo;
import com.cydatec.api.MediaState;
import com.cydatec.api.SipCallSession;

public class InCallControls extends FrameLayout implements MenuBuilder.Callback {
    private final Context context;
    /**
     * Gates the mute item and the active speaker icon; it starts false and is turned on by
     * setCallState for live call states.
     */
    private boolean mediaButtonsEnabled = false;
    private MenuBuilder menuBuilder;
    CallStateListener triggerListener;
    private SipCallSession callSession;
    /**
     * Last state given to setMediaState, kept so setEnabledMediaButtons can repaint without a new
     * state; it may still be null before the first update.
     */
    MediaState mediaState;

    public InCallControls(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutParams flp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        // The presenter decides how many items appear as buttons: overflow space is reserved, the
        // width is capped at the screen's pixel width, and at most 20 items are placed.
        ActionMenuPresenter presenter = new InCallMenuPresenter(this, getContext());
        presenter.setReserveOverflow(true);
        presenter.setWidthLimit(getContext().getResources().getDisplayMetrics().widthPixels, true);
        presenter.setItemLimit(20);

        // Creating the menu
        menuBuilder = new MenuBuilder(getContext());
        menuBuilder.setCallback(this);
        MenuInflater mi = new MenuInflater(getContext());
        // Inflating fills the builder with the items that setMediaState and setSpeakerPhone later
        // look up by id.
        mi.inflate(R.menu.in_call_controls_menu, menuBuilder);
        menuBuilder.addMenuPresenter(presenter);

        // Get the menu view
        ActionMenuView mView = (ActionMenuView) presenter.getMenuView(this);
        // getMenuView(this) returns the view the presenter fills, and the constructor adds it as a
        // child at full width and wrapped height.
        mView.setBackgroundColor(getResources().getColor(R.color.colorBgInCallControls));
        addView(mView, flp);
    }

    public InCallControls(Context context) {
        this(context, null);
    }

    public InCallControls(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Media buttons start off after XML inflation and stay off until a live call state enables
        // them.
        setEnabledMediaButtons(false);
    }

    public void setEnabledMediaButtons(boolean enabled) {
        mediaButtonsEnabled = enabled;
        // Repaints with the stored state; a null mediaState is allowed and handled in
        // setMediaState.
        setMediaState(mediaState);
    }

    public void setCallState(SipCallSession callSession) {

        this.callSession = callSession;

        // A missing session hides the whole bar.
        if (this.callSession == null) {
            setVisibility(GONE);
        } else {
            // Codes 0, 2 and 6 hide the bar; 1, 4 and 5 show it and enable media buttons; any
            // other code hides it only when the session reports it has ended. No branch passes
            // false, so once enabled the buttons stay enabled for later states.
            switch (this.callSession.getCallState()) {
                case 0:
                case 6:
                    setVisibility(GONE);
                    break;
                case 1:
                case 4:
                    setVisibility(VISIBLE);
                    setEnabledMediaButtons(true);
                    break;
                case 2:
                    setVisibility(GONE);
                    break;
                case 5:
                    setVisibility(VISIBLE);
                    setEnabledMediaButtons(true);
                    break;
                default:
                    if (this.callSession.isEnded()) {
                        setVisibility(GONE);
                    } else {
                        setVisibility(VISIBLE);
                        setEnabledMediaButtons(true);
                    }
                    break;
            }
        }
    }


    public void setOnTriggerListener(CallStateListener listener) {
        triggerListener = listener;
    }

    /**
     * The action code and the current session go to the listener unchanged. Without a listener the
     * call does nothing. The audio route listeners report through it too.
     */
    void notifyTrigger(int whichAction) {
        if (triggerListener != null) {
            triggerListener.onCallUpdate(whichAction, callSession);
        }
    }

    public void setMediaState(MediaState state) {
        mediaState = state;
        // The keypad item is shown and reset to unchecked on every repaint.
        menuBuilder.findItem(R.id.keyPadButton)
                .setVisible(true)
                .setChecked(false);

        boolean canMute;
        boolean isMute;

        // Without a media state, mute is offered whenever buttons are enabled and shown unmuted;
        // with one, both the enable flag and the state's canMute must be true.
        if (mediaState == null) {
            canMute = mediaButtonsEnabled;
            isMute = false;
        } else {
            canMute = mediaButtonsEnabled && mediaState.canMute;
            isMute = mediaState.isMuted;
        }

        menuBuilder.findItem(R.id.muteButton)
                .setVisible(canMute)
                .setChecked(isMute);

        // Icon order: Bluetooth on wins, the active speaker icon needs both canSpeaker and
        // isSpeakerOn, and everything else, including a null state, gets the plain icon. For
        // example, Bluetooth on with the speaker also on still shows the Bluetooth icon.
        if (mediaState == null) {
            boolean canSpeaker = mediaButtonsEnabled;
            menuBuilder.findItem(R.id.speakerButton)
                    .setIcon(R.drawable.ic_speaker);
        } else {
            boolean canSpeaker = mediaButtonsEnabled && mediaState.canSpeaker;
            boolean isSpeaker = mediaState.isSpeakerOn;

            if (mediaState.isBluetoothOn) {
                menuBuilder.findItem(R.id.speakerButton)
                        .setIcon(R.drawable.ic_sound_bluetooth_holo_dark);
            } else if (canSpeaker && isSpeaker) {
                menuBuilder.findItem(R.id.speakerButton)
                        .setIcon(R.drawable.ic_speaker_active);
            } else {
                menuBuilder.findItem(R.id.speakerButton)
                        .setIcon(R.drawable.ic_speaker);
            }
        }

        // Hold is always visible; its check mark and icon follow the session's hold flag, which
        // counts as false when there is no session.
        boolean canHold = true;
        boolean isHold = callSession != null && callSession.isOnHold();

        menuBuilder.findItem(R.id.holdCallButton)
                .setVisible(canHold)
                .setChecked(isHold);

        menuBuilder.findItem(R.id.holdCallButton)
                .setIcon(isHold ? R.drawable.ic_hold_active : R.drawable.ic_hold);
    }

    public void setSpeakerPhone(boolean speakerOn) {
        MenuItem toggeable = menuBuilder.findItem(R.id.speakerButton);
        // Acts only when the item's check mark disagrees with the wanted state, for example
        // unchecked with speakerOn true, and then goes through the same path as a tap so the
        // listener and icon update together.
        if (toggeable != null && ((toggeable.isChecked() && !speakerOn) || (!toggeable.isChecked() && speakerOn))) {
            onMenuItemSelected(menuBuilder, toggeable);
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        int itemId = item.getItemId();
        // Checkable items are toggled first, so isChecked below is the new state the action codes
        // are chosen from.
        if (item.isCheckable()) {
            item.setChecked(!item.isChecked());
        }
        boolean isChecked = item.isChecked();
        if (itemId == R.id.keyPadButton) {
            notifyTrigger(18);
        } else if (itemId == R.id.speakerButton) {
            // Newer platforms open the routing popup instead of toggling; the popup's listener
            // reports the chosen route.
            if (DeviceInfo.isHoneycombOrLater()) {
                // dialog with options
                showAudioRoutingMenu(findViewById(R.id.speakerButton));
            } else {
                // toggle between speaker ON/OFF
                notifyTrigger(isChecked ? 8 : 9);
                // On older platforms the toggled check mark picks code 8 or 9 and the matching
                // icon.
                item.setIcon(isChecked ? R.drawable.ic_speaker_active : R.drawable.ic_speaker);
            }

        } else if (itemId == R.id.muteButton) {
            // Mute sends 4 when it is now checked and 5 when it is not.
            notifyTrigger(isChecked ? 4 : 5);
            item.setIcon(isChecked ? R.drawable.ic_mute_active : R.drawable.ic_mute);
        } else if (itemId == R.id.holdCallButton) {
            // Hold sends 11 whatever the new check state; only the icon follows it.
            notifyTrigger(11);
            item.setIcon(isChecked ? R.drawable.ic_hold_active : R.drawable.ic_hold);
        } else {
            // Items not handled here return false.
            return false;
        }

        return true;
    }

    @Override
    public void onMenuModeChange(MenuBuilder menuBuilder) {
    }


    /**
     * The PopupMenu branch runs only when DeviceInfo.isHoneycombOrLater() is true. Otherwise a
     * dialog offers the same three routes.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showAudioRoutingMenu(View anchor) {
        Context parent = context;
        if (DeviceInfo.isHoneycombOrLater()) {
            // Build new style popup menu
            PopupMenu popupMenu = new PopupMenu(parent, anchor);
            //Inflating the Popup using xml file
            popupMenu.getMenuInflater()
                    .inflate(R.menu.audio_routing_menu, popupMenu.getMenu());
            //registering popup with OnMenuItemClickListener
            popupMenu.setOnMenuItemClickListener(new AudioRoutingItemListener(this));
            popupMenu.show();
        } else {
            // Build old style dialog
            AlertDialog alert = new AlertDialog.Builder(parent).create();
            alert.setMessage(parent.getString(R.string.prompt_audio_routing));

            // Speaker, Bluetooth and phone routes sit on the negative, positive and neutral
            // buttons; cancelling closes the dialog with no route chosen.
            alert.setButton(AlertDialog.BUTTON_NEGATIVE,
                    parent.getString(R.string.menu_speaker),
                    new SpeakerRouteListener(this));

            alert.setButton(AlertDialog.BUTTON_POSITIVE,
                    parent.getString(R.string.menu_bluetooth),
                    new BluetoothRouteListener(this));

            alert.setButton(AlertDialog.BUTTON_NEUTRAL,
                    parent.getString(R.string.menu_phone),
                    new PhoneRouteListener(this));
            alert.setCancelable(true);
            alert.show();

        }
    }


}
