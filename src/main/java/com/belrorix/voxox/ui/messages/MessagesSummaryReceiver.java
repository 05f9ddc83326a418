/*
 * Receiver bound to one messages fragment that matches the intent action against three fixed
 * action strings and calls the fragment's reloadMessages for each. Any other action is ignored.
 */
package com.belrorix.voxox.ui.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the conversation summary when the contacts, messages or group messaging data change.
 */
class MessagesSummaryReceiver extends BroadcastReceiver {
    final MessagesSummaryActivity.MessagesFragment owner;

    MessagesSummaryReceiver(MessagesSummaryActivity.MessagesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals("com.belrorix.voxox.internal.DatabaseManager.CONTACTS_DATASET_UPDATE_COMPLETE")) {
            owner.reloadMessages();
        } else if (action.equals("com.belrorix.voxox.internal.DatabaseManager.MESSAGES_DATASET_UPDATE_COMPLETE")) {
            // Only a messages update sets reloadPending before reloading. Contacts and group
            // messaging updates reload without touching the flag.
            owner.reloadPending = true;
            owner.reloadMessages();
        } else if (action.equals("com.belrorix.voxox.internal.DatabaseManager.GROUP_MESSAGING_DATASET_UPDATE_COMPLETE")) {
            owner.reloadMessages();
        }
    }
}
