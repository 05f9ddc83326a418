/*
 * Finishes the held map activity when any button it is attached to is pressed. Which button was
 * pressed is not checked.
 */
package com.belrorix.voxox.ui.messages;

import android.content.DialogInterface;

class FinishActivityClickListener implements DialogInterface.OnClickListener {

    final MyLocationMapFragmentActivity activity;

    FinishActivityClickListener(MyLocationMapFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
