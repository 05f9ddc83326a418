package com.belrorix.voxox.ui.messages;

import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;

import com.belrorix.voxox.internal.MessagesManager;

/**
 * Delete-confirmation button handler for the conversation screen. It acts only while the fragment
 * has an adapter: it passes the adapter's current cursor and the activity to
 * MessagesManager.onMessagesLoaded, then closes the activity. The dialog is dismissed whether or
 * not an adapter exists.
 */
class DeleteConversationClickListener implements DialogInterface.OnClickListener {
    final UniversalMessagingActivity.MessagesFragment adapterHolder;
    private final FragmentActivity activity;

    DeleteConversationClickListener(final UniversalMessagingActivity.MessagesFragment messagesFragment,
                                    final FragmentActivity activity) {
        this.adapterHolder = messagesFragment;
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        if (adapterHolder.adapter != null) {
            final Cursor cursor = adapterHolder.adapter.getCursor();
            MessagesManager.INSTANCE.onMessagesLoaded(cursor, activity);
            // The activity is already passed to MessagesManager before this check, which only
            // guards the finish call.
            if (activity != null) {
                activity.finish();
            }

        }
        dialog.dismiss();
    }
}
