// Stand-in for the SIP library's account registration state, read from a row of SipProfile.ACCOUNT_STATUS_URI.
package com.cydatec.api;

import android.database.Cursor;
import android.text.TextUtils;

public class SipProfileState {

    private final boolean active;
    private final int stackId;
    private final int addedStatus;
    private final String regUri;
    private final int statusCode;
    private final String statusText;
    private final int expires;

    public SipProfileState(Cursor c) {
        active = getInt(c, "active", 0) != 0;
        stackId = getInt(c, "stack_id", -1);
        addedStatus = getInt(c, "added_status", -1);
        regUri = getString(c, "reg_uri");
        statusCode = getInt(c, "status_code", -1);
        statusText = getString(c, "status_text");
        expires = getInt(c, "expires", 0);
    }

    private static int getInt(Cursor c, String column, int absent) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? absent : c.getInt(index);
    }

    private static String getString(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 ? null : c.getString(index);
    }

    /** Account active. */
    public boolean e() {
        return active;
    }

    /** Last registration status code (-1 while none). */
    public int f() {
        return statusCode;
    }

    /** Last registration status text. */
    public String g() {
        return statusText;
    }

    /** Id of the account in the running stack, -1 when it is not in it. */
    public int h() {
        return stackId;
    }

    /** Seconds the registration lasts, 0 when not registered. */
    public int i() {
        return expires;
    }

    /** Registration URI; empty for an account that needs no registration. */
    public String k() {
        return regUri;
    }

    /** The stack has tried to add the account (added or refused). */
    public boolean l() {
        return addedStatus != -1;
    }

    /** Calls can be placed from this account. */
    public boolean m() {
        return active && stackId >= 0
                && (TextUtils.isEmpty(regUri) || (statusCode == 200 && expires > 0));
    }
}
