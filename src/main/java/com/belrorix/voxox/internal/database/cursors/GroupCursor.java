/*
 * Wraps a groups query. Column indexes are looked up in the constructor, and only when the wrapped
 * cursor is non-null. With a null cursor every index stays -1 and each getter returns its default
 * without touching the cursor.
 */
package com.belrorix.voxox.internal.database.cursors;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.belrorix.voxox.internal.datatypes.GroupInfo;

/**
 * Wrapper class to access the groups data query result.
 *
 */
public class GroupCursor extends CursorWrapper {

    /**
     * -1 matches what getColumnIndex returns for a missing column, so "not looked up" and "not
     * present" are handled the same way.
     */
    private int idIndex = -1;
    private int groupIdIndex = -1;
    private int nameIndex = -1;
    private int statusIndex = -1;
    private int inviteTypeIndex = -1;
    private int announceMembersIndex = -1;
    private int confirmationCodeIndex = -1;
    private int avatarIndex = -1;
    private int memberCountIndex = -1;
    private int adminUserIdIndex = -1;


    public GroupCursor(Cursor cursor) {
        super(cursor);

        // getColumnIndex delegates to the wrapped cursor, so the lookup is only done when one
        // exists.
        if (cursor != null)
            initColumnIndexes();
    }

    private void initColumnIndexes() {
        idIndex = getColumnIndex("_id");
        groupIdIndex = getColumnIndex("group_id");
        nameIndex = getColumnIndex("name");
        statusIndex = getColumnIndex("status");
        inviteTypeIndex = getColumnIndex("invite_type");
        announceMembersIndex = getColumnIndex("announce_members");
        confirmationCodeIndex = getColumnIndex("confirmation_code");
        avatarIndex = getColumnIndex("avatar");
        memberCountIndex = getColumnIndex("member_count");
        adminUserIdIndex = getColumnIndex("admin_userid");
    }

    public int getId() {
        return (idIndex > -1) ? getInt(idIndex) : 0;
    }

    public String getGroupId() {
        return (groupIdIndex > -1) ? getString(groupIdIndex) : "";
    }

    public String getName() {
        return (nameIndex > -1) ? getString(nameIndex) : "";
    }

    public GroupInfo.GroupStatus getGroupStatus() {
        // The stored status is used directly as an index into GroupStatus.values(). A missing
        // column gives 1, the second constant. A value outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        return GroupInfo.GroupStatus.values()[getStatusValue()];
    }

    public int getInviteType() {
        return (inviteTypeIndex > -1) ? getInt(inviteTypeIndex) : 0;
    }

    public boolean isAnnounceMembers() {
        // Any non-zero stored value counts as true, including negative ones.
        return getAnnounceMembersValue() != 0;
    }

    public String getConfirmationCode() {
        return (confirmationCodeIndex > -1) ? getString(confirmationCodeIndex) : "";
    }

    public String getAvatar() {
        return (avatarIndex > -1) ? getString(avatarIndex) : "";
    }

    public int getAdminUserId() {
        return (adminUserIdIndex > -1) ? getInt(adminUserIdIndex) : 0;
    }

    private int getAnnounceMembersValue() {
        return (announceMembersIndex > -1) ? getInt(announceMembersIndex) : 0;
    }

    private int getStatusValue() {
        return (statusIndex > -1) ? getInt(statusIndex) : 1;
    }
}
