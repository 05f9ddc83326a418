/*
 * Clears the members search text when its action view collapses.
 */
package com.belrorix.voxox.ui.groupmessaging;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

class MembersSearchCollapseListener implements MenuItem.OnActionExpandListener {

	final MembersToGroupMessagingActivity.MembersListFragment host;
	private final SearchView searchView;

	MembersSearchCollapseListener(MembersToGroupMessagingActivity.MembersListFragment host, SearchView searchView) {
		this.host = host;
		this.searchView = searchView;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		// Search collapsed
		searchView.setQuery("", false);
		// Returning true lets the collapse go ahead.
		return true;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		// Search expanded
		return true;
	}
}
