// Stand-in for the SIP library's service: a plain SIP stack and server in one, with calls kept in memory; no real peer.
package com.cydatec.service;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.util.Log;
import android.view.KeyEvent;

import com.cydatec.api.CallLogContract;
import com.cydatec.api.MediaState;
import com.cydatec.api.SipCallSession;
import com.cydatec.api.SipClient;
import com.cydatec.api.SipProfile;
import com.cydatec.api.SipProfileState;
import com.cydatec.models.CallerInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SipService extends Service {

    private static final String TAG = "SipService";

    private static final int CALLING = 1;
    private static final int EARLY = 3;
    private static final int CONNECTING = 4;
    private static final int CONFIRMED = 5;
    private static final int DISCONNECTED = 6;

    private static final long RING_AFTER = 500;
    private static final long ANSWER_AFTER = 2500;
    private static final long CONNECT_AFTER = 300;
    private static final long FORGET_ENDED_AFTER = 5000;

    /** A callee the stand-in server knows: a phone number of three digits or more. */
    private static final Pattern CALLEE = Pattern.compile(
            "^(?:\"?[^<\"]*\"?\\s*)?<?sips?:([^@>]+)@([^>;]+)[^>]*>?$", Pattern.CASE_INSENSITIVE);
    private static final Pattern NUMBER = Pattern.compile("^\\+?[0-9]{3,}$");

    private final Object lock = new Object();
    private final Map<Integer, Call> calls = new LinkedHashMap<Integer, Call>();
    private int nextCallId = 1;
    private final MediaState media = new MediaState();
    private float speakerLevel = 1.0f;
    private float microphoneLevel = 1.0f;
    private boolean echoCancellation = true;

    private Handler handler;
    private AudioManager audioManager;
    private final IBinder binder = new ServiceBinder();

    /** A call as the stack keeps it: the session plus what the log row needs. */
    private static class Call extends SipCallSession {
        long date;
        long connectStart;

        Call(int id, long accountId) {
            callId = id;
            k = accountId;
            p = SystemClock.elapsedRealtime();
            date = System.currentTimeMillis();
        }

        void setRemote(String uri, boolean incoming) {
            h = uri;
            i = incoming;
        }

        void setState(int state, int code, String text) {
            g = state;
            q = code;
            r = text;
        }

        void setHold(boolean hold) {
            onHold = hold;
        }

        void setReasonCode(int code) {
            lastReasonCode = code;
        }
    }

    private final BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.cydatec.service.ACTION_SIP_CAN_BE_STOPPED".equals(intent.getAction())) {
                if (!hasActiveCall()) {
                    stopSelf();
                }
            } else if ("com.cydatec.service.ACTION_SIP_REQUEST_RESTART".equals(intent.getAction())) {
                // Restarting the stack drops the registrations and registers the accounts again.
                SipProvider.setStackStarted(SipService.this, false);
                SipProvider.setStackStarted(SipService.this, true);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        media.canMute = true;
        media.canSpeaker = true;
        IntentFilter filter = new IntentFilter("com.cydatec.service.ACTION_SIP_CAN_BE_STOPPED");
        filter.addAction("com.cydatec.service.ACTION_SIP_REQUEST_RESTART");
        registerReceiver(controlReceiver, filter);
        SipProvider.setStackStarted(this, true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(controlReceiver);
        List<Call> running = new ArrayList<Call>();
        synchronized (lock) {
            for (Call call : calls.values()) {
                if (!call.isEnded()) {
                    running.add(call);
                }
            }
        }
        for (Call call : running) {
            endCall(call, 503, "Service Unavailable");
        }
        handler.removeCallbacksAndMessages(null);
        SipProvider.setStackStarted(this, false);
        super.onDestroy();
    }

    // Calls

    private void makeCall(String callee, int accountId) {
        if (!isValidForCall(accountId)) {
            Log.w(TAG, "makeCall: account " + accountId + " cannot place calls");
            return;
        }
        final Call call = newCall(accountId);
        if (callee != null && callee.startsWith("pushcall")) {
            // The call announced by push, picked up: the server connects its caller at once.
            call.setRemote(callee.replace("pushcall", "sip:"), true);
            setState(call, CONNECTING, 200, "OK");
            showCall(call);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    connect(call);
                }
            }, CONNECT_AFTER);
            return;
        }
        call.setRemote(callee, false);
        setState(call, CALLING, 100, "Trying");
        showCall(call);
        Matcher m = callee == null ? null : CALLEE.matcher(callee.trim());
        final boolean known = m != null && m.matches() && NUMBER.matcher(Uri.decode(m.group(1))).matches();
        // The callee's side is played out on timers, with no request sent anywhere. A user part of
        // three or more digits, with an optional leading +, rings after 500 ms and connects 2.5 s
        // later, so "sip:12345@host" reaches CONFIRMED after about 3 s. Anything else, such as
        // "sip:bob@host", ends with 404 after 500 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (call.getCallState() != CALLING) {
                    return;
                }
                if (!known) {
                    endCall(call, 404, "Not Found");
                    return;
                }
                setState(call, EARLY, 180, "Ringing");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (call.getCallState() == EARLY) {
                            setState(call, CONNECTING, 200, "OK");
                            connect(call);
                        }
                    }
                }, ANSWER_AFTER);
            }
        }, RING_AFTER);
    }

    private Call newCall(int accountId) {
        Call call;
        synchronized (lock) {
            // Calls that ended before this one are no longer reported.
            List<Integer> ended = new ArrayList<Integer>();
            for (Call old : calls.values()) {
                if (old.isEnded()) {
                    ended.add(old.getCallId());
                }
            }
            for (Integer id : ended) {
                calls.remove(id);
            }
            call = new Call(nextCallId++, accountId);
            calls.put(call.getCallId(), call);
        }
        return call;
    }

    private void connect(Call call) {
        synchronized (lock) {
            if (call.getCallState() != CONNECTING) {
                return;
            }
            call.connectStart = SystemClock.elapsedRealtime();
        }
        setState(call, CONFIRMED, 200, "OK");
    }

    private void setState(Call call, int state, int code, String text) {
        synchronized (lock) {
            call.setState(state, code, text);
        }
        sendCallChanged(call);
    }

    private void endCall(final Call call, int code, String text) {
        synchronized (lock) {
            if (call.isEnded()) {
                return;
            }
            call.setHold(false);
            call.setReasonCode(code);
        }
        setState(call, DISCONNECTED, code, text);
        writeCallLog(call);
        if (!hasActiveCall()) {
            resetMedia();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    calls.remove(call.getCallId());
                }
            }
        }, FORGET_ENDED_AFTER);
    }

    private void writeCallLog(Call call) {
        ContentValues values = new ContentValues();
        values.put("number", call.getRemoteContact());
        values.put("date", call.date);
        boolean connected = call.connectStart > 0;
        boolean missed = call.isIncoming() && !connected;
        values.put("type", !call.isIncoming() ? CallLog.Calls.OUTGOING_TYPE
                : missed ? CallLog.Calls.MISSED_TYPE : CallLog.Calls.INCOMING_TYPE);
        values.put("new", missed ? 1 : 0);
        values.put("duration", connected ? (SystemClock.elapsedRealtime() - call.connectStart) / 1000 : 0);
        values.put("account_id", call.getAccountId());
        values.put("status_code", call.getLastStatusCode());
        values.put("status_text", call.getLastStatusText());
        CallerInfo info = CallerInfo.fromSipUri(this, call.getRemoteContact());
        if (info != null) {
            values.put("name", info.name);
            values.put("numberlabel", info.numberLabel);
            values.put("numbertype", info.numberType);
        }
        getContentResolver().insert(CallLogContract.CALLS_URI, values);
    }

    private Call findCall(int callId) {
        synchronized (lock) {
            return calls.get(callId);
        }
    }

    private boolean hasActiveCall() {
        synchronized (lock) {
            for (Call call : calls.values()) {
                if (!call.isEnded()) {
                    return true;
                }
            }
            return false;
        }
    }

    private void sendCallChanged(Call call) {
        Intent intent = new Intent("com.cydatec.service.CALL_CHANGED");
        synchronized (lock) {
            intent.putExtra("call_info", new SipCallSession(call));
        }
        sendBroadcast(intent);
    }

    /** Brings up the app's in-call screen for a new call. */
    private void showCall(Call call) {
        Intent intent = new Intent("com.cydatec.phone.action.INCALL");
        intent.setPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("id", (int) call.getAccountId());
        intent.putExtra("call_target", call.getRemoteContact());
        intent.putExtra("call_info", new SipCallSession(call));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no in-call screen", e);
        }
    }

    // Accounts

    private SipProfileState accountState(long accountId) {
        Cursor c = getContentResolver().query(ContentUris.withAppendedId(SipProfile.d, accountId),
                null, null, null, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? new SipProfileState(c) : null;
        } finally {
            c.close();
        }
    }

    private boolean isValidForCall(long accountId) {
        SipProfileState state = accountState(accountId);
        return state != null && state.m();
    }

    // Media

    private void sendMediaChanged() {
        sendBroadcast(new Intent("com.cydatec.service.MEDIA_CHANGED"));
    }

    private void resetMedia() {
        synchronized (lock) {
            media.isMuted = false;
            media.isSpeakerOn = false;
            media.isBluetoothOn = false;
        }
        audioManager.setMicrophoneMute(false);
        audioManager.setSpeakerphoneOn(false);
        audioManager.setBluetoothScoOn(false);
        sendMediaChanged();
    }

    /** Synthetic levels of the connected call: a slow wave scaled by the gains; nothing sent while muted or held. */
    private long rxTxLevel() {
        Call current = null;
        synchronized (lock) {
            for (Call call : calls.values()) {
                if (call.getCallState() == CONFIRMED) {
                    current = call;
                }
            }
            if (current == null) {
                return 0;
            }
            double t = (SystemClock.elapsedRealtime() - current.connectStart) / 400.0;
            double wave = 0.5 + 0.4 * Math.sin(t) * Math.cos(t / 3.0);
            int rx = current.isOnHold() ? 0 : level(wave * speakerLevel);
            // Without echo cancellation the microphone also picks up what the speaker plays.
            double echo = echoCancellation ? 0 : 0.3 * wave * speakerLevel;
            int tx = current.isOnHold() || media.isMuted ? 0 : level((1.0 - wave) * microphoneLevel + echo);
            return ((long) rx << 8) | tx;
        }
    }

    private static int level(double value) {
        return (int) Math.max(0, Math.min(255, value * 160));
    }

    private static char dtmfDigit(int keyCode) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            return (char) ('0' + keyCode - KeyEvent.KEYCODE_0);
        } else if (keyCode == KeyEvent.KEYCODE_STAR) {
            return '*';
        } else if (keyCode == KeyEvent.KEYCODE_POUND) {
            return '#';
        }
        return 0;
    }

    private class ServiceBinder extends SipClient.SipServiceStub {

        @Override
        public void makeCall(final String callee, final int accountId, Bundle options) {
            runOnStack(new Runnable() {
                @Override
                public void run() {
                    SipService.this.makeCall(callee, accountId);
                }
            });
        }

        @Override
        public SipCallSession getCallInfo() {
            synchronized (lock) {
                Call last = null;
                Call lastActive = null;
                for (Call call : calls.values()) {
                    last = call;
                    if (!call.isEnded()) {
                        lastActive = call;
                    }
                }
                Call current = lastActive != null ? lastActive : last;
                return current == null ? null : new SipCallSession(current);
            }
        }

        @Override
        public MediaState getMediaState() {
            synchronized (lock) {
                return new MediaState(media);
            }
        }

        @Override
        public void answer(int callId, int statusCode) {
            // No call rings here: an incoming call comes by push (PushCallService) and is placed as "pushcall...".
        }

        @Override
        public void hangup(int callId, int statusCode) {
            final Call call = findCall(callId);
            if (call == null) {
                return;
            }
            runOnStack(new Runnable() {
                @Override
                public void run() {
                    if (call.getCallState() == CONFIRMED || call.getCallState() == CONNECTING) {
                        endCall(call, 200, "Normal call clearing");
                    } else {
                        endCall(call, 487, "Request Terminated");
                    }
                }
            });
        }

        @Override
        public void hold(int callId) {
            setHold(callId, true);
        }

        @Override
        public void unhold(int callId) {
            setHold(callId, false);
        }

        private void setHold(int callId, boolean hold) {
            final Call call = findCall(callId);
            synchronized (lock) {
                if (call == null || call.getCallState() != CONFIRMED || call.isOnHold() == hold) {
                    return;
                }
                call.setHold(hold);
            }
            sendCallChanged(call);
        }

        @Override
        public void sendDtmf(int callId, int keyCode) {
            Call call = findCall(callId);
            char digit = dtmfDigit(keyCode);
            synchronized (lock) {
                if (call == null || call.getCallState() != CONFIRMED || digit == 0) {
                    return;
                }
            }
            // Only logs the digit; no tone or DTMF event is sent on the call.
            Log.d(TAG, "call " + callId + " DTMF " + digit);
        }

        @Override
        public void setMicrophoneMute(boolean on) {
            synchronized (lock) {
                media.isMuted = on;
            }
            audioManager.setMicrophoneMute(on);
            sendMediaChanged();
        }

        @Override
        public void setSpeakerphoneOn(boolean on) {
            synchronized (lock) {
                media.isSpeakerOn = on;
                if (on) {
                    media.isBluetoothOn = false;
                }
            }
            if (on) {
                audioManager.setBluetoothScoOn(false);
            }
            audioManager.setSpeakerphoneOn(on);
            sendMediaChanged();
        }

        @Override
        public void setBluetoothOn(boolean on) {
            // Bluetooth audio comes on only when a headset can carry it.
            boolean bluetooth = on && audioManager.isBluetoothScoAvailableOffCall();
            synchronized (lock) {
                media.isBluetoothOn = bluetooth;
                if (bluetooth) {
                    media.isSpeakerOn = false;
                }
            }
            if (bluetooth) {
                audioManager.setSpeakerphoneOn(false);
            }
            audioManager.setBluetoothScoOn(bluetooth);
            sendMediaChanged();
        }

        @Override
        public void setSpeakerVolume(int port, float value) {
            // The port is ignored, and the value only scales the levels that rxTxLevel makes up;
            // no audio is played at this gain.
            synchronized (lock) {
                speakerLevel = value;
            }
        }

        @Override
        public void setMicrophoneVolume(int port, float value) {
            synchronized (lock) {
                microphoneLevel = value;
            }
        }

        @Override
        public void setEchoCancellation(boolean on) {
            synchronized (lock) {
                echoCancellation = on;
            }
        }

        @Override
        public long getRxTxLevel(int port) {
            return rxTxLevel();
        }
    }

    /** Call changes run on the stack's thread (the main looper), as the timed ones do. */
    private void runOnStack(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }
}
