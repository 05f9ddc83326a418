/*
 * Handles a pick from a dialog list of numbers: it closes the dialog and passes the chosen entry
 * to the activity as its SMS number.
 */
package com.belrorix.voxox.ui.contacts;

import android.content.DialogInterface;

import java.util.List;

class ContactDetailsItemListener implements DialogInterface.OnClickListener {

    final ContactDetailsActivity activity;
    private final List items;

    ContactDetailsItemListener(ContactDetailsActivity activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // which is the dialog row position, so items must hold Strings in the same order as the
        // dialog rows.
        activity.setSmsNumber((String)items.get(which));
    }
}
