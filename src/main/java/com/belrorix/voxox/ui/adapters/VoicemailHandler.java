/*
 * Pulls the file name stored under "voicemailFileNameKey" from the message bundle and passes it to
 * the holder to play.
 */
package com.belrorix.voxox.ui.adapters;

import android.os.Handler;
import android.os.Message;

class VoicemailHandler extends Handler {
	final UniversalMessagingAdapter.VoicemailPlayerListener holder;

	VoicemailHandler(UniversalMessagingAdapter.VoicemailPlayerListener holder) {
		this.holder = holder;
	}

	@Override
	public void handleMessage(Message msg) {
		String fileName = msg.getData().getString("voicemailFileNameKey");

		holder.playVoicemail(fileName);
	}
}
