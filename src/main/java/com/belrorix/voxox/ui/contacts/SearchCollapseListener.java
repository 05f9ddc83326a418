/*
 * Lets the action bar search item expand and collapse freely; on collapse it empties the search
 * text without submitting it.
 */
package com.belrorix.voxox.ui.contacts;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

class SearchCollapseListener implements MenuItem.OnActionExpandListener {

    final ContactsActivity.ContactsListFragment fragment;
    private final SearchView searchView;

    SearchCollapseListener(ContactsActivity.ContactsListFragment fragment,
                              SearchView searchView) {
        this.fragment = fragment;
        this.searchView = searchView;
    }

    /**
     * Returning true from both callbacks lets the expand or collapse go ahead.
     */
    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Clear the search when we disable action view
        searchView.setQuery("", false);
        return true;
    }
}
