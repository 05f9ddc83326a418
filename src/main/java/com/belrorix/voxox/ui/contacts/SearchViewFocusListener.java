/*
 * Collapses the action bar search item when its search view loses focus while empty, so a search
 * box left untouched does not stay expanded.
 */
package com.belrorix.voxox.ui.contacts;

import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

class SearchViewFocusListener implements View.OnFocusChangeListener {

    final ContactsActivity.ContactsListFragment fragment;
    private final SearchView searchView;
    private final MenuItem menuItem;

    SearchViewFocusListener(ContactsActivity.ContactsListFragment fragment,
                               SearchView searchView,
                               MenuItem menuItem) {
        this.fragment = fragment;
        this.searchView = searchView;
        this.menuItem = menuItem;
    }

    @Override
    public void onFocusChange(View arg0, boolean hasFocus) {
        // Losing focus with text present keeps the view open, so an active filter stays visible.
        if (!hasFocus && searchView.getQuery().length() == 0) {
            // Collapse only if the user didn't enter anything in
            // the search field.
            if (menuItem != null) {
                menuItem.collapseActionView();
            }
            searchView.setQuery("", false);
        }
    }

}
