// Stand-in for the SIP library's caller-id lookup: a phone number's name in the phone book.
package com.cydatec.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

public final class CallerIdLookup {

    private CallerIdLookup() {
    }

    /** The contact's name for the number, or the number itself when no contact has it. */
    public static String getDisplayName(String number, ContentResolver resolver) {
        if (TextUtils.isEmpty(number)) {
            return number;
        }
        Cursor c = null;
        try {
            c = resolver.query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                    new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);
            if (c != null && c.moveToFirst() && !TextUtils.isEmpty(c.getString(0))) {
                return c.getString(0);
            }
        } catch (RuntimeException e) {
            // No contacts provider, or no permission to read it.
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return number;
    }
}
