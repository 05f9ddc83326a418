// Stand-in for Google Play services' GCM client (not served): registration ids are computed on the device.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Its state lives in the app's preferences, so each instance sees the same registration. */
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * The id binds this install (package, device id, generation) to the senders: the same until
     * unregister, a new one after it.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("INVALID_SENDER");
        }
        StringBuilder senders = new StringBuilder();
        for (String sender : senderIds) {
            if (sender == null || sender.length() == 0) {
                throw new IOException("INVALID_SENDER");
            }
            senders.append(sender).append(',');
        }
        SharedPreferences prefs = prefs();
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = context.getPackageName() + "|" + senders + "|" + deviceId + "|" + prefs.getInt("generation", 0);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
            return Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e.toString());
        }
    }

    /** Invalidates the id handed out: the next register gives another one. */
    public void unregister() throws IOException {
        SharedPreferences prefs = prefs();
        prefs.edit().putInt("generation", prefs.getInt("generation", 0) + 1).commit();
    }

    /** The type of a received push: the intent's message_type, else a plain message. */
    public String getMessageType(Intent intent) {
        if (intent == null || !"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("com.google.android.gms.gcm", Context.MODE_PRIVATE);
    }
}
