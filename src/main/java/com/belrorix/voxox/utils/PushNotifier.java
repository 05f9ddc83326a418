/*
 * Rings and vibrates repeatedly until stopRinging is called; startRinging first stops any earlier
 * ring, and both methods are synchronized because they share the ringtone and vibrator fields.
 */
package com.belrorix.voxox.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

/**
 * Rings and vibrates for an incoming call announced by push, until stopRinging.
 */
public class PushNotifier {

	/**
	 * Off/on durations in ms; repeating from index 1 gives one second on, one second off after an
	 * initial 0 ms delay.
	 */
	private static final long[] VIBRATE_PATTERN = { 0, 1000, 1000 };

	private final Context context;
	private Ringtone ringtone;
	private Vibrator vibrator;

	public PushNotifier(Context context) {
		this.context = context;
	}

	/** Rings with the given ringtone and vibrates, as far as the ringer mode allows. */
	public synchronized void startRinging(String remoteContact, String ringtoneUri) {
		stopRinging();
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();
		// Vibrate and normal modes both vibrate; only silent mode skips it.
		if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(VIBRATE_PATTERN, 1);
			}
		}
		// Sound plays only in normal mode, so vibrate mode stays quiet.
		if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
			ringtone = RingtoneManager.getRingtone(context, Uri.parse(ringtoneUri));
			if (ringtone != null) {
				ringtone.setStreamType(AudioManager.STREAM_RING);
				ringtone.play();
			}
		}
	}

	public synchronized void stopRinging() {
		if (ringtone != null) {
			ringtone.stop();
			ringtone = null;
		}
		if (vibrator != null) {
			vibrator.cancel();
			vibrator = null;
		}
	}
}
