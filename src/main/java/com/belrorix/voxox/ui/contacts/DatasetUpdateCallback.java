/*
 * Refreshes the contact details activity once a conversation fetch started by
 * DatasetUpdateReceiver succeeds; on failure the message is ignored and nothing is refreshed.
 */
package com.belrorix.voxox.ui.contacts;

import com.belrorix.voxox.internal.SyncManager;

class DatasetUpdateCallback implements SyncManager.Callback {

    final DatasetUpdateReceiver receiver;

    DatasetUpdateCallback(DatasetUpdateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onResult(boolean success, String message) {
        if (success) {
            receiver.activity.refresh();
        }
    }

}
