/*
 * Reads rows of a phone number query, including the number's XMPP presence, status and group
 * columns. Indexes are looked up once, after the wrapped cursor is set. Missing string columns
 * read as "" and missing int columns read as 0 or -1.
 */
package com.belrorix.voxox.internal.database.cursors;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.belrorix.voxox.internal.datatypes.Contact;

public class PhoneNumberCursor extends CursorWrapper {

    /**
     * Each index is -1 when the query did not select that column.
     */
    private final int androidIdIndex = getColumnIndex("android_id");
    private final int displayNumberIndex = getColumnIndex("display_number");
    private final int nameIndex = getColumnIndex("name");
    private final int isVoxoxIndex = getColumnIndex("is_voxox");
    private final int cmGroupIndex = getColumnIndex("cm_group");
    private final int voxoxUserIdIndex = getColumnIndex("voxox_userid");
    private final int numberIndex = getColumnIndex("number");
    private final int xmppJidIndex = getColumnIndex("xmpp_jid");
    private final int xmppPresenceIndex = getColumnIndex("xmpp_presence");
    private final int xmppStatusIndex = getColumnIndex("xmpp_status");
    private final int xmppGroupIndex = getColumnIndex("xmpp_group");

    public PhoneNumberCursor(Cursor cursor) {
        super(cursor);
    }

    public int getAndroidId() {
        return (androidIdIndex > -1) ? getInt(androidIdIndex) : 0;
    }

    public String getDisplayNumber() {
        return (displayNumberIndex > -1) ? getString(displayNumberIndex) : "";
    }

    public String getName() {
        return (nameIndex > -1) ? getString(nameIndex) : "";
    }

    public int getCmGroup() {
        // Defaults to -1 rather than 0 when the column is missing.
        return (cmGroupIndex > -1) ? getInt(cmGroupIndex) : -1;
    }

    public int getVoxoxUserId() {
        // Defaults to -1 when the column is missing, so a stored 0 stays distinguishable.
        return (voxoxUserIdIndex > -1) ? getInt(voxoxUserIdIndex) : -1;
    }

    public String getNumber() {
        return (numberIndex > -1) ? getString(numberIndex) : "";
    }

    public String getXmppJid() {
        return (xmppJidIndex > -1) ? getString(xmppJidIndex) : "";
    }

    public String getXmppPresence() {
        return (xmppPresenceIndex > -1) ? getString(xmppPresenceIndex) : "";
    }

    public int getXmppStatus() {
        return (xmppStatusIndex > -1) ? getInt(xmppStatusIndex) : 0;
    }

    public String getXmppGroup() {
        return (xmppGroupIndex > -1) ? getString(xmppGroupIndex) : "";
    }

    public boolean isVoxox() {
        // Any positive is_voxox value counts. isMobileRegistrationNumber instead matches one exact
        // enum ordinal in the same column.
        return getVoxoxFlag() > 0;
    }

    public boolean isMobileRegistrationNumber() {
        // Compares with the ordinal of NumberKind.MOBILE_REGISTRATION_NUMBER, so the meaning of
        // stored values follows that enum's order.
        return isVoxoxIndex > -1 && getInt(isVoxoxIndex) == Contact.NumberKind.MOBILE_REGISTRATION_NUMBER.ordinal();
    }

    private int getVoxoxFlag() {
        // Returns 0 when the column is missing, so isVoxox is then false.
        return (isVoxoxIndex > -1) ? getInt(isVoxoxIndex) : 0;
    }
}
