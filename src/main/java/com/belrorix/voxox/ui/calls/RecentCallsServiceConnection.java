package com.belrorix.voxox.ui.calls;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cydatec.api.SipClient;

/**
 * Gives the SIP service to the recent calls screen, whose call buttons place calls through it.
 */
class RecentCallsServiceConnection implements ServiceConnection {

	final RecentCallsActivity activity;

	RecentCallsServiceConnection(RecentCallsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		activity.sipService = SipClient.SipServiceStub.asInterface(binder);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.sipService = null;
	}
}
