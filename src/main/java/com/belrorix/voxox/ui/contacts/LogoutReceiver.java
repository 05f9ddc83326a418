/*
 * Finishes its ContactDetailsActivity when the user-logout broadcast arrives and ignores any other
 * action. The activity registers it with LocalBroadcastManager in onCreate and removes it in
 * onDestroy.
 */
package com.belrorix.voxox.ui.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A {@link BroadcastReceiver} instance which will receive the logout event.
 */
class LogoutReceiver extends BroadcastReceiver {

    final ContactDetailsActivity activity;

    LogoutReceiver(final ContactDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if ("com.belrorix.voxox.internal.SessionManager.USER_LOGOUT".equals(intent.getAction())) {
            activity.finish();
        }
    }
}
