/*
 * Turns SIP service broadcasts into UI work on the in-call activity. For call or media changes it
 * reads fresh state from the bound service under the activity's lock, stores it on the activity
 * and posts an update runnable to the UI thread. A SAS broadcast carries its call and string in
 * the intent and is posted directly. Call and media changes are ignored until the activity holds a
 * service.
 */
package com.belrorix.voxox.ui.calls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.cydatec.api.MediaState;
import com.cydatec.api.SipCallSession;

class CallStateReceiver extends BroadcastReceiver {
	
	final InCallActivity activity;

	CallStateReceiver(InCallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if (action.equals("com.cydatec.service.CALL_CHANGED")) {

			if (activity.sipService != null) {
				try {
					// Holding the lock while storing and posting keeps the stored call info and
					// its UI update in step with other writers.
					synchronized (activity.lock) {
						activity.callInfo = activity.sipService.getCallInfo();
						activity.runOnUiThread(activity.new CallUpdateRunnable());
					}
				} catch (RemoteException e) {
				}
			}

		} else if (action.equals("com.cydatec.service.MEDIA_CHANGED")) {

			if (activity.sipService != null) {
				try {
					// Get current infos
					MediaState minfo = activity.sipService.getMediaState();
					synchronized (activity.lock) {
						// If something changed, update UI
						if (!minfo.equals(activity.mediaState)) {
							activity.mediaState = minfo;
							// Changed
							activity.runOnUiThread(activity.new MediaUpdateRunnable());
						}
					}

				} catch (RemoteException e) {
				}
			}

		} else if (action.equals("com.cydatec.service.SHOW_SAS")) {

			SipCallSession callInfo = (SipCallSession) intent.getParcelableExtra("call_info");
			String sas = intent.getStringExtra(Intent.EXTRA_SUBJECT);
			activity.runOnUiThread(activity.new SasRunnable(callInfo, sas));

		}
	}
}
