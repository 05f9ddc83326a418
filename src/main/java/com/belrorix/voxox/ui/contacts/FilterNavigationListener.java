/*
 * Applies the action bar filter dropdown to the contacts list. It records the chosen position,
 * maps it to a ContactsFilter and restarts loader 0, so the query reruns with that filter.
 */
package com.belrorix.voxox.ui.contacts;

import com.actionbarsherlock.app.ActionBar;

class FilterNavigationListener implements ActionBar.OnNavigationListener {

    final ContactsActivity.ContactsListFragment fragment;

    FilterNavigationListener(ContactsActivity.ContactsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {

        fragment.selectedFilterPosition = itemPosition;

        // Pick the contacts filter based on toolbar selection
        switch (itemPosition) {
        case 0:
            fragment.filter = ContactsActivity.ContactsListFragment.ContactsFilter.ALL;
            break;
        case 1:
            fragment.filter = ContactsActivity.ContactsListFragment.ContactsFilter.FAVORITE;
            break;
        case 2:
            fragment.filter = ContactsActivity.ContactsListFragment.ContactsFilter.VOXOX;
            break;
        case 3:
            fragment.filter = ContactsActivity.ContactsListFragment.ContactsFilter.GROUPS;
            break;
        }

        // Restart the query with the selected filter
        fragment.getLoaderManager().restartLoader(0, null, fragment);

        // Returning true marks the navigation event as handled.
        return true;
    }

}
