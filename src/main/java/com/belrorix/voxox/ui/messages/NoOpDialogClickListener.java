/*
 * Dialog click listener that does nothing for any button index.
 */
package com.belrorix.voxox.ui.messages;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    final UniversalMessagingActivity activity;

    NoOpDialogClickListener(final UniversalMessagingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // no-op
    }
}
