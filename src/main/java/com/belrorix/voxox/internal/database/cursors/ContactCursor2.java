package com.belrorix.voxox.internal.database.cursors;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.utils.CursorMapper;

/**
 * Wrapper for the contact list rows: phone numbers (type 1) and MUC groups (type 2), as built by
 * DatabaseManager.searchContacts, searchAll and getContactsNotInGroup. A row without a type
 * column counts as a number.
 */
public class ContactCursor2 extends CursorWrapper {

    private final int typeIndex = getColumnIndex("type");
    private final int androidIdIndex = getColumnIndex("android_id");
    private final int cmGroupIndex = getColumnIndex("cm_group");
    private final int groupIdIndex = getColumnIndex("group_id");
    private final int nameIndex = getColumnIndex("name");
    private final int displayNameIndex = getColumnIndex("display_name");
    private final int numberIndex = getColumnIndex("number");
    private final int labelIndex = getColumnIndex("label");
    private final int isVoxoxIndex = getColumnIndex("is_voxox");
    private final int voxoxUserIdIndex = getColumnIndex("voxox_userid");
    private final int voxoxCountIndex = getColumnIndex("voxox_count");
    private final int xmppStatusIndex = getColumnIndex("xmpp_status");
    private final int xmppPresenceIndex = getColumnIndex("xmpp_presence");

    /**
     * Photo of the last Android contact looked up, so getPhotoId and getPhotoUri share one query.
     */
    private int photoAndroidId = -1;
    private int photoId = 0;
    private String photoUri = null;

    public ContactCursor2(Cursor cursor) {
        super(cursor);
    }

    public boolean isGroup() {
        return typeIndex > -1 && getInt(typeIndex) == 2;
    }

    public boolean isContact() {
        return !isGroup();
    }

    /**
     * The MUC group id of a group row; null on number rows.
     */
    public String getGroupId() {
        return (groupIdIndex > -1) ? getString(groupIdIndex) : "";
    }

    public int getCommonGroup() {
        return (cmGroupIndex > -1) ? getInt(cmGroupIndex) : 0;
    }

    public int getAndroidId() {
        return (androidIdIndex > -1) ? getInt(androidIdIndex) : 0;
    }

    public int getVoxoxId() {
        return (voxoxUserIdIndex > -1) ? getInt(voxoxUserIdIndex) : -1;
    }

    public String getName() {
        return (nameIndex > -1) ? getString(nameIndex) : "";
    }

    /**
     * The joined names of the contact group where the query gives them, else the row's name.
     */
    public String getDisplayName(Context context) {
        String displayName = (displayNameIndex > -1) ? getString(displayNameIndex) : null;
        return TextUtils.isEmpty(displayName) ? getName() : CursorMapper.formatName(context, displayName);
    }

    /**
     * The column the rows are sorted by: display_name where the query has it, else name.
     */
    public int getSortColumnIndex() {
        return (displayNameIndex > -1) ? displayNameIndex : nameIndex;
    }

    public String getNumber() {
        return (numberIndex > -1) ? getString(numberIndex) : "";
    }

    public String getNumberLabel() {
        return (labelIndex > -1) ? getString(labelIndex) : "";
    }

    /**
     * True when this number belongs to the app (any positive is_voxox).
     */
    public boolean isAppNumber() {
        return isVoxoxIndex > -1 && getInt(isVoxoxIndex) > 0;
    }

    /**
     * True when any number of the contact belongs to the app.
     */
    public boolean isAppUser() {
        return voxoxCountIndex > -1 && getInt(voxoxCountIndex) > 0;
    }

    public int getPresence() {
        return (xmppStatusIndex > -1) ? getInt(xmppStatusIndex) : 0;
    }

    public String getStatusMessage() {
        return (xmppPresenceIndex > -1) ? getString(xmppPresenceIndex) : "";
    }

    // no row is checked on the cursor itself; ContactListAdapter keeps the selection
    public boolean isChecked() {
        return false;
    }

    public int getPhotoId() {
        loadPhoto();
        return photoId;
    }

    public String getPhotoUri() {
        loadPhoto();
        return photoUri;
    }

    /**
     * Reads PHOTO_ID and PHOTO_URI of the row's Android contact from the contacts provider.
     */
    private void loadPhoto() {
        int androidId = getAndroidId();
        if (androidId != photoAndroidId) {
            photoAndroidId = androidId;
            photoId = 0;
            photoUri = null;
            if (androidId > 0) {
                Cursor cursor = VoxoxApp.getContext().getContentResolver().query(
                        ContactsContract.Contacts.CONTENT_URI,
                        new String[] { ContactsContract.Contacts.PHOTO_ID, ContactsContract.Contacts.PHOTO_URI },
                        ContactsContract.Contacts._ID + " = ?", new String[] { String.valueOf(androidId) }, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            photoId = cursor.getInt(0);
                            photoUri = cursor.getString(1);
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
        }
    }
}
