/*
 * Closes the given preference activity when a broadcast with the session manager's user-logout
 * action arrives; broadcasts with any other action are ignored.
 */
package com.belrorix.voxox.ui.preferences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LogoutReceiver extends BroadcastReceiver {
    final PreferenceActivity activity;

    LogoutReceiver(final PreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.belrorix.voxox.internal.SessionManager.USER_LOGOUT".equals(intent.getAction())) {
            activity.finish();
        }
    }
}
