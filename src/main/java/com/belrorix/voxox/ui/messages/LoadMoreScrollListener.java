/*
 * Triggers loading of more messages on the conversation screen when scrolling stops at the end of
 * the list. onScroll records the visible item count and sets the fragment's shared autoReload flag
 * according to whether the last rows are showing. onScrollStateChanged then reloads once on
 * reaching the idle state. The flag is cleared after each reload, so one stop causes one reload.
 */
package com.belrorix.voxox.ui.messages;

import android.widget.AbsListView;

class LoadMoreScrollListener implements AbsListView.OnScrollListener {
    final UniversalMessagingActivity.MessagesFragment adapterHolder;
    private int visibleItemCount;
    private int scrollState;

    LoadMoreScrollListener(final UniversalMessagingActivity.MessagesFragment messagesFragment) {
        this.adapterHolder = messagesFragment;
    }

    @Override
    public void onScrollStateChanged(final AbsListView absListView,
                                     final int scrollStateChange) {
        scrollState = scrollStateChange;
        loadMoreIfAtEnd();
    }

    @Override
    public void onScroll(final AbsListView absListView,
                         final int firstVisibleItemChange, final int visibleItemCountChange,
                         final int totalItemCount) {

        visibleItemCount = visibleItemCountChange;
        // Only the fragment's own list view updates the flag; other lists using this listener just
        // record their visible count.
        if (absListView.getId() == adapterHolder.getListView().getId()) {

            // An empty list leaves autoReload as it was.
            if (totalItemCount == 0) {
                return;
            }

            // Check if the last view is visible
            if ((firstVisibleItemChange + visibleItemCountChange) < totalItemCount) {
                adapterHolder.autoReload = false;
            } else { // Last view items are visible, enable the autoload
                adapterHolder.autoReload = true;
            }
        }
    }

    private void loadMoreIfAtEnd() {
        // If scrolling stopped with items visible and autoreload is enabled
        if (visibleItemCount > 0
                && (scrollState == SCROLL_STATE_IDLE)
                && adapterHolder.autoReload) {
            adapterHolder.reloadMessages();
            adapterHolder.autoReload = false;
        }
    }
}
