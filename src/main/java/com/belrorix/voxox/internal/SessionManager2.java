/*
 * Drives a logged-in session through the states kept by SessionManager: INIT, RETREIVE_ONLINE_DATA
 * and RUNNING. start() marks INIT, renews push registration if the binding is stale, starts the
 * XMPP service, then either marks RUNNING when a sync is pending or queues job 10 on
 * SessionHandler. When an XmppManager arrives, or a session resumes while RUNNING,
 * startOnlineSession switches to RETREIVE_ONLINE_DATA, registers a SessionReceiver and queues the
 * history fetch. The receiver's event 41 then sets RUNNING again. logout tears everything down and
 * opens the login screen.
 */
package com.belrorix.voxox.internal;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.belrorix.voxox.data.calllog.SipCallManager;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.services.XmppService;
import com.belrorix.voxox.ui.login.LoginActivity;
import com.belrorix.voxox.utils.DeviceInfo;
import com.belrorix.voxox.utils.NetworkUtils;
import com.belrorix.voxox.xmpp.XmppManager;

import java.util.List;

import org.jivesoftware.smack.packet.Message;

public enum SessionManager2 {
    INSTANCE;

    /**
     * Created with no Looper argument, so it binds to the thread that first loads this enum; that
     * thread must have a Looper, and every queued job runs on it.
     */
    private Handler handler = new SessionHandler(this);

    /**
     * Null until setXmppManager runs; while it is null, dispatchMessage, disconnect and the
     * profile image methods do nothing or return null, but resumeSession throws.
     */
    private XmppManager xmppManager;

    private BroadcastReceiver messageUpdateReceiver;

    public enum SyncResult {
        SUCCEEDED, NO_DATA_AVAILABLE, FAILED
    }

    public void start(SipCallManager.UpdateMode updateMode) {
        Context context = VoxoxApp.getInstance();
        SessionManager.INSTANCE.saveSessionState(context,
                SessionManager.SessionState.INIT);

        MessagesManager.INSTANCE.fetchDataSummary(context);
        SipCallManager.INSTANCE.onModeChanged(updateMode);

        // Acts only when the saved binding is stale: the old binding is unregistered on the server
        // and a new RegistrationTask starts, whose failure logs the session out.
        unregisterPush(context);

        startXmppService(context);

        // With a pending sync the formatter job is skipped and the session goes straight to
        // RUNNING; otherwise the state stays INIT while job 10 is queued.
        if (SessionManager.INSTANCE.isPendingSync(context)) {
            SessionManager.INSTANCE.saveSessionState(context, SessionManager.SessionState.RUNNING);
        } else {
            handler.obtainMessage(10).sendToTarget();
        }
    }

    public void setXmppManager(XmppManager xmppManager) {
        this.xmppManager = xmppManager;

        // Only a session that is already RUNNING starts its online part here; in any other state,
        // setting the manager starts nothing.
        if (SessionManager.SessionState.RUNNING == SessionManager.INSTANCE.getSessionState(VoxoxApp.getInstance())) {
            startOnlineSession();
        }
    }

    public void dispatchMessage(Message message) {
        if (xmppManager != null) {
            xmppManager.sendMessage(message);
        }
    }

    public void resumeSession() {
        // Precondition: setXmppManager must have run with a non-null manager, or this throws
        // IllegalStateException.
        if (xmppManager == null) {
            throw new IllegalStateException("mXmppManager is null");
        }

        if (SessionManager.SessionState.RUNNING == SessionManager.INSTANCE.getSessionState(VoxoxApp.getInstance())) {
            startOnlineSession();
            resendPendingMessages();
        }
    }

