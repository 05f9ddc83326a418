/*
 * Dialog click listener that ignores the click; it only holds the contact details activity passed
 * to it.
 */
package com.belrorix.voxox.ui.contacts;

import android.content.DialogInterface;

class ContactDetailsEmptyListener implements DialogInterface.OnClickListener{

    final ContactDetailsActivity activity;

    ContactDetailsEmptyListener(ContactDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {}

}
