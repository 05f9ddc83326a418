/*
 * Ties list scrolling to the contacts adapter. A fling pauses the adapter's contact photo loader,
 * and any other scroll state, idle or touch scroll, resumes it. The adapter's avatar setting is
 * switched at the same time.
 */
package com.belrorix.voxox.ui.contacts;

import android.widget.AbsListView;

class ContactsScrollListener implements AbsListView.OnScrollListener {

    final ContactsActivity.ContactsListFragment fragment;

    ContactsScrollListener(ContactsActivity.ContactsListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Per-frame scroll positions are not used; only changes of scroll state matter.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Pass the fling state on to the adapter and its photo loader.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            fragment.adapter.setAvatarsEnabled(true);

            fragment.adapter.getContactPhotoLoader().setPaused(true);
        } else {

            fragment.adapter.setAvatarsEnabled(false);

            fragment.adapter.getContactPhotoLoader()
                    .setPaused(false);
        }
    }

}
