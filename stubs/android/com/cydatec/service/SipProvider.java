// Stand-in for the SIP library's content provider: the SIP accounts with their registration state, and the call log.
package com.cydatec.service;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.cydatec.api.CallLogContract;
import com.cydatec.api.SipProfile;

import java.util.regex.Pattern;

public class SipProvider extends ContentProvider {

    private static final int ACCOUNTS = 1;
    private static final int ACCOUNT_ID = 2;
    private static final int CALLS = 3;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(SipProfile.AUTHORITY, "accounts_status", ACCOUNTS);
        MATCHER.addURI(SipProfile.AUTHORITY, "accounts_status/#", ACCOUNT_ID);
        MATCHER.addURI(SipProfile.AUTHORITY, "calllogs", CALLS);
    }

    /** Columns of an account row when the query names none: the account and its registration state. */
    private static final String[] STATE_COLUMNS = {
            "id", "acc_id", "reg_uri", "priority", "active", "display_name", "username", "proxy",
            "stack_id", "added_status", "status_code", "status_text", "expires"
    };

    private static final Pattern SIP_ACCOUNT = Pattern.compile(
            "^(?:\"?[^<\"]*\"?\\s*)?<?sips?:[^@:;>\\s]+@[A-Za-z0-9.-]+(?::\\d+)?(?:;[^>]*)?>?$",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern SIP_SERVER = Pattern.compile(
            "^<?sips?:(?:[^@:;>\\s]+@)?[A-Za-z0-9.-]+(?::\\d+)?(?:;[^>]*)?>?$", Pattern.CASE_INSENSITIVE);

    /** Seconds a registration lasts at the stand-in registrar. */
    private static final int REGISTRATION_EXPIRES = 900;

    /** Set while the SIP service runs: only then are accounts added to the stack and registered. */
    private static volatile boolean stackStarted;

    private DatabaseHelper dbHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "cydatec_sip.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE accounts (id INTEGER PRIMARY KEY AUTOINCREMENT, active INTEGER DEFAULT 1,"
                    + " priority INTEGER DEFAULT 100, transport INTEGER, display_name TEXT, acc_id TEXT,"
                    + " reg_uri TEXT, realm TEXT, username TEXT, data TEXT, proxy TEXT,"
                    + " allow_sdp_nat_rewrite INTEGER, ice_cfg_use INTEGER, ice_cfg_enable INTEGER,"
                    + " turn_cfg_use INTEGER, turn_cfg_enable INTEGER, turn_cfg_user TEXT,"
                    + " turn_cfg_server TEXT, turn_cfg_pwd TEXT)");
            db.execSQL("CREATE TABLE calllogs (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
                    + " date INTEGER, duration INTEGER, type INTEGER, new INTEGER, name TEXT,"
                    + " numberlabel TEXT, numbertype INTEGER, account_id INTEGER, status_code INTEGER,"
                    + " status_text TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    static void setStackStarted(Context context, boolean started) {
        stackStarted = started;
        context.getContentResolver().notifyChange(SipProfile.c, null);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (match == CALLS) {
            Cursor c = db.query("calllogs", projection, selection, selectionArgs, null, null, sortOrder);
            c.setNotificationUri(getContext().getContentResolver(), CallLogContract.CALLS_URI);
            return c;
        }
        if (match != ACCOUNTS && match != ACCOUNT_ID) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String[] columns = projection != null ? projection : STATE_COLUMNS;
        MatrixCursor result = new MatrixCursor(columns);
        Cursor c = db.query("accounts", null, where(match, selection),
                args(uri, match, selectionArgs), null, null, sortOrder);
        try {
            while (c.moveToNext()) {
                ContentValues row = accountState(c);
                Object[] values = new Object[columns.length];
                for (int n = 0; n < columns.length; n++) {
                    values[n] = row.get(columns[n]);
                }
                result.addRow(values);
            }
        } finally {
            c.close();
        }
        result.setNotificationUri(getContext().getContentResolver(), SipProfile.c);
        return result;
    }

    /** The account row plus the state the stack gives it: added and registered when well formed. */
    private static ContentValues accountState(Cursor c) {
        ContentValues row = new ContentValues();
        for (int n = 0; n < c.getColumnCount(); n++) {
            row.put(c.getColumnName(n), c.getString(n));
        }
        long id = c.getLong(c.getColumnIndexOrThrow("id"));
        boolean active = c.getInt(c.getColumnIndexOrThrow("active")) != 0;
        String regUri = row.getAsString("reg_uri");
        int stackId = -1;
        int addedStatus = -1;
        int statusCode = -1;
        String statusText = "";
        int expires = 0;
        // Registration here depends only on the row's form and on whether the service runs, worked
        // out again on each query; no request goes to any registrar. A well-formed active account
        // therefore reads as registered with 200 OK and 900 seconds, even when its server cannot
        // be reached, whereas under SIP (RFC 3261) the code and expiry come from the registrar's
        // answer.
        if (stackStarted && active) {
            if (isWellFormed(row)) {
                stackId = (int) id;
                addedStatus = 0;
                statusCode = 200;
                statusText = "OK";
                expires = TextUtils.isEmpty(regUri) && TextUtils.isEmpty(row.getAsString("proxy"))
                        ? 0 : REGISTRATION_EXPIRES;
            } else {
                addedStatus = 400;
                statusCode = 400;
                statusText = "Bad account";
            }
        }
        row.put("stack_id", stackId);
        row.put("added_status", addedStatus);
        row.put("status_code", statusCode);
        row.put("status_text", statusText);
        row.put("expires", expires);
        return row;
    }

    /** A SIP URI with user and host, a user name, a password, and registrar and proxies that are SIP URIs. */
    private static boolean isWellFormed(ContentValues row) {
        String accountUri = row.getAsString("acc_id");
        if (accountUri == null || !SIP_ACCOUNT.matcher(accountUri.trim()).matches()
                || TextUtils.isEmpty(row.getAsString("username")) || TextUtils.isEmpty(row.getAsString("data"))) {
            return false;
        }
        String regUri = row.getAsString("reg_uri");
        if (!TextUtils.isEmpty(regUri) && !SIP_SERVER.matcher(regUri.trim()).matches()) {
            return false;
        }
        String proxies = row.getAsString("proxy");
        if (!TextUtils.isEmpty(proxies)) {
            for (String proxy : TextUtils.split(proxies, Pattern.quote("|"))) {
                if (!SIP_SERVER.matcher(proxy.trim()).matches()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (match == ACCOUNTS) {
            long id = db.insert("accounts", null, values);
            if (id < 0) {
                return null;
            }
            getContext().getContentResolver().notifyChange(SipProfile.c, null);
            return ContentUris.withAppendedId(SipProfile.ACCOUNT_STATUS_URI, id);
        } else if (match == CALLS) {
            long id = db.insert("calllogs", null, values);
            if (id < 0) {
                return null;
            }
            getContext().getContentResolver().notifyChange(CallLogContract.CALLS_URI, null);
            return ContentUris.withAppendedId(CallLogContract.CALLS_URI, id);
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        boolean calls = match == CALLS;
        if (!calls && match != ACCOUNTS && match != ACCOUNT_ID) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        int count = dbHelper.getWritableDatabase().delete(calls ? "calllogs" : "accounts",
                where(match, selection), args(uri, match, selectionArgs));
        getContext().getContentResolver().notifyChange(calls ? CallLogContract.CALLS_URI : SipProfile.c, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Nothing updates " + uri);
    }

    /** For a URI ending in an id, the selection narrowed to that row (the id goes in as an argument). */
    private static String where(int match, String selection) {
        if (match != ACCOUNT_ID) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? "id = ?" : "(" + selection + ") AND id = ?";
    }

    private static String[] args(Uri uri, int match, String[] selectionArgs) {
        if (match != ACCOUNT_ID) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] result = new String[n + 1];
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, result, 0, n);
        }
        result[n] = uri.getLastPathSegment();
        return result;
    }
}
