/*
 * Dialog click listener that ignores every click; it only keeps a reference to the contact details
 * activity.
 */
package com.belrorix.voxox.ui.contacts;

import android.content.DialogInterface;

class ContactDetailsNoOpListener implements DialogInterface.OnClickListener {

    final ContactDetailsActivity activity;

    ContactDetailsNoOpListener(ContactDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        // takes no action
    }

}
