/*
 * Wraps a group members query and builds each member's display label. As in the groups wrapper,
 * indexes are looked up only when a cursor is passed, and otherwise stay -1.
 */
package com.belrorix.voxox.internal.database.cursors;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.text.TextUtils;

import com.belrorix.voxox.utils.CursorMapper;

/**
 * Wrapper class for access group members info cursor.
 *
 */
public class GroupMemberCursor extends CursorWrapper {

    private int idIndex = -1;
    private int groupIdIndex = -1;
    private int nameIndex = -1;
    private int userIdIndex = -1;
    private int isAdminIndex = -1;

    private int nicknameIndex = -1;

    private int displayNameIndex = -1;


    public GroupMemberCursor(Cursor cursor) {
        super(cursor);

        // Skipped for a null cursor, because getColumnIndex would delegate to it.
        if (cursor != null)
            initColumnIndexes();
    }

    private void initColumnIndexes() {
        idIndex = getColumnIndex("_id");
        groupIdIndex = getColumnIndex("group_id");
        nameIndex = getColumnIndex("name");
        userIdIndex = getColumnIndex("user_id");
        isAdminIndex = getColumnIndex("is_admin");

        nicknameIndex = getColumnIndex("nickname");

        displayNameIndex = getColumnIndex("display_name");
    }

    public int getUserId() {
        return (userIdIndex > -1) ? getInt(userIdIndex) : 0;
    }


    /**
     * A non-empty display_name is formatted through CursorMapper. Otherwise the nickname is
     * returned unformatted, which is empty when its column is missing. For example, display_name
     * "" with nickname "sam" gives "sam".
     */
    public String getDisplayName(Context context) {
        String name = TextUtils.isEmpty(getDisplayNameValue()) ?
                getNicknameValue() : CursorMapper.formatName(context, getDisplayNameValue());
        return name;
    }

    private String getDisplayNameValue() {
        return (displayNameIndex > -1) ? getString(displayNameIndex) : "";
    }

    private String getNicknameValue() {
        return (nicknameIndex > -1) ? getString(nicknameIndex) : "";
    }
}
