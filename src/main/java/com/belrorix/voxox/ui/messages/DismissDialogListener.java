/*
 * Closes the dialog on any button press without checking which one. Dismissing, unlike cancelling,
 * does not fire the dialog's cancel listener.
 */
package com.belrorix.voxox.ui.messages;

import android.content.DialogInterface;

/**
 * Dismisses the dialog for the owner action fragment
 */
class DismissDialogListener implements DialogInterface.OnClickListener {
    final ItemLongClickListener owner;

    DismissDialogListener(ItemLongClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
