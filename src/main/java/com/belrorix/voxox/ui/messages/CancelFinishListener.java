/*
 * Closes the held map activity as soon as the dialog is cancelled, for example by the back button,
 * so the screen does not outlive its dialog.
 */
package com.belrorix.voxox.ui.messages;

import android.content.DialogInterface;

/**
 * Cancelling the dialog will just finish the activity.
 */
class CancelFinishListener implements DialogInterface.OnCancelListener {

    final MyLocationMapFragmentActivity activity;

    CancelFinishListener(MyLocationMapFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
