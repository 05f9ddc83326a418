/*
 * Keeps the language search tied to focus. Gaining focus reruns the filter with an empty query,
 * and losing it returns the search to its collapsed icon.
 */
package com.belrorix.voxox.ui.messages;

import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

class SearchFocusChangeListener implements View.OnFocusChangeListener {
    private final SearchView searchView;
    final TranslatorLanguageSelectionActivity activity;
    private final MenuItem menuItem;

    SearchFocusChangeListener(TranslatorLanguageSelectionActivity activity, SearchView searchView,
            MenuItem menuItem) {
        this.activity = activity;
        this.searchView = searchView;
        this.menuItem = menuItem;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // The empty query means the filter starts from no search text each time the field
            // gains focus.
            activity.filterLanguages("");
        } else {
            // Both steps are needed: the view goes back to its icon, and the action item leaves
            // its expanded state.
            searchView.setIconified(true);
            menuItem.collapseActionView();
        }
    }
}
