/*
 * Holds the SQL text for each table as constants on a single enum instance.
 * DatabaseHelper.onCreate uses them for fresh installs, and DatabaseUpgrader uses them to drop and
 * rebuild tables. Create statements use IF NOT EXISTS and drops use IF EXISTS, so either succeeds
 * whether or not the table is already there. Each create statement must describe the fully
 * upgraded table, because a new install never runs the upgrade steps.
 */
package com.belrorix.voxox.internal.database;

public enum SqlSchema {
    INSTANCE;

    // contact and message tables
    public final String dropContactTable = "DROP TABLE IF EXISTS contact";

    /**
     * The UNIQUE clause on from_did, contact_did, direction and server_timestamp uses ON CONFLICT
     * IGNORE, so a second insert of the same message with an equal server_timestamp is silently
     * dropped. SQLite treats NULLs as distinct, so a row with a NULL in any of those four columns
     * is never deduplicated. to_group_id and from_user_id match the columns
     * recreateGroupMessageTables adds by ALTER.
     */
    public final String createMessageTable =
            "CREATE TABLE IF NOT EXISTS message ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "thread_id INTEGER, "
                    + "direction INTEGER DEFAULT 1, "
                    + "type INTEGER, "
                    + "from_did TEXT NULL, "
                    + "to_did TEXT NULL, "
                    + "contact_did TEXT NULL, "
                    + "from_jid TEXT NULL, "
                    + "to_jid TEXT NULL, "
                    + "to_group_id TEXT NULL, "
                    + "from_user_id INTEGER DEFAULT -1, "
                    + "status INTEGER, "
                    + "read INTEGER, "
                    + "delivered INTEGER, "
                    + "body TEXT NULL, "
                    + "translated TEXT NULL, "
                    + "duration INTEGER, "
                    + "timestamp INTEGER, "
                    + "server_timestamp INTEGER, "
                    + "modified TEXT NULL, "
                    + "iaccount TEXT NULL, "
                    + "cname TEXT NULL, "
                    + "inbound_lang TEXT NULL, "
                    + "outbound_lang TEXT NULL, "
                    + "file_local TEXT NULL, "
                    + "thumbnail_local TEXT NULL, "
                    + "message_id TEXT NULL, "
                    + " UNIQUE (from_did,contact_did,direction,server_timestamp) ON CONFLICT IGNORE"
                    + ");";

    // phone number table
    public final String dropPhoneNumberTable = "DROP TABLE IF EXISTS phone_number";
    /**
     * Because of ON CONFLICT REPLACE, a plain insert with an existing android_id and number
     * deletes the old row and inserts a new one with a fresh _id. importContacts uses INSERT OR
     * IGNORE, and that statement-level clause overrides this one. So during an import, the first
     * row for a given contact id and normalized number wins and later duplicates are skipped.
     */
    public final String createPhoneNumberTable =
            "CREATE TABLE IF NOT EXISTS phone_number ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "android_id INTEGER DEFAULT -1, "
                    + "voxox_userid INTEGER DEFAULT 0, "
                    + "cm_group INTEGER DEFAULT -1, "
                    + "group_id TEXT NULL, "
                    + "name TEXT NULL, "
                    + "number TEXT NULL, "
                    + "display_number TEXT NULL, "
                    + "label TEXT NULL, "
                    + "is_voxox INTEGER DEFAULT 0, "
                    + "is_favorite INTEGER DEFAULT 0, "
                    + "xmpp_jid TEXT NULL, "
                    + "xmpp_group TEXT NULL, "
                    + "xmpp_status INTEGER DEFAULT -1, "
                    + "xmpp_presence TEXT DEFAULT Unknown, "
                    + "xmpp_subscription TEXT NULL, "
                    + " UNIQUE (android_id,number) ON CONFLICT REPLACE"
                    + ");";

    // translation table
    public final String dropTranslationTable = "DROP TABLE IF EXISTS translation";
    /**
     * A new row with the same contact_id, phone_number and jid replaces the old one, so each
     * combination keeps one translation setting.
     */
    public final String createTranslationTable =
            "CREATE TABLE IF NOT EXISTS translation ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "enabled INTEGER DEFAULT 0, "
                    + "contact_id INTEGER DEFAULT 0, "
                    + "phone_number TEXT NULL, "
                    + "jid TEXT NULL, "
                    + "user_language TEXT NULL, "
                    + "contact_language TEXT NULL, "
                    + "translate_message_direction INTEGER, "
                    + " UNIQUE (contact_id,phone_number,jid) ON CONFLICT REPLACE"
                    + ");";

    // recent call table
    public final String createRecentCallTable =
            "CREATE TABLE IF NOT EXISTS recent_call ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "user TEXT NULL, "
                    + "duration INTEGER, "
                    + "timestamp INTEGER, "
                    + "phone_number TEXT NULL, "
                    + "incoming INTEGER default 0, "
                    + "seenbyuser INTEGER default 0"
                    + ");";

    // Group Message Tables
    public final String dropGroupMessageGroupTable = "DROP TABLE IF EXISTS group_message_group";
    /**
     * group_id is unique with ON CONFLICT REPLACE, so saving a group again overwrites all of its
     * columns and gives it a new _id. status and last_color must stay here, since they are the
     * columns that addGroupStatusColumn and addGroupColorColumns add to older databases.
     */
    public final String createGroupMessageGroupTable =
            "CREATE TABLE IF NOT EXISTS group_message_group ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "group_id TEXT NULL, "
                    + "name TEXT NULL, "
                    + "status INTEGER DEFAULT 1, "
                    + "last_color TEXT NULL, "
                    + "invite_type INTEGER DEFAULT 1, "
                    + "announce_members INTEGER DEFAULT 1, "
                    + "confirmation_code TEXT NULL, "
                    + "avatar TEXT NULL, "
                    + " UNIQUE (group_id) ON CONFLICT REPLACE"
                    + ");";

    public final String dropGroupMessageMemberTable = "DROP TABLE IF EXISTS group_message_member";
    /**
     * Each group holds one row per user_id. Re-adding a user to the same group replaces that row,
     * color included; color is the column that addGroupColorColumns adds for older schemas.
     */
    public final String createGroupMessageMemberTable =
            "CREATE TABLE IF NOT EXISTS group_message_member ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "group_id TEXT NULL, "
                    + "user_id INTEGER, "
                    + "color TEXT NULL, "
                    + "member_id INTEGER DEFAULT 0, "
                    + "referred_id INTEGER DEFAULT 0, "
                    + "type_id INTEGER DEFAULT 0, "
                    + "nickname TEXT NULL, "
                    + "is_admin INTEGER DEFAULT 0, "
                    + "is_invited INTEGER DEFAULT 0, "
                    + "has_confirmed INTEGER DEFAULT 0, "
                    + "opt_out INTEGER DEFAULT 0, "
                    + "notify INTEGER DEFAULT 0, "
                    + " UNIQUE (group_id,user_id) ON CONFLICT REPLACE"
                    + ");";
}
