/*
 * Fills in the abstract AppConfig settings for one brand: its notification area and drawer icons,
 * invite message, main logo, support email, app name and package name. Tag icons, URLs, billing
 * and credit prefix come from AppConfig. BrandManager returns this class when Brand.brand matches
 * its BrandType.
 */
package com.belrorix.voxox.internal.brand;

import android.content.Context;

import com.belrorix.voxox.R;

public class IliriaConfig extends AppConfig {

    @Override
    public int getNotificationAreaIcon() {
        return R.drawable.message_notification_area_iliria_branded;
    }

    @Override
    public int getNotificationDrawerIcon() {
        return R.drawable.message_notification_drawer_iliria_branded;
    }

    @Override
    public int getInviteMessageRes() {
        return R.string.invite_to_iliria_message;
    }

    @Override
    public int getMainLogoIcon() {
        return R.drawable.main_logo_iliria_branded;
    }

    @Override
    public int getSupportEmailRes() {
        return R.string.info_support_email_iliria_branded;
    }

    @Override
    public String getAppName(Context context) {
        return context.getString(R.string.app_name_iliria);
    }

    @Override
    public String getPackageName() {
        return "com.iliriacomm.iliria.android";
    }

    /**
     * This is the only shown config that returns false from isEnabledByDefault; all others keep
     * the base true.
     */
    @Override
    public boolean isEnabledByDefault() {
        return false;
    }
}
