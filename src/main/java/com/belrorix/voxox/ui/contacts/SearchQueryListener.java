/*
 * Filters the ContactsActivity list as the action bar search text changes. Each change stores the
 * text in searchQuery, with empty text stored as null, and restarts loader 0 so the query reruns.
 */
package com.belrorix.voxox.ui.contacts;

import android.text.TextUtils;

import com.actionbarsherlock.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {

    final ContactsActivity.ContactsListFragment fragment;

    SearchQueryListener(ContactsActivity.ContactsListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Submit is not handled here; returning false leaves it to the search view's default behavior.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Called when the action bar search text has changed.
        fragment.searchQuery = TextUtils.isEmpty(query) ? null : query;

        // Restart the query
        fragment.getLoaderManager().restartLoader(0, null, fragment);

        return true;
    }

}
