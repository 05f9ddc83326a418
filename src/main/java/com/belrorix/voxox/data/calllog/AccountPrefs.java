/*
 * Stores one SIP account's state in a named SharedPreferences file: four boolean flags (active,
 * registered, credentials saved, notified), the account string, the credentials and a realm. Each
 * writer opens its own editor, puts its values and commits, so each call is one synchronous write.
 * saveAccount and saveCredentials also rewrite three fixed string entries through putStunServers.
 * Readers fall back to false or an empty string for keys never written, and the realm falls back
 * to "*".
 */
package com.belrorix.voxox.data.calllog;

import android.content.Context;
import android.content.SharedPreferences;

public class AccountPrefs {

    private static final String PREF_ACCOUNT_ACTIVE = "params_2011";

    private static final String PREF_ACCOUNT_REGISTERED = "params_2012";

    private static final String PREF_CREDENTIALS_SAVED = "params_2010";

    private static final String PREF_REGISTRATION_NOTIFIED = "params_2009";

    private static final String PREF_ACCOUNT = "params_2005";

    private static final String PREF_USERNAME = "params_106";

    private static final String PREF_PASSWORD = "params_111";

    private static final String PREF_SERVER = "params_112";

    private static final String PREF_REALM = "params_2007";

    private static final String PREF_SOCKSSERVER = "params_2017";

    private static final String PREF_SOCKSPORT = "params_2018";

    private static final String PREF_SOCKSTLSPORT = "params_2019";

    /**
     * Realm returned by getWildcard until saveCredentials stores one.
     */
    private static final String WILDCARD_ENTRY = "*";

    SharedPreferences prefs;

    public AccountPrefs(Context context, String s) {
        // Mode 0 is Context.MODE_PRIVATE; instances opened with the same name share one file, so a
        // value written through one AccountPrefs is read back through another.
        prefs = context.getSharedPreferences(s, 0);
    }

    /**
     * The flag becomes the registered value and s becomes the account string that getAccount
     * returns later.
     */
    public void saveAccount(boolean flag, String s) {

        SharedPreferences.Editor editor = prefs.edit();
        // Active is set on every save; registered follows the flag.
        editor.putBoolean(PREF_ACCOUNT_ACTIVE, true);

        editor.putBoolean(PREF_ACCOUNT_REGISTERED, flag);

        editor.putString(PREF_ACCOUNT, s);

        putStunServers(editor);

        // commit writes the values before returning, so a read made right after this call sees
        // them.
        editor.commit();
    }
    
    /**
     * Only the two flags are reset; the account string and the fixed entries stay, so getAccount
     * still returns the last saved value.
     */
    public void clearAccount() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_ACCOUNT_REGISTERED, false);
        editor.putBoolean(PREF_ACCOUNT_ACTIVE, false);
        editor.commit();
    }

    public void setNotified() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_REGISTRATION_NOTIFIED, true);
        editor.commit();
    }

    /**
     * Argument order is username, server, password, realm, which differs from the order the keys
     * are declared in; callers must pass s1 as the server and s2 as the password.
     */
    public void saveCredentials(String s, String s1, String s2, String s3) {

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_CREDENTIALS_SAVED, true);
        editor.putString(PREF_USERNAME, s);
        editor.putString(PREF_SERVER, s1);
        editor.putString(PREF_PASSWORD, s2);
        editor.putString(PREF_REALM, s3);

        putStunServers(editor);

        editor.commit();
    }

    public void clearCredentialsSaved() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_CREDENTIALS_SAVED, false);
        editor.commit();
    }

    /**
     * Puts without committing; the caller's commit writes these together with its own values.
     */
    private void putStunServers(SharedPreferences.Editor editor) {
        editor.putString(PREF_SOCKSSERVER, "3478");
        editor.putString(PREF_SOCKSPORT, "3478");
        editor.putString(PREF_SOCKSTLSPORT, "5349");
    }

    public boolean isActive() {
        return prefs.getBoolean(PREF_ACCOUNT_ACTIVE, false);
    }

    public boolean isRegistered() {
        return prefs.getBoolean(PREF_ACCOUNT_REGISTERED, false);
    }

    public boolean isCredentialsSaved() {
        return prefs.getBoolean(PREF_CREDENTIALS_SAVED, false);
    }

    public boolean isNotified() {
        return prefs.getBoolean(PREF_REGISTRATION_NOTIFIED, false);
    }

    public void clearNotified() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_REGISTRATION_NOTIFIED, false);
        editor.commit();
    }

    public String getAccount() {
        return prefs.getString(PREF_ACCOUNT, "");
    }
    
    public String getUsername() {
        return prefs.getString(PREF_USERNAME, "");
    }

    public String getServer() {
        return prefs.getString(PREF_SERVER, "");
    }

    public String getPassword() {
        return prefs.getString(PREF_PASSWORD, "");
    }

    public String getWildcard() {
        return prefs.getString(PREF_REALM, WILDCARD_ENTRY);
    }
}
