/*
 * Fills in the abstract AppConfig settings with the unbranded drawables and strings: notification
 * icons, invite message, main logo, support email, app name and package name. BrandManager also
 * returns this config for any Brand.brand value that none of its other checks matches.
 */
package com.belrorix.voxox.internal.brand;

import android.content.Context;

import com.belrorix.voxox.R;

public class VoxoxConfig extends AppConfig {

    @Override
    public int getNotificationAreaIcon() {
        return R.drawable.message_notification_area;
    }

    @Override
    public int getNotificationDrawerIcon() {
        return R.drawable.message_notification_drawer;
    }

    @Override
    public int getInviteMessageRes() {
        return R.string.invite_to_voxox_message;
    }

    @Override
    public int getMainLogoIcon() {
        return R.drawable.main_logo;
    }

    @Override
    public int getSupportEmailRes() {
        return R.string.info_support_email;
    }

    @Override
    public String getAppName(Context context) {
        return context.getString(R.string.app_name_voxox);
    }

    @Override
    public String getPackageName() {
        return "com.belrorix.voxox.android";
    }

    /**
     * This is the only shown config that returns true from hasExtraBranding; the base returns
     * false.
     */
    @Override
    public boolean hasExtraBranding() {
        return true;
    }
}
