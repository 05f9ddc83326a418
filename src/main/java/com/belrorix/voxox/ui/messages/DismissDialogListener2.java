/*
 * Dialog button handler that dismisses the dialog for any button index and does nothing else in
 * onClick.
 */
package com.belrorix.voxox.ui.messages;

import android.content.DialogInterface;

class DismissDialogListener2 implements DialogInterface.OnClickListener {
    final UniversalMessagingActivity.MessagesFragment adapterHolder;

    DismissDialogListener2(final UniversalMessagingActivity.MessagesFragment messagesFragment) {
        this.adapterHolder = messagesFragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        dialog.dismiss();
    }
}
