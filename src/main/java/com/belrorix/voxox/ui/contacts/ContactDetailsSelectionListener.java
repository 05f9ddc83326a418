/*
 * Handles a pick from a dialog list by closing the dialog and asking the details activity to start
 * an action on the chosen entry, along with the flag fixed at construction.
 */
package com.belrorix.voxox.ui.contacts;

import android.content.DialogInterface;

import java.util.List;

class ContactDetailsSelectionListener implements DialogInterface.OnClickListener {

    final ContactDetailsActivity activity;
    private final List items;
    private final boolean flag;

    ContactDetailsSelectionListener(ContactDetailsActivity activity,
            List items, boolean flag) {
        this.activity = activity;
        this.items = items;
        this.flag = flag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // which indexes items directly, so the list must match the dialog rows one to one.
        activity.startAction((String)items.get(which), this.flag);
    }
}
