/*
 * Cancels the dialog it is attached to when any of its buttons is pressed, without checking which
 * button it was.
 */
package com.belrorix.voxox.ui.messages;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

    final UniversalMessagingActivity activity;

    CancelDialogListener(UniversalMessagingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // cancel() rather than dismiss() also fires any cancel listener set on the dialog.
        dialog.cancel();
    }
}
