/*
 * Closes the password change screen when a broadcast arrives carrying the session manager's
 * user-logout action. A broadcast with any other action is ignored, and the activity stays open.
 */
package com.belrorix.voxox.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LogoutReceiver extends BroadcastReceiver {
    final ChangeUserPasswordActivity activity;

    LogoutReceiver(ChangeUserPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.belrorix.voxox.internal.SessionManager.USER_LOGOUT".equals(action)) {
            activity.finish();
        }
    }
}
