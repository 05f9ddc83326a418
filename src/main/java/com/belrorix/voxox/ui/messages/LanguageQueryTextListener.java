/*
 * Filters the language list as the user types, passing each new query text to the selection
 * activity.
 */
package com.belrorix.voxox.ui.messages;

import com.actionbarsherlock.widget.SearchView;

class LanguageQueryTextListener implements SearchView.OnQueryTextListener {
    final TranslatorLanguageSelectionActivity activity;

    LanguageQueryTextListener(TranslatorLanguageSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves a submit to the search view's default handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        activity.filterLanguages(query);
        // true reports the change as handled here.
        return true;
    }
}
