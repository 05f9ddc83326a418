/*
 * Switches contact avatars and the photo loader by the members list's scroll state.
 */
package com.belrorix.voxox.ui.groupmessaging;

import android.widget.AbsListView;

class MembersScrollListener implements AbsListView.OnScrollListener {

	final MembersToGroupMessagingActivity.MembersListFragment host;

	MembersScrollListener(MembersToGroupMessagingActivity.MembersListFragment host) {
		this.host = host;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Tell the adapter whether the list is flinging
		switch(scrollState) {
		// Only a fling pauses the photo loader; idle and touch scrolling both fall to the default
		// branch, which resumes it.
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			host.adapter.setAvatarsEnabled(true);
			host.adapter.getContactPhotoLoader().setPaused(true);
			break;
		default:
			host.adapter.setAvatarsEnabled(false);
			host.adapter.getContactPhotoLoader().setPaused(false);
			break;
		}
	}

    /**
     * Scroll positions are not needed, only state changes.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    	// do not have to implement
    }

}