    private void startOnlineSession() {
        Context context = VoxoxApp.getInstance();
        SessionManager.INSTANCE.saveSessionState(context, SessionManager.SessionState.RETREIVE_ONLINE_DATA);

        registerMessageReceiver();

        // The history fetch is always queued, and contact names and conversations only when push
        // is off. Example: once event 21 has set push on, a later call queues job 40 alone.
        handler.obtainMessage(40).sendToTarget();

        if (!SessionManager.INSTANCE.isPushEnabled(context)) {
            handler.obtainMessage(20).sendToTarget();
            handler.obtainMessage(30).sendToTarget();
        }
    }

    /**
     * All pending outbound messages are first marked SCHEDULED, keyed by creation time, and only
     * then passed to MessagesManager with status SCHEDULED, so they no longer match the PENDING
     * query. An empty list does nothing.
     */
    private void resendPendingMessages() {
        List<Message2> messages = DatabaseManager.INSTANCE.getMessagesByStatus(
                Message2.MessageStatus.PENDING, Message2.MessageDirection.OUTBOUND);

        if (!messages.isEmpty()) {
            for (Message2 message : messages) {
                DatabaseManager.INSTANCE.updateStatus(message.getCreated(), Message2.MessageStatus.SCHEDULED);
            }
            for (Message2 message : messages) {
                MessagesManager.INSTANCE.processOutgoing(VoxoxApp.getInstance(),
                        message.withStatus(Message2.MessageStatus.SCHEDULED));
            }
        }
    }

    public void restart(boolean forced) {
        Context context = VoxoxApp.getInstance();
        // Runs only when forced or RUNNING; for example, restart(false) during
        // RETREIVE_ONLINE_DATA does nothing. Clearing pending sync and push means a later start()
        // queues job 10 and a later startOnlineSession also queues jobs 20 and 30.
        if (forced || SessionManager.SessionState.RUNNING == (SessionManager.INSTANCE.getSessionState(context))) {
            SessionManager.INSTANCE.saveSessionState(context, SessionManager.SessionState.INIT);
            SessionManager.INSTANCE.clearPendingSync(context);
            SessionManager.INSTANCE.setPushEnabled(context, false);

            handler.obtainMessage(10).sendToTarget();
        }
    }

