package com.belrorix.voxox.ui.calls;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cydatec.api.SipClient;

/**
 * Gives the SIP service to the audio levels screen and loads the stored levels into its bars.
 */
class SipServiceConnection implements ServiceConnection {

	final InCallMediaControl activity;

	SipServiceConnection(InCallMediaControl activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		activity.sipService = SipClient.SipServiceStub.asInterface(binder);
		activity.refreshLevels();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.sipService = null;
	}
}
