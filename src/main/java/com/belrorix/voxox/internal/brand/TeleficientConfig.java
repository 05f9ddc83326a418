/*
 * Fills in only the abstract AppConfig settings for one brand: its notification area and drawer
 * icons, invite message, main logo, support email, app name and package name. Every other setting,
 * including the tag icons, URLs, flags and credit prefix, comes from the AppConfig defaults.
 * BrandManager returns this class when Brand.brand matches its BrandType.
 */
package com.belrorix.voxox.internal.brand;

import android.content.Context;

import com.belrorix.voxox.R;

public class TeleficientConfig extends AppConfig {

    @Override
    public int getNotificationAreaIcon() {
        return R.drawable.message_notification_area_teleficient_branded;
    }

    @Override
    public int getNotificationDrawerIcon() {
        return R.drawable.message_notification_drawer_teleficient_branded;
    }

    @Override
    public int getInviteMessageRes() {
        return R.string.invite_to_teleficient_message;
    }

    @Override
    public int getMainLogoIcon() {
        return R.drawable.main_logo_teleficient_branded;
    }

    @Override
    public int getSupportEmailRes() {
        return R.string.info_support_email_teleficient_branded;
    }

    @Override
    public String getAppName(Context context) {
        return context.getString(R.string.app_name_teleficient);
    }

    @Override
    public String getPackageName() {
        return "com.teleficientcomm.teleficient.android";
    }
}
