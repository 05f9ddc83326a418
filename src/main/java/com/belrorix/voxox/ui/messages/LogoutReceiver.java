/*
 * Finishes the messaging activity when the session manager's logout broadcast arrives. Any other
 * action is ignored.
 */
package com.belrorix.voxox.ui.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LogoutReceiver extends BroadcastReceiver {
    final UniversalMessagingActivity activity;

    LogoutReceiver(UniversalMessagingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Calling equals on the constant keeps a null action from throwing; it simply does not
        // match.
        if ("com.belrorix.voxox.internal.SessionManager.USER_LOGOUT".equals(action)) {
            activity.finish();
        }
    }
}
