/*
 * Fills in the abstract AppConfig settings for one brand: its notification area and drawer icons,
 * invite message, main logo, support email, app name and package name. Unlike the base, it swaps
 * in its own in-network tag icons. URLs, flags and credit prefix come from AppConfig. BrandManager
 * returns this class when Brand.brand matches its BrandType.
 */
package com.belrorix.voxox.internal.brand;

import android.content.Context;

import com.belrorix.voxox.R;

public class OoredooConfig extends AppConfig {

    @Override
    public int getNotificationAreaIcon() {
        return R.drawable.message_notification_area_ooredoo_branded;
    }

    @Override
    public int getNotificationDrawerIcon() {
        return R.drawable.message_notification_drawer_ooredoo_branded;
    }

    @Override
    public int getInviteMessageRes() {
        return R.string.invite_to_ooredoo_message;
    }

    @Override
    public int getMainLogoIcon() {
        return R.drawable.main_logo_ooredoo_branded;
    }

    @Override
    public int getSupportEmailRes() {
        return R.string.info_support_email_ooredoo_branded;
    }

    @Override
    public String getAppName(Context context) {
        return context.getString(R.string.app_name_ooredoo);
    }

    @Override
    public String getPackageName() {
        return "com.ooredoocomm.ooredoo.android";
    }

    /**
     * The contact list, call card and contact details tags all resolve to the same drawable for
     * this brand, where the base uses three different ones.
     */
    @Override
    public int getContactListIcon() {
        return R.drawable.ic_in_ooredoo_network;
    }

    @Override
    public int getCallCardIcon() {
        return R.drawable.ic_in_ooredoo_network;
    }

    @Override
    public int getContactDetailsIcon() {
        return R.drawable.ic_in_ooredoo_network;
    }
}
