/*
 * Long-press handler for the conversation list on the messages summary screen. It finds the
 * conversation under the pressed row and asks for confirmation before deleting it. Cancel gets a
 * DismissDialogListener. Delete gets a SendMessageClickListener holding this listener, the host
 * activity and the conversation cursor already moved to the pressed row.
 */
package com.belrorix.voxox.ui.messages;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.database.cursors.ConversationCursor;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final MessagesSummaryActivity.MessagesFragment summaryFragment;

    ItemLongClickListener(final MessagesSummaryActivity.MessagesFragment messagesFragment) {
        this.summaryFragment = messagesFragment;
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int position, final long l) {
        // The casts require the list to have a header, so that its adapter is a
        // HeaderViewListAdapter. They also require it to wrap a CursorAdapter whose cursor is a
        // ConversationCursor, or a ClassCastException follows.
        final HeaderViewListAdapter adapter = (HeaderViewListAdapter) summaryFragment
                .getListView().getAdapter();
        final CursorAdapter listAdapter = (CursorAdapter) adapter
                .getWrappedAdapter();
        final ConversationCursor cursor = (ConversationCursor) listAdapter
                .getCursor();
        // The header takes the first positions, so the row's cursor position is behind them.
        if (!cursor.moveToPosition(position - adapter.getHeadersCount())) {
            return false;
        }

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                summaryFragment.getActivity());

        alertDialogBuilder
                .setMessage(
                        summaryFragment.getActivity().getString(
                                R.string.prompt_messages_thread_delete_confirm))
                .setNegativeButton(
                        summaryFragment.getActivity().getString(
                                R.string.action_cancel),
                        new DismissDialogListener(this));

        final FragmentActivity activity = summaryFragment.getActivity();

        alertDialogBuilder.setPositiveButton(
                summaryFragment.getActivity().getString(
                        R.string.action_delete),
                new SendMessageClickListener(this, activity, cursor));

        alertDialogBuilder.create().show();
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }
}
