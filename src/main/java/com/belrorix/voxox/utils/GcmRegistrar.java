package com.belrorix.voxox.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Obtains this install's GCM registration id for the project's sender. register blocks, so it runs
 * off the main thread.
 */
public class GcmRegistrar {

	// project sender id placeholder
	private static final String SENDER_ID = "000000000000";

	private final GoogleCloudMessaging gcm;
	private String registrationId;

	public GcmRegistrar(Context context) {
		gcm = GoogleCloudMessaging.getInstance(context);
	}

	public boolean isAvailable() {
		return gcm != null;
	}

	public boolean register() {
		try {
			registrationId = gcm.register(SENDER_ID);
		} catch (IOException e) {
			Log.w("GcmRegistrar", "GCM registration failed: " + e.getMessage());
			registrationId = null;
		}
		return !TextUtils.isEmpty(registrationId);
	}

	/** Drops a failed registration, so the next one starts over. */
	public void reset() {
		registrationId = null;
		try {
			gcm.unregister();
		} catch (IOException e) {
			Log.w("GcmRegistrar", "GCM unregister failed: " + e.getMessage());
		}
	}

	public String getRegistrationId() {
		return registrationId;
	}
}
