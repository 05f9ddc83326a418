/*
 * Live-filters the ContactsActivity2 contacts list. Every text change in the search box stores the
 * text in the fragment's query field, with empty text stored as null, and restarts loader 0. The
 * new loader then searches with that query.
 */
package com.belrorix.voxox.ui.contacts;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {

    final ContactsActivity2.ContactsFragment fragment;

    SearchTextWatcher(ContactsActivity2.ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        String query = s.toString();

        // Stored before the restart, because onCreateLoader reads query when it builds the new
        // loader.
        fragment.query = TextUtils.isEmpty(query) ? null : query;

        // Restart the query
        fragment.getLoaderManager().restartLoader(0, null, fragment);

    }
}
