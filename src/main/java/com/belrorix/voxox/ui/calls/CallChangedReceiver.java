/*
 * Finishes the given InCallMediaControl activity when a call-change broadcast carries no call_info
 * session or an ended one.
 */
package com.belrorix.voxox.ui.calls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydatec.api.SipCallSession;

/**
 * Closes the audio levels screen once the call it adjusts has ended.
 */
class CallChangedReceiver extends BroadcastReceiver {

	final InCallMediaControl activity;

	CallChangedReceiver(InCallMediaControl activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SipCallSession callInfo = (SipCallSession) intent.getParcelableExtra("call_info");
		// A broadcast without call_info is treated like an ended call.
		if (callInfo == null || callInfo.isEnded()) {
			activity.finish();
		}
	}
}
