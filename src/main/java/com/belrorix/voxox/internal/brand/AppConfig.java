/*
 * Holds brand settings behind one type. Subclasses must supply the notification icons, invite and
 * support-email strings, main logo, app name and package name. This base gives defaults for the
 * in-network tag icons, help and SMS-code URL resources, credit prefix and three flags, any of
 * which a subclass may override. BrandManager creates and caches one subclass.
 */
package com.belrorix.voxox.internal.brand;

import android.content.Context;

import com.belrorix.voxox.R;

public abstract class AppConfig {

    public enum BrandType {
        VOXOX,
        TELEFICIENT,
        TELERELIANCE,
        ELCA,
        OOREDOO,
        ILIRIA
    }

    /**
     * isPrivate true picks the single-message text and false the multi-message text; both are
     * formatted with the app name that the subclass returns.
     */
    public String getNotificationText(Context context, boolean isPrivate) {
        return context.getString(isPrivate ? R.string.notify_new_message : R.string.notify_multi_new_messages,
                getAppName(context));
    }

    public int getContactListIcon() {
        return R.drawable.ic_in_network_tag_contact_list;
    }

    public int getCallCardIcon() {
        return R.drawable.ic_in_network_tag_call_card;
    }

    public int getContactDetailsIcon() {
        return R.drawable.ic_in_network_tag_contact_details;
    }

    public int getHelpUrlRes() {
        return R.string.info_support_help_url;
    }

    public int getSmsCodeUrlRes() {
        return R.string.info_support_sms_code_url;
    }

    public String getCreditPrefix() {
        return "credit_";
    }

    /**
     * Whether the More tab sells credit in the app.
     */
    public boolean isBillingEnabled() {
        return true;
    }

    public boolean isEnabledByDefault() {
        return true;
    }

    public boolean hasExtraBranding() {
        return false;
    }

    public abstract int getNotificationAreaIcon();

    public abstract int getNotificationDrawerIcon();

    public abstract int getInviteMessageRes();

    public abstract int getMainLogoIcon();

    public abstract int getSupportEmailRes();

    public abstract String getAppName(Context context);

    public abstract String getPackageName();
}
