/*
 * Turns members search text into the fragment's filter and reloads the list.
 */
package com.belrorix.voxox.ui.groupmessaging;

import android.text.TextUtils;

import com.actionbarsherlock.widget.SearchView;

class MembersSearchQueryListener implements SearchView.OnQueryTextListener {

	final MembersToGroupMessagingActivity.MembersListFragment host;

	MembersSearchQueryListener(MembersToGroupMessagingActivity.MembersListFragment fragment) {
		host = fragment;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// false leaves submit handling to the SearchView; filtering already happened on each
		// change.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// Get our filter and restart our loader
		host.filter = TextUtils.isEmpty(query) ? null : query;
		// Loader id 0 is restarted with the fragment as callbacks, so the new filter is applied on
		// reload.
		host.getLoaderManager().restartLoader(0, null, host);
		return true;
	}
}
