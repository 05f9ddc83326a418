/*
 * Keeps the summary list's avatar loading from competing with fast scrolling. The image loader of
 * the fragment's adapter is paused while the list flings and resumed once scrolling is driven by
 * touch again or stops.
 */
package com.belrorix.voxox.ui.messages;

import android.widget.AbsListView;

class ListScrollListener implements AbsListView.OnScrollListener {
    final MessagesSummaryActivity.MessagesFragment summaryFragment;

    ListScrollListener(final MessagesSummaryActivity.MessagesFragment messagesFragment) {
        this.summaryFragment = messagesFragment;
    }

    @Override
    public void onScrollStateChanged(final AbsListView absListView, final int scrollState) {
        // Only the fling state pauses loading, so a fling that ends always passes through idle and
        // resumes it.
        if ((scrollState == SCROLL_STATE_FLING)) {
            summaryFragment.mAdapter.getImageLoader().setPaused(true);
        } else { // or SCROLL_STATE_TOUCH_SCROLL or SCROLL_STATE_IDLE
            summaryFragment.mAdapter.getImageLoader().setPaused(false);
        }
    }

    @Override
    public void onScroll(final AbsListView absListView, final int i, final int i2, final int i3) {
        // this method is to be overridden, but we don't want to do anything
    }
}
