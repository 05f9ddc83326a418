/*
 * Keeps the conversation screen in step with broadcasts from DatabaseManager and the chat-state
 * listener. Message dataset updates reload the messages. Contact updates refresh the
 * conversation's contact info and the title. Chat-state changes redraw the existing rows.
 * Group-messaging updates refresh the options menu after a delete and then the input state.
 */
package com.belrorix.voxox.ui.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.Message2;

class MessagingBroadcastReceiver extends BroadcastReceiver{
    final UniversalMessagingActivity.MessagesFragment adapterHolder;

    MessagingBroadcastReceiver(final UniversalMessagingActivity.MessagesFragment messagesFragment) {
        this.adapterHolder = messagesFragment;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (action != null) {
            if (action
                    .equals("com.belrorix.voxox.internal.DatabaseManager.MESSAGES_DATASET_UPDATE_COMPLETE")) {

                // A missing extra reads as -1, so broadcasts without a status change take the
                // reload in the else branch.
                final int messageStatusChange = intent.getIntExtra(
                        "com.belrorix.voxox.internal.DatabaseManager.MESSAGE_STATUS_CHANGE", -1);

                // A positive status change reloads the rows (the loaded cursor does not see it),
                // and a change to READ is skipped. Zero or missing means the dataset changed, so
                // messages are reloaded.
                if (messageStatusChange > 0) {
                    // With no adapter yet, a status change is ignored entirely.
                    if (adapterHolder.adapter != null) {

                        if (Message2.MessageStatus.READ.ordinal() != messageStatusChange) {
                            adapterHolder.reloadMessages();
                        }
                    }
                } else {
                    adapterHolder.reloadMessages();
                }
            } else if (action
                    .equals("com.belrorix.voxox.internal.DatabaseManager.CONTACTS_DATASET_UPDATE_COMPLETE")) {
                // The contact info is refreshed before the title so the title is built from the
                // new info.
                adapterHolder.conversation.refreshContactInfo();
                adapterHolder.refreshTitle();
            } else if (action.equals("XMPP Chat State Changed")) {
                if (adapterHolder.adapter != null) {
                    adapterHolder.adapter.notifyDataSetChanged();
                }
            } else if (action.equals("com.belrorix.voxox.internal.DatabaseManager.GROUP_MESSAGING_DATASET_UPDATE_COMPLETE")) {
                final String editAction = intent.getStringExtra(
                        "com.belrorix.voxox.internal.DatabaseManager.GROUP_MESSAGING_EDIT");

                // An empty or missing edit action maps to EMPTY. Any other text must match a
                // GroupAction constant name exactly, or valueOf throws IllegalArgumentException.
                final DatabaseManager.GroupAction action1 = TextUtils.isEmpty(editAction)
                        ? DatabaseManager.GroupAction.EMPTY
                        : DatabaseManager.GroupAction.valueOf(editAction);

                if (action.equals("com.belrorix.voxox.internal.DatabaseManager.GROUP_MESSAGING_DATASET_UPDATE_COMPLETE")) {
                    switch (action1) {
                        case DELETE:
                            // Only DELETE rebuilds the options menu; every other group action
                            // skips straight to the input-state refresh.
                            adapterHolder.getActivity().supportInvalidateOptionsMenu();
                            break;
                        default:
                            break;
                    }
                }

                ((UniversalMessagingActivity) adapterHolder.getActivity()).refreshInputState();
            }

        }
    }
}
