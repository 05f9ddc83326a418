/*
 * Reacts to the contacts-dataset-complete broadcast on the contact details screen. If the
 * broadcast carries an id extra, it first fetches that id's conversations and refreshes only when
 * the fetch succeeds, through DatasetUpdateCallback. Without an id it refreshes at once.
 */
package com.belrorix.voxox.ui.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrorix.voxox.internal.SyncManager;

class DatasetUpdateReceiver extends BroadcastReceiver {

    final ContactDetailsActivity activity;

    DatasetUpdateReceiver(ContactDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // A broadcast without an action is ignored.
        if (action != null) {

            if (action.equals("com.belrorix.voxox.internal.DatabaseManager.CONTACTS_DATASET_UPDATE_COMPLETE")) {

                // -1 is the default when the extra is absent, so it also marks the no-id case; an
                // extra that actually holds -1 is handled the same way.
                int voxoxId = intent.getIntExtra("com.belrorix.voxox.internal.DatabaseManager.VOXOX_ID", -1);
                if (voxoxId != -1) {
                    SyncManager.INSTANCE.fetchConversations(voxoxId,
                            new DatasetUpdateCallback(this));
                } else {
                    activity.refresh();
                }
            }
        }
    }
}
