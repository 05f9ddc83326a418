// Stand-in for the SIP library's account profile and its content URIs (served by com.cydatec.service.SipProvider).
package com.cydatec.api;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

public class SipProfile {

    public static final String AUTHORITY = "com.cydatec.db";

    /** Accounts with their registration state: insert a profile here, query id, acc_id, reg_uri, priority... */
    public static final Uri ACCOUNT_STATUS_URI = Uri.parse("content://" + AUTHORITY + "/accounts_status");
    /** Observed (with descendants) for registration changes. */
    public static final Uri c = ACCOUNT_STATUS_URI;
    /** Base of one account's state row: withAppendedId(d, accountId). */
    public static final Uri d = ACCOUNT_STATUS_URI;

    public int transport;
    public String displayName;
    public String accountUri;
    public String registrationUri;
    public String realm;
    public String username;
    public String data;
    public String[] proxies;
    public boolean allowSdpNatRewrite;
    public int iceConfigUse;
    public int iceConfigEnabled;
    public int turnConfigUse;
    public int turnConfigEnabled;
    public String turnUsername;
    public String turnServer;
    public String turnPassword;

    public SipProfile() {
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("active", 1);
        values.put("priority", 100);
        values.put("transport", transport);
        values.put("display_name", displayName);
        values.put("acc_id", accountUri);
        values.put("reg_uri", registrationUri);
        values.put("realm", realm);
        values.put("username", username);
        values.put("data", data);
        values.put("proxy", proxies == null ? null : TextUtils.join("|", proxies));
        values.put("allow_sdp_nat_rewrite", allowSdpNatRewrite ? 1 : 0);
        values.put("ice_cfg_use", iceConfigUse);
        values.put("ice_cfg_enable", iceConfigEnabled);
        values.put("turn_cfg_use", turnConfigUse);
        values.put("turn_cfg_enable", turnConfigEnabled);
        values.put("turn_cfg_user", turnUsername);
        values.put("turn_cfg_server", turnServer);
        values.put("turn_cfg_pwd", turnPassword);
        return values;
    }
}
