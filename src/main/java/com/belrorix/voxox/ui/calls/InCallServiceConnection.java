/*
 * Hands the bound SIP service to the in-call activity. Unless the activity's static skip flag is
 * set, it reads the current call and media state at once and posts both UI updates. The service is
 * marked bound only after the call read succeeds. A disconnect clears the bound flag and the call
 * info.
 */
package com.belrorix.voxox.ui.calls;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.cydatec.api.SipClient;

class InCallServiceConnection implements ServiceConnection {

	final InCallActivity activity;

	InCallServiceConnection(InCallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName arg0, IBinder arg1) {

		activity.sipService = SipClient.SipServiceStub.asInterface(arg1);

		if (!InCallActivity.skipSync) {
			// Try to access call infos
			try {
				activity.callInfo = activity.sipService.getCallInfo();
				activity.serviceBound = true;

				// Peek for media info
				activity.mediaState = activity.sipService.getMediaState();

				// Both updates go to the UI thread because this callback does not touch views
				// directly.
				activity.runOnUiThread(activity.new CallUpdateRunnable());
				activity.runOnUiThread(activity.new MediaUpdateRunnable());

			} catch (RemoteException e) {
				//	Quiet
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		activity.serviceBound = false;
		activity.callInfo = null;
	}
}
