package com.belrorix.voxox.internal.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.utils.AlertUtils;

/*package*/final class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Created on the first getInstance() call and reused afterwards; the constructor is private,
     * so this is the only way to obtain a helper.
     */
    private static DatabaseHelper instance;
    /**
     * While true, every accessor below returns null or -1 without touching the database; close()
     * sets it until reopen(), and importContacts() sets it for the duration of a reimport.
     */
    private static boolean closed = false;

    private DatabaseHelper(Context context) {
        // The version is DatabaseUpgrader.latestVersion, so appending a SchemaVersion constant
        // raises the on-disk version and triggers onUpgrade.
        super(context, "voxox_db", null, DatabaseUpgrader.latestVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh install gets the latest schema directly and never runs upgrade steps, so the
        // SqlSchema create statements must match what upgrading produces.
        db.execSQL(SqlSchema.INSTANCE.createPhoneNumberTable);
        db.execSQL(SqlSchema.INSTANCE.createMessageTable);
        db.execSQL(SqlSchema.INSTANCE.createRecentCallTable);
        db.execSQL(SqlSchema.INSTANCE.createTranslationTable);
        db.execSQL(SqlSchema.INSTANCE.createGroupMessageGroupTable);
        db.execSQL(SqlSchema.INSTANCE.createGroupMessageMemberTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        new DatabaseUpgrader().upgrade(db, oldVersion, newVersion);
    }

    @Override
    public void close() {
        // Set before closing so the accessors stop opening the database again; reopen() and
        // importContacts() clear it.
        closed = true;
        super.close();
    }

    /**
     * Lets the accessors open the database again after close(), e.g. once a reset has deleted it.
     */
    void reopen() {
        closed = false;
    }

    /**
     * Returns the shared helper, creating it on first use.
     *
     * @return The shared instance of the database helper
     */
    static DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper(VoxoxApp.getContext());
        }
        return instance;
    }

    /*package*/Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        // Returns null once closed, so callers must check for null before using the cursor.
        if (!closed) {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            return cursor;
        } else return null;
    }

    /*package*/Cursor rawQuery2(String sql, String[] selectionArgs) {
        if (!closed) {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            return cursor;
        } else return null;
    }

    /*package*/int queryForLong(String sql, String[] selectionArgs) {
        if (!closed) {
            SQLiteDatabase db = this.getReadableDatabase();
            // The long result is cast to int, so values beyond int range wrap; -1 means the helper
            // is closed.
            return (int) DatabaseUtils.longForQuery(db, sql, selectionArgs);
        } else return -1;
    }

    /*package*/synchronized int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        if (!closed) {
            SQLiteDatabase db = this.getWritableDatabase();
            int numrows = db.update(table, values, whereClause, whereArgs);
            return numrows;
        } else return -1;
    }

    /*package*/synchronized long insert(String table, ContentValues contentvalues) {
        if (!closed) {
            SQLiteDatabase db = this.getWritableDatabase();
            // SQLiteDatabase.insert also returns -1 on failure, the same value returned when
            // closed.
            long id = db.insert(table, null, contentvalues);
            return id;
        } else return -1L;
    }

    /*package*/synchronized int delete(String table, String whereClause, String[] whereArgs) {
        if (!closed) {
            SQLiteDatabase db = this.getWritableDatabase();
            int result = db.delete(table, whereClause, whereArgs);
            return result;
        } else return -1;
    }

    /**
     * Rebuilds phone_number entirely from the given Phone-data cursor and then groups rows that
     * share a number.
     */
    void importContacts(Cursor androidContacts) {
        SQLiteDatabase db = getWritableDatabase();

        closed = true;

        try {
            db.beginTransaction();

            // Every existing row goes, including columns the import never fills, such as xmpp_* and
            // is_favorite.
            db.delete("phone_number", null/*clear and reimport all numbers*/, null);

            int idxId = androidContacts.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
            int idxName = androidContacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            int idxNumber = androidContacts.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1);
            int idxType = androidContacts.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);

            // On an empty cursor the table stays empty, no groups are assigned, and the
            // transaction is still marked successful.
            if (androidContacts != null && androidContacts.moveToFirst()) {
                Context context = VoxoxApp.getContext();

                // OR IGNORE overrides the table's ON CONFLICT REPLACE, so a repeated (contact id,
                // number) pair keeps the first row.
                SQLiteStatement statement = db.compileStatement("INSERT OR IGNORE INTO phone_number (android_id, cm_group, name, number, display_number, label) VALUES(?, ?, ?, ?, ?, ?)");
                while (!androidContacts.isAfterLast()) {
                    long id = androidContacts.getLong(idxId);
                    String number = androidContacts.getString(idxNumber);
                    int type = androidContacts.getInt(idxType);
                    String name = androidContacts.getString(idxName);

                    // skip rows without a number or a name
                    if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(name)) {
                        try {
                            statement.bindLong(1, id);
                            // cm_group starts as the contact id, so each contact is its own group
                            // until assignGroupIds overrides it.
                            statement.bindLong(2, id);
                            statement.bindString(3, name);
                            // number holds the normalized form used for uniqueness and grouping;
                            // display_number keeps the text as entered.
                            statement.bindString(4, AlertUtils.normalizeNumber(number));
                            statement.bindString(5, number);
                            statement.bindString(6, (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(),
                                    type, ""));
                            statement.executeInsert();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    androidContacts.moveToNext();
                }
                statement.close();

                // Runs inside the same transaction so it sees the rows just inserted.
                assignGroupIds(db);
            }
            db.setTransactionSuccessful();
        } finally {
            closed = false;
            db.endTransaction();
        }
    }

    /**
     * Gives every normalized number held by more than one row a fresh shared cm_group; for
     * example, if contacts 12 and 40 share a number and the highest cm_group is 40, both rows get
     * 41.
     */
    private void assignGroupIds(SQLiteDatabase db) {
        String sql = "SELECT number, count(*) as count1 FROM phone_number pn GROUP BY number HAVING count(*) > 1 ";

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null && cursor.moveToFirst()) {
            int idxNumber = cursor.getColumnIndex("number");
            SQLiteStatement statement = db.compileStatement("UPDATE phone_number SET cm_group = ? WHERE number = ? ");
            while (!cursor.isAfterLast()) {
                // Queried again for each number after the previous update, so each shared number
                // gets a distinct id above all existing ones.
                int groupId = nextGroupId();
                String number = cursor.getString(idxNumber);
                try {
                    statement.bindLong(1, groupId);
                    statement.bindString(2, number);
                    statement.execute();
                } catch (SQLException e) {
                    // numbers that fail to update are skipped
                }

                cursor.moveToNext();
            }
            statement.close();
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Queries the database for the maximum cm_group ID and returns the next
     * unused ID. This method assures the uniqueness of the returned ID only, if
     * no other process is using this method.
     *
     * @return An unused cm_group ID, or -1 if the query returned no row.
     */
    int nextGroupId() {
        int groupId = -1;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT MAX(cm_group) FROM phone_number", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // MAX over an empty table is NULL, which is read as 0, so the first id is 1.
                groupId = cursor.getInt(0) + 1;
            }
            cursor.close();
        }

        return groupId;
    }

    /**
     * Replaces every apostrophe/single-quote character in the given string with
     * two adjacent apostrophes. (SQLite uses the combination of two subsequent
     * single quote marks to insert an apostrophe into a string.)
     *
     * @param s A string to escape apostrophes in. Can be null.
     * @return The escaped string or null, if the given string was null.
     */
    public static String escapeSql(String s) {
        // Only doubles quotes; the result must still be placed inside single quotes, e.g. O'Brien
        // becomes 'O''Brien'.
        return s == null ? null : s.replace("'", "''");
    }
}
