// Stand-in for the SIP library's caller info: the phone-book entry behind a SIP URI's user part.
package com.cydatec.models;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CallerInfo {

    private static final Pattern SIP_USER = Pattern.compile(
            "^(?:\"?[^<\"]*\"?\\s*)?<?sips?:([^@>]+)@.*$", Pattern.CASE_INSENSITIVE);

    public String name;
    public String numberLabel;
    public int numberType;

    /** Null when the URI has no user part; fields stay empty when no contact has the number. */
    public static CallerInfo fromSipUri(Context context, String sipUri) {
        if (sipUri == null) {
            return null;
        }
        Matcher m = SIP_USER.matcher(sipUri.trim());
        String number = m.matches() ? Uri.decode(m.group(1)) : null;
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        CallerInfo info = new CallerInfo();
        Cursor c = null;
        try {
            c = context.getContentResolver().query(
                    Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                    new String[] { PhoneLookup.DISPLAY_NAME, PhoneLookup.TYPE, PhoneLookup.LABEL },
                    null, null, null);
            if (c != null && c.moveToFirst()) {
                info.name = c.getString(0);
                info.numberType = c.getInt(1);
                info.numberLabel = c.getString(2);
            }
        } catch (RuntimeException e) {
            // No contacts provider, or no permission to read it: the caller stays unnamed.
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return info;
    }
}
