/*
 * Brings an existing database up to the schema that onCreate builds for new installs.
 * DatabaseHelper passes latestVersion to SQLiteOpenHelper, whose onUpgrade hands the stored
 * version to upgrade(). upgrade() maps that version to a SchemaVersion and runs every step still
 * missing for it, always ending with the color columns. Column additions go through
 * addColumnIfMissing, which probes the table with a SELECT, so a step whose column a recreated
 * table already declares does nothing.
 */
package com.belrorix.voxox.internal.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.belrorix.voxox.internal.SessionManager2;
import com.belrorix.voxox.internal.SyncManager;

public class DatabaseUpgrader {
    /**
     * Known schema versions, in the order in which they were applied. The ordinal of each value is its database version.
     */
    private enum SchemaVersion {
        /**
         * Values may only be appended, never reordered or removed, because each ordinal is the
         * stored database version.
         */
        PRE_RELEASE_0,
        PRE_RELEASE_1,
        BASE,
        UNUSED_3,
        ADD_TRANSLATION,
        UPDATE_PN_SCHEMA_ADD_GM,
        GM_SUPPORT,
        GM_COLOR_SUPPORT, // Color in group messaging. Added color columns to group_message_group and group_message_member tables
    }

    /**
     * This is 7, the ordinal of the last value. Adding a version means appending a value, pointing
     * this at it and adding its step to the end of every case below.
     */
    public static final int latestVersion = SchemaVersion.GM_COLOR_SUPPORT.ordinal();

    DatabaseUpgrader() { /* nop */ }

    /**
     * Applies the schema changes cumulatively, starting from the given current version.
     *
     * @param db The SQL database connection.
     * @param currentVersion The current version of the SQL database
     * @param newVersion The new version of the SQL database to upgrade to.
     */
    public void upgrade(SQLiteDatabase db, int currentVersion, int newVersion) {
        // A stored version above the last ordinal makes this index throw
        // ArrayIndexOutOfBoundsException.
        final SchemaVersion oldVersion = SchemaVersion.values()[currentVersion];
        // Cases do not fall through; each repeats the whole remaining chain. For example, from
        // ADD_TRANSLATION (4) the steps are: recreate phone_number, recreate the group tables, the
        // status column, the sync restart and the color columns. PRE_RELEASE_0, PRE_RELEASE_1,
        // UNUSED_3 and GM_COLOR_SUPPORT reach default and change nothing.
        switch (oldVersion) {
            case BASE: // Base version of our SqlDatabase
                recreateTranslationTable(db);
                recreatePhoneNumberTable(db);
                recreateGroupMessageTables(db);
                addGroupStatusColumn(db);
                notifySyncNeeded();
                addGroupColorColumns(db);
                break;
            case ADD_TRANSLATION:
                recreatePhoneNumberTable(db);
                recreateGroupMessageTables(db);
                addGroupStatusColumn(db);
                notifySyncNeeded();
                addGroupColorColumns(db);
                break;
            case UPDATE_PN_SCHEMA_ADD_GM:
                // Only on this path does status really get added. On the two earlier paths,
                // recreateGroupMessageTables has already created group_message_group with status
                // and last_color, so both checks skip those columns.
                addGroupStatusColumn(db);
                notifySyncNeeded();
                addGroupColorColumns(db);
                break;
            case GM_SUPPORT:
                addGroupColorColumns(db);
                break;
            default: // No changes for other versions
                break;
        }
    }

    private void recreateTranslationTable(SQLiteDatabase db) {
        db.execSQL(SqlSchema.INSTANCE.dropTranslationTable);
        db.execSQL(SqlSchema.INSTANCE.createTranslationTable);
    }

    private void recreatePhoneNumberTable(SQLiteDatabase db) {
        db.execSQL(SqlSchema.INSTANCE.dropContactTable);
        db.execSQL(SqlSchema.INSTANCE.dropPhoneNumberTable);
        db.execSQL(SqlSchema.INSTANCE.createPhoneNumberTable);
    }

    private void recreateGroupMessageTables(SQLiteDatabase db) {
        db.execSQL(SqlSchema.INSTANCE.dropGroupMessageGroupTable);
        db.execSQL(SqlSchema.INSTANCE.dropGroupMessageMemberTable);
        db.execSQL(SqlSchema.INSTANCE.createGroupMessageGroupTable);
        db.execSQL(SqlSchema.INSTANCE.createGroupMessageMemberTable);

        // These two ALTERs run without a column check and match the columns createMessageTable
        // already gives new installs.
        db.execSQL("ALTER TABLE message ADD COLUMN to_group_id TEXT NULL; ");
        db.execSQL("ALTER TABLE message ADD COLUMN from_user_id INTEGER DEFAULT -1; ");
    }

    private void addGroupStatusColumn(SQLiteDatabase db) {
        addColumnIfMissing(db, "group_message_group", "status", "INTEGER DEFAULT 1");
    }

    private void notifySyncNeeded() {
        SessionManager2.INSTANCE.restart(true);
    }

    private void addGroupColorColumns(SQLiteDatabase db) {
        addColumnIfMissing(db, "group_message_group", "last_color", "TEXT NULL");
        addColumnIfMissing(db, "group_message_member", "color", "TEXT NULL");
        SyncManager.INSTANCE.clearDatabase(db);
    }

    private void addColumnIfMissing(SQLiteDatabase db, String tableName, String columnName, String definition) {
        if (!hasColumn(db, tableName, columnName)) {
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + definition + ";");
        }
    }

    private boolean hasColumn(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cursor = null;
        // Selecting a column that does not exist makes SQLite raise an SQLiteException, which
        // becomes false; a null cursor counts as present.
        String query = "SELECT " + columnName + " FROM " + tableName;

        try {
            cursor = db.rawQuery(query, null);

            if (cursor == null) {
                return true;
            } else {
                return cursor.getColumnIndex(columnName) >= 0;
            }
        } catch (SQLiteException e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