    public void handleEvent(int eventType, SyncResult result) {
        Context context = VoxoxApp.getInstance();
        switch (eventType) {
            case 11:
                // An inactive session ignores this event. A marked pending sync makes a later
                // start() skip the formatter job. Without a network the online fetch is skipped
                // and the state goes to RUNNING at once.
                if (SessionManager.INSTANCE.isSessionActive(context)) {
                    SessionManager.INSTANCE.markPendingSync(context);
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        startOnlineSession();
                    } else {
                        SessionManager.INSTANCE.saveSessionState(context, SessionManager.SessionState.RUNNING);
                    }
                }
                break;
            case 21:
                if (SessionManager.INSTANCE.isSessionActive(context)) {
                    SessionManager.INSTANCE.setPushEnabled(context, true);
                    // During RETREIVE_ONLINE_DATA, event 41 sets RUNNING once the history fetch ends.
                    if (SessionManager.SessionState.RETREIVE_ONLINE_DATA != SessionManager.INSTANCE.getSessionState(context)) {
                        SessionManager.INSTANCE.saveSessionState(context, SessionManager.SessionState.RUNNING);
                    }
                }
                break;
            case 41:
                // the messages dataset update has finished
                LocalBroadcastManager.getInstance(context).unregisterReceiver(messageUpdateReceiver);
                SessionManager.INSTANCE.saveSessionState(context, SessionManager.SessionState.RUNNING);
                break;
        }
    }

    public void startXmppService(Context context) {
        context.startService(new Intent(context, XmppService.class));
        SipCallManager.INSTANCE.refreshAccount();
    }

    private void stopXmppService(Context context) {
        context.stopService(new Intent(context, XmppService.class));
        SipCallManager.INSTANCE.stopSipServiceAsync();
    }

    /**
     * Tears the session down in order: clears session data, cancels notifications, drops every
     * queued handler job so no fetch runs afterwards, unregisters the receiver, stops the XMPP and
     * SIP services, opens the login screen and resets the database last. FLAG_ACTIVITY_CLEAR_TASK
     * exists only from Honeycomb on, so older devices fall back to FLAG_ACTIVITY_CLEAR_TOP.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void returnToLogin() {
        Context context = VoxoxApp.getInstance();

        SessionManager.INSTANCE
                .clearSession();

        new NotificationHelper().cancelAllNotifications();

        handler.removeCallbacksAndMessages(null);

        LocalBroadcastManager.getInstance(context)
                .unregisterReceiver(messageUpdateReceiver);

        stopXmppService(context);

        Intent loginIntent = new Intent(context, LoginActivity.class);
        if (DeviceInfo.isHoneycombOrLater()) {
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // NEW_TASK is needed when an activity is started from a context that is not an Activity.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(loginIntent);

        DatabaseManager.INSTANCE.resetDatabase(context);
    }

    public void logout() {
        Intent logoutIntent = new Intent();
        // Listeners get this local broadcast before anything is torn down.
        logoutIntent.setAction("com.belrorix.voxox.internal.SessionManager.USER_LOGOUT");
        LocalBroadcastManager.getInstance(VoxoxApp.getInstance()).sendBroadcast(logoutIntent);

        // The push binding is dropped on the server while the session data is still there.
        unregisterDevice(VoxoxApp.getInstance());
        returnToLogin();
    }

    /**
     * A new receiver is created on every call, and the field keeps only the latest one. Any
     * earlier receiver is unregistered first, so only the latest one stays registered.
     */
    private void registerMessageReceiver() {
        if (messageUpdateReceiver != null) {
            LocalBroadcastManager.getInstance(VoxoxApp.getInstance()).unregisterReceiver(messageUpdateReceiver);
        }
        messageUpdateReceiver = new SessionReceiver(this);
        LocalBroadcastManager.getInstance(VoxoxApp.getInstance()).registerReceiver(messageUpdateReceiver,
                new IntentFilter("com.belrorix.voxox.internal.DatabaseManager.MESSAGES_DATASET_UPDATE_COMPLETE"));
    }

    public void disconnect() {
        // Nothing happens until an XmppManager is set; both intents are sent with zero delay,
        // DISCONNECT before CONNECT.
        if (xmppManager != null) {
            // The service drops the connection and connects again, so the login sends the new status.
            XmppService.sendIntentDelayed(new Intent("com.belrorix.voxox.internal.protocol.xmpp.DISCONNECT"), 0);
            XmppService.sendIntentDelayed(new Intent("com.belrorix.voxox.internal.protocol.xmpp.CONNECT"), 0);
        }
    }

    public Bitmap getProfileImage(Context context) {
        return xmppManager == null ? null : xmppManager.getProfileImage();
    }

    public void setProfileImage(Bitmap image) {
        if (xmppManager != null) {
            xmppManager.setProfileImage(image);
        }
    }

    private void unregisterPush(Context context) {
        if (SessionManager.INSTANCE.isDeviceBindingStale(context)) {
            unregisterDevice(context);
            startRegistration();
        }
    }

    private void unregisterDevice(Context context) {
        String sessionKey = SessionManager.INSTANCE.getDecryptedSessionKey(context);
        // An empty or null session key sends nothing to the server.
        if (!TextUtils.isEmpty(sessionKey)) {
            new com.belrorix.voxox.utils.tasks.RegistrationTask(context, sessionKey,
                    com.belrorix.voxox.utils.tasks.RegistrationTask.RegistrationAction.UNREGISTER).execute();
        }
    }

    private void startRegistration() {
        Context context = VoxoxApp.getInstance();
        // RegistrationTask.register does not read the three null arguments; the task keeps this
        // enum only to log out on failure.
        new RegistrationTask(this, context).execute(null, null, null);
    }
}
