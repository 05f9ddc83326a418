/*
 * Handles the confirm dialog's negative button by closing the host map activity. The host is
 * looked up through the fragment at click time.
 */
package com.belrorix.voxox.ui.messages;

import android.content.DialogInterface;

class InvokeMapNegativeListener implements DialogInterface.OnClickListener {

    final MyLocationMapFragmentActivity.ConfirmDialogFragment fragment;

    InvokeMapNegativeListener(MyLocationMapFragmentActivity.ConfirmDialogFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The cast assumes the fragment is attached to a MyLocationMapFragmentActivity when the button
     * is clicked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((MyLocationMapFragmentActivity) fragment.getActivity()).closeActivity();
    }
}
