/*
 * Opens a conversation for the long-pressed row. It builds a ConversationState from the row's
 * number or address, group value and group id. The resulting conversation cursor goes to
 * MessagesManager, then the dialog is dismissed.
 */
package com.belrorix.voxox.ui.messages;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.database.cursors.ConversationCursor;

/**
 * onClick listener for the owner action fragment send message button
 */
class SendMessageClickListener implements DialogInterface.OnClickListener {
    private final FragmentActivity activity;
    private final ConversationCursor messageData;
    final ItemLongClickListener owner;

    SendMessageClickListener(ItemLongClickListener owner, FragmentActivity activity,
            ConversationCursor messageData) {
        this.owner = owner;
        this.activity = activity;
        this.messageData = messageData;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A fresh state is built on each click. It reads messageData's current row, so the cursor
        // must still be positioned on the pressed item when the button is clicked.
        UniversalMessagingActivity.ConversationState conversationState = new UniversalMessagingActivity.ConversationState();
        conversationState.initialize(activity, messageData.getDisplayNumberOrAddress(),
                messageData.getCmGroupValue(), messageData.getToGroupId());
        // A null cursor skips the load, but the dialog is still dismissed below.
        if (conversationState.getConversationCursor() != null) {
            MessagesManager.INSTANCE.onMessagesLoaded(conversationState.getConversationCursor(),
                    activity);
        }
        dialog.dismiss();
    }
}
