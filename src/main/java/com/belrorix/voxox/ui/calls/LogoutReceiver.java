/*
 * Finishes the screen given at construction only for the logout action; any other action that
 * reaches it is ignored.
 */
package com.belrorix.voxox.ui.calls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Finishes the recent calls screen when the user logs out.
 */
class LogoutReceiver extends BroadcastReceiver {

	final RecentCallsActivity activity;

	LogoutReceiver(RecentCallsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null action simply fails the match.
		if ("com.belrorix.voxox.internal.SessionManager.USER_LOGOUT".equals(intent.getAction())) {
			activity.finish();
		}
	}
}
