/*
 * Finishes the tabs activity it was built with once a user-logout broadcast arrives.
 */
package com.belrorix.voxox.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LogoutReceiver extends BroadcastReceiver {

		final VoxoxTabsActivity activity;
		LogoutReceiver(VoxoxTabsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any other action is ignored, so the activity stays open.
			if ("com.belrorix.voxox.internal.SessionManager.USER_LOGOUT".equals(action)) {
				activity.finish();
			}
		}
	}
