package com.belrorix.voxox.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns the messages-dataset-complete broadcast into session event 41. It reports through
 * SessionManager2.INSTANCE, not the stored session field.
 */
class SessionReceiver extends BroadcastReceiver {
    final SessionManager2 session;

    SessionReceiver(SessionManager2 session) {
        super();
        this.session = session;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Only the broadcasts of stored messages carry a count; status and read changes share the
        // action but not the extra.
        if (action.equals("com.belrorix.voxox.internal.DatabaseManager.MESSAGES_DATASET_UPDATE_COMPLETE")
                && intent.hasExtra("com.belrorix.voxox.internal.DatabaseManager.NUMBER_OF_MESSAGES")) {
            // A count of 0 is reported as NO_DATA_AVAILABLE. Any nonzero count is reported as
            // SUCCEEDED.
            int numberOfMessages = intent.getIntExtra(
                    "com.belrorix.voxox.internal.DatabaseManager.NUMBER_OF_MESSAGES", 0);
            SessionManager2.INSTANCE.handleEvent(41,
                    numberOfMessages == 0 ? SessionManager2.SyncResult.NO_DATA_AVAILABLE : SessionManager2.SyncResult.SUCCEEDED);
        }
    }
}
