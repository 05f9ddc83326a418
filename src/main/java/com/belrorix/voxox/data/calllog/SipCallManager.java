/*
 * Singleton that links the app's session parameters to the SIP service's account store and call
 * log. refreshAccount compares new session values with stored ones and, on a change, saves them
 * and re-registers. Registration builds a SipProfile from session parameters and AccountPrefs,
 * deletes every stored account, inserts the new one and caches its row id. Calls go through a
 * SipClient using the first account by priority, and call-log rows are built from a
 * SipCallSession. cachedAccountId is shared state: insertProfile sets it, onServiceStopped resets
 * it to -1 and getCachedAccountId fills it lazily.
 */
package com.belrorix.voxox.data.calllog;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.utils.sip.SipRegistrationStatus;
import com.belrorix.voxox.utils.AlertUtils;
import com.cydatec.api.SipCallSession;
import com.cydatec.api.SipProfile;
import com.cydatec.api.SipClient;
import com.cydatec.api.CallLogContract;
import com.cydatec.api.SipUri;
import com.cydatec.models.CallFilter;
import com.cydatec.models.CallerInfo;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum SipCallManager {

    INSTANCE;

    /**
     * getAccountId reads only column 0, the row id.
     */
    private static final String[] accountColumns = {
            "id", "acc_id", "reg_uri"
    };

    /**
     * -1 means no account id is known.
     */
    private int cachedAccountId = -1;
    
    /**
     * Only CREATE_NEW builds and inserts a profile; USE_EXISTING does nothing.
     */
    public void onModeChanged(UpdateMode updateMode) {
        
        if (UpdateMode.CREATE_NEW == updateMode) {
            registerAccount();
        }
    
    }
    
    public void refreshAccount() {

        Context context = VoxoxApp.getInstance();
        HashMap<String, String> sessionParams = SessionManager.INSTANCE.getSessionParams(context);

        String storedPublicIP = sessionParams.get("params_107");
        String storedUsername = sessionParams.get("params_106");
        String storedPassword = sessionParams.get("params_111");
        String storedServer = sessionParams.get("params_112");

        String newPublicIP = sessionParams.get("params_1026");
        String newUsername = sessionParams.get("params_1025");
        String newPassword = sessionParams.get("params_1027");
        String newServer = sessionParams.get("params_1028");

        boolean isChanged = false;
        // Each pair counts only when both new values are non-empty and at least one differs from
        // its stored value. For example, if IP and username match but the new password differs and
        // the new server is non-empty, the second test sets isChanged.
        isChanged |= !TextUtils.isEmpty(newPublicIP) && !TextUtils.isEmpty(newUsername)
                && (!newPublicIP.equals(storedPublicIP) || !newUsername.equals(storedUsername));

        isChanged |= !TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(newServer)
                && (!newPassword.equals(storedPassword) || !newServer.equals(storedServer));

        if (isChanged) {
            SessionManager. INSTANCE.saveAuthTokens(context, newPublicIP,
                    newUsername, newServer, newPassword);
            registerAccount();
        }

        // The service is started on every call, whether or not the account changed.
        VoxoxApp.getInstance().startService(new Intent("com.cydatec.service.SipService"));
    }
    
    /**
     * Runs the stopper on the calling thread; the ordered broadcast it sends returns at once, so
     * the service stops and the stored accounts are deleted later, in the final receiver, which
     * calls onServiceStopped.
     */
    public void stopSipServiceAsync() {
        Context context = VoxoxApp.getInstance();
        ServiceStopper stopper = new ServiceStopper(this, context);
        stopper.run();
    }
    
    public int getAccountId(Context context) {
        
        Cursor c = null;
        try {
            // Rows come back by ascending priority and the first row's id wins; a null cursor or
            // no rows gives -1. The finally block closes the cursor on both returns.
            c = context.getContentResolver().query(SipProfile.ACCOUNT_STATUS_URI, accountColumns,
                    null, null, "priority ASC");
            if (c != null && c.moveToFirst()) {
                return c.getInt(0);
            } else {
                return -1;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public synchronized boolean placeCall(SipClient service, String phoneNumber) {
        
        Context context = VoxoxApp.getInstance();
        int accountId = getAccountId(context);
        String ip = SessionManager.INSTANCE.getSipIp(context);

        phoneNumber = AlertUtils.formatNumber(phoneNumber);
        boolean successful = false;

        // Checks run in this order: a null service shows a message, an empty number returns false
        // with no message, an empty SIP IP shows a message, and an unregistered account shows the
        // unable-to-place-call message; only a registered account gets a call.
        if (service == null) {
            AlertUtils.showMessage(context,"service is null", true);

        } else if (!TextUtils.isEmpty(phoneNumber)) {
            if (TextUtils.isEmpty(ip)) {
                AlertUtils.showMessage(context,"ip is :" + ip, true);
            } else if (SipRegistrationStatus.isRegistered(context, accountId)) {
                // For digits 12345 after stripSeparators and SIP IP h, the target is
                // <sip:12345@h:443>, with encodeUser applied to the user part.
                String phNumber = "<sip:" + SipUri
                        .encodeUser(PhoneNumberUtils.stripSeparators(phoneNumber)) + "@" + ip
                        + ":443>";

                try {
                    // A RemoteException from the service leaves successful false, with no message.
                    service.makeCall(phNumber, accountId, null);
                    successful = true;
                } catch (RemoteException e) {
                }
            } else {
                AlertUtils.showMessage(context,
                        context.getString(R.string.error_unable_to_place_call), true);
            }
        }

        return successful;
    }

    /**
     * The push string is passed through unchanged and must start with "pushcall"; other strings,
     * empty ones included, return false with no message. Unlike placeCall, neither the SIP IP nor
     * registration is checked.
     */
    public synchronized boolean placePushCall(SipClient service, String pushCall) {
        
        Context context = VoxoxApp.getInstance();
        int accountId = getAccountId(context);

        boolean successful = false;

        if (service == null) {
            AlertUtils.showMessage(context, "service is null", true);

        } else if (!TextUtils.isEmpty(pushCall) && pushCall.startsWith("pushcall")) {
            try {
                service.makeCall(pushCall, accountId, null);
                successful = true;
            } catch (RemoteException e) {
            }
        }

        return successful;
    }
    
    /**
     * When no account exists, getAccountId returns -1, which is also the unset marker, so each
     * call queries again until an account appears.
     */
    public int getCachedAccountId(Context context) {
        
        if (-1 == cachedAccountId) {
            cachedAccountId = getAccountId(context);
        }
        
        return cachedAccountId;
    }

    public void clearCallLog(Context context) {
        context.getContentResolver().delete(CallLogContract.CALLS_URI, null, null);
    }

    /**
     * connectTime 0 means the row is dated now with duration 0, and an incoming call is recorded
     * as missed unless its status or reason codes meet the rules in buildCallLogValues.
     */
    public void addCallLog(Context context, SipCallSession missedCall) {
        ContentValues values = buildCallLogValues(context, missedCall, 0);
        context.getContentResolver().insert(CallLogContract.CALLS_URI, values);
    }

    private void registerAccount() {
        Context context = VoxoxApp.getInstance();
        SipProfile account = buildProfile(context);
        insertProfile(context, account);
    }

    private SipProfile buildProfile(Context context) {

        HashMap<String, String> sessionParams = SessionManager.INSTANCE.getSessionParams(context);

        // params_100 must be present, or trim throws NullPointerException. The trimmed value is
        // both the profile username and the user part of the account URI.
        String numericalUsername = sessionParams.get("params_100")
                .trim();
        String publicIP = sessionParams.get("params_107");
        String dispalyUsername = sessionParams.get("params_108");
        String extensionUsername = sessionParams.get("params_106");
        String extensionPassword = sessionParams.get("params_111");
        String extensionServer = sessionParams.get("params_112");

        AccountPrefs natPrefs = new AccountPrefs(context, "VoxoxSessionPref");
        SipProfile profile = new SipProfile();

        // The single proxy is sip:IP:443;transport=tls, built from params_107.
        String registerServer = "sip:" + publicIP + ":443;transport=tls";
        
        profile.transport = 3;
        profile.displayName = "Callhub account";
        profile.accountUri = "<sip:" + numericalUsername + "@callhub.example>";
        profile.registrationUri = "";
        profile.realm = natPrefs.getWildcard();
        profile.username = numericalUsername;
        profile.data = dispalyUsername;
        profile.proxies = new String[]{
                registerServer
        };
        profile.allowSdpNatRewrite = false;
        profile.iceConfigUse = 1;
        // ICE settings are always in use; they are enabled only once the notified flag in
        // AccountPrefs is set.
        profile.iceConfigEnabled = natPrefs.isNotified() ? 1 : 0;

        // TURN settings are always in use; they are enabled with credentials only when all three
        // extension values are non-empty, otherwise enabled is 0 and no credentials are set.
        if (!TextUtils.isEmpty(extensionUsername) && !TextUtils.isEmpty(extensionServer)
                && !TextUtils.isEmpty(extensionPassword)) {

            profile.turnConfigUse = 1;
            profile.turnConfigEnabled = 1;
            profile.turnUsername = extensionUsername;
            profile.turnServer = extensionServer;
            profile.turnPassword = extensionPassword;
        } else {
            profile.turnConfigUse = 1;
            profile.turnConfigEnabled = 0;
        }

        return profile;
    }

    private void insertProfile(Context context, SipProfile account) {
        // Clearing all account rows and the cache before the insert means a null insert result
        // leaves cachedAccountId at -1.
        onServiceStopped(context);

        ContentValues contentValues = account.toContentValues();
        Uri uri = context.getContentResolver().insert(SipProfile.ACCOUNT_STATUS_URI, contentValues);
        
        if (uri != null) {
            long id = ContentUris.parseId(uri);
            cachedAccountId = (int) id;
        }
    }

    void onServiceStopped(Context context) {
        // The stored account goes with the service, so the next profile is the only one.
        context.getContentResolver().delete(SipProfile.ACCOUNT_STATUS_URI, null, null);
        cachedAccountId = -1;
    }

    public ContentValues buildCallLogValues(Context context, SipCallSession call, long connectTime) {
        
        ContentValues contentValues = new ContentValues();
        String remoteUri = call.getRemoteContact();
        // The raw contact is stored as the number; the cleaned form is used only for the
        // answer-code lookup.
        contentValues.put("number", remoteUri);

        // Extracts "user@host" from a SIP URI with an optional display name
        Pattern p = Pattern.compile("^(?:\")?([^<\"]*)(?:\")?[ ]*(?:<)?sip(?:s)?:"
                + "([^@]*@[^>]*)(?:>)?", Pattern.CASE_INSENSITIVE);

        // For "Alice" <sip:12345@host>, group 2 is 12345@host. matches needs the whole string, so
        // a contact with text after the closing > or with no @ falls back to the raw value.
        Matcher m = p.matcher(remoteUri);
        String cleanedRemoteUri;

        if (m.matches()) {
            cleanedRemoteUri = m.group(2);
        } else {
            cleanedRemoteUri = remoteUri;
        }

        long date = connectTime > 0 ? connectTime : System.currentTimeMillis();
        contentValues.put("date", date);

        int callLogType = CallLog.Calls.OUTGOING_TYPE;
        boolean isVoxoxMissedCall = false;

        // Outgoing calls keep OUTGOING_TYPE. An incoming call starts as missed and new; it becomes
        // INCOMING_TYPE and not new when it was connected, when its last status code is 603 or
        // 486, or when its last reason code is 200.
        if (call.isIncoming()) {
            callLogType = CallLog.Calls.MISSED_TYPE;
            isVoxoxMissedCall = true;

            if (connectTime > 0) {
                callLogType = CallLog.Calls.INCOMING_TYPE;
                isVoxoxMissedCall = false;
            } else if ((call.getLastStatusCode() == 603 || call.getLastStatusCode() == 486)
                    || call.getLastReasonCode() == 200) {

                callLogType = CallLog.Calls.INCOMING_TYPE;
                isVoxoxMissedCall = false;
            }
        }

        int count = CallFilter.getAnswerCode(
                context, call.getAccountId(), cleanedRemoteUri, null);

        // A matching answer code only clears the new flag; the type chosen above stays.
        if (count == call.getLastStatusCode()) {
            isVoxoxMissedCall = false;
        }

        contentValues.put("type", callLogType);
        contentValues.put(CallLog.Calls.NEW, isVoxoxMissedCall ? 1 : 0);
        // Duration is whole seconds by integer division, so a call connected 65,500 ms ago gives
        // 65.
        contentValues.put(CallLog.Calls.DURATION, connectTime > 0
                ? (System.currentTimeMillis() - connectTime) / 1000 : 0);

        contentValues.put("account_id", Long.valueOf(call.getAccountId()));
        contentValues.put("status_code", call.getLastStatusCode());
        contentValues
                .put("status_text", call.getLastStatusText());

        // With no caller info, the name, label and type columns are left out of the values.
        CallerInfo c = CallerInfo.fromSipUri(
                context, remoteUri);

        if (c != null) {
            contentValues.put("name", c.name);
            contentValues.put("numberlabel", c.numberLabel);
            contentValues.put("numbertype", c.numberType);
        }

        return contentValues;
    }

    public enum UpdateMode {
        CREATE_NEW,
        USE_EXISTING,
    }
}
