/*
 * Closes the members search when it loses focus while its query is empty.
 */
package com.belrorix.voxox.ui.groupmessaging;

import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

class MembersSearchFocusListener implements View.OnFocusChangeListener {

	final MembersToGroupMessagingActivity.MembersListFragment host;
	private final SearchView searchView;
	private final MenuItem menuItem;

	MembersSearchFocusListener(MembersToGroupMessagingActivity.MembersListFragment host, SearchView searchView,
							 MenuItem searchMenuItem) {
		this.host = host;
		this.searchView = searchView;
		this.menuItem = searchMenuItem;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Collapse the search when it loses focus with an empty query
		if (!hasFocus && searchView.getQuery().length() == 0) {
			// A null menu item skips the collapse but still clears the query.
			if (menuItem != null) {
				menuItem.collapseActionView();
			}
			searchView.setQuery("", false);
		}
	}
}
