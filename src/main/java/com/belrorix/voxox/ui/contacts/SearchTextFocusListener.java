/*
 * Submits the ContactsActivity2 search when the box loses focus while holding at least three
 * characters. The submit is skipped if a list item was clicked first, because the click sets
 * itemClicked.
 */
package com.belrorix.voxox.ui.contacts;

import android.view.View;

class SearchTextFocusListener implements View.OnFocusChangeListener {

    final ContactsActivity2.ContactsFragment fragment;

    SearchTextFocusListener(ContactsActivity2.ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // For example, "abc" submits on blur, while "ab" does not.
        if (!hasFocus && (fragment.searchEditText.getText().length() > 2)
                && !fragment.itemClicked) {
            fragment.searchText = fragment.searchEditText.getText().toString();
            fragment.listener.onSearchSubmitted(fragment.searchText);
        }
    }

}
