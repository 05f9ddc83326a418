/*
 * Treats Enter in the ContactsActivity2 search box as a submit. On the key-down event it copies
 * the box's text into the fragment's searchText and reports it to the parent activity's listener.
 */
package com.belrorix.voxox.ui.contacts;

import android.view.KeyEvent;
import android.view.View;

class SearchKeyListener implements View.OnKeyListener {

    final ContactsActivity2.ContactsFragment fragment;

    SearchKeyListener(ContactsActivity2.ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;

        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            // enter key was pressed, so treat this as a submit and handle the
            // search
            fragment.searchText = fragment.searchEditText.getText().toString();
            fragment.listener.onSearchSubmitted(fragment.searchText);
            handled = true;
        }
        // Only Enter's key-down is consumed; every other key event, including Enter's key-up, goes
        // on to the EditText's default handling.
        return handled;
    }

}
