/*
 * Click handler whose onClick has an empty body, so a press has no effect beyond what the dialog
 * does on its own.
 */
package com.belrorix.voxox.ui.messages;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

    final MyLocationMapFragmentActivity activity;

    NoOpClickListener(MyLocationMapFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
