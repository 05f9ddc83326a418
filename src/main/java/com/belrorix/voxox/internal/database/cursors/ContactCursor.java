/*
 * Wraps a contact query cursor and reads each column through an index looked up once, when the
 * wrapper is built. A column missing from the query gets index -1, and its getter then returns a
 * fixed default (0, empty string, false, or type 1) without reading. The two list methods walk
 * every row from the first and then move back to the row the caller was on, so they can be called
 * while the caller is iterating.
 */
package com.belrorix.voxox.internal.database.cursors;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.telephony.PhoneNumberUtils;

import com.belrorix.voxox.internal.datatypes.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactCursor extends CursorWrapper {

    /**
     * These initializers run after super(cursor) has returned, so the wrapped cursor is already
     * set when getColumnIndex is called.
     */
    private final int idIndex = getColumnIndex("_id");
    private final int androidIdIndex = getColumnIndex("android_id");
    private final int cmGroupIndex = getColumnIndex("cm_group");
    private final int displayNumberIndex = getColumnIndex("display_number");
    private final int voxoxUserIdIndex = getColumnIndex("voxox_userid");
    private final int labelIndex = getColumnIndex("label");
    private final int isVoxoxIndex = getColumnIndex("is_voxox");
    private final int isFavoriteIndex = getColumnIndex("is_favorite");
    private final int typeIndex = getColumnIndex("type");

    private final int numberIndex = getColumnIndex("number");
    private final int nameIndex = getColumnIndex("name");
    private final int groupIdIndex = getColumnIndex("group_id");

    public ContactCursor(Cursor cursor) {
        super(cursor);
    }

    public int getId () {
        return (idIndex > -1) ? getInt(idIndex) : 0;
    }

    public int getCmGroup() {
        return (cmGroupIndex > -1) ? getInt(cmGroupIndex) : 0;
    }

    public String getDisplayNumber() {
        return (displayNumberIndex > -1) ? getString(displayNumberIndex) : "";
    }

    public String getLabel() {
        return (labelIndex > -1) ? getString(labelIndex) : "";
    }

    public boolean isVoxox() {
        // True only when the column exists and its value equals the ordinal of
        // NumberKind.DID_NUMBER, so the stored codes depend on the order of that enum's constants.
        return isVoxoxIndex > -1 && getInt(isVoxoxIndex) == Contact.NumberKind.DID_NUMBER.ordinal();
    }

    public boolean isFavorite() {
        return isFavoriteIndex > -1 && getInt(isFavoriteIndex) > 0;
    }

    /**
     * Formats the display number of every row, in cursor order. On an empty cursor moveToFirst
     * fails and an empty list is returned. The original position is restored even when it was -1
     * (before the first row).
     */
    public List<String> getFormattedNumbers() {
        int initPosition = getPosition();
        List<String> result = new ArrayList<String>();
        if (moveToFirst()) {
            while (!isAfterLast()) {
                result.add(PhoneNumberUtils.formatNumber(getDisplayNumber()));
                moveToNext();
            }
        }
        moveToPosition(initPosition);
        return result;
    }

    /**
     * Same walk as getFormattedNumbers, but keeps only the rows for which isVoxox is true. The
     * position is restored the same way.
     */
    public List<String> getFormattedVoxoxNumbers() {
        int initPosition = getPosition();
        List<String> result = new ArrayList<String>();
        if (moveToFirst()) {
            while (!isAfterLast()) {
                if (isVoxox()) {
                    result.add(PhoneNumberUtils.formatNumber(getDisplayNumber()));
                }
                moveToNext();
            }
        }
        moveToPosition(initPosition);
        return result;
    }

    public boolean isRegularType() {
        return !isSpecialType();
    }

    public boolean isSpecialType() {
        // Only a stored type of exactly 2 counts. A missing type column reads as 1, so such rows
        // are regular.
        return getTypeValue() == 2;
    }

    private int getTypeValue() {
        return (typeIndex > -1) ? getInt(typeIndex) : 1;
    }

    public String getNumber() {
        return (numberIndex > -1) ? getString(numberIndex) : "";
    }

    public String getName() {
        return (nameIndex > -1) ? getString(nameIndex) : "";
    }

    public String getMessageGroupId() {
        return (groupIdIndex > -1) ? getString(groupIdIndex) : "";
    }
}
