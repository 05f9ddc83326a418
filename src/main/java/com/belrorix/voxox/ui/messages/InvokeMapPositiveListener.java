/*
 * Handles the confirm dialog's positive button by running the host map activity's onMapReadyHook.
 * The host is looked up at click time.
 */
package com.belrorix.voxox.ui.messages;

import android.content.DialogInterface;

class InvokeMapPositiveListener implements DialogInterface.OnClickListener {

    final MyLocationMapFragmentActivity.ConfirmDialogFragment fragment;

    InvokeMapPositiveListener(MyLocationMapFragmentActivity.ConfirmDialogFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The cast assumes the fragment is attached to a MyLocationMapFragmentActivity when the button
     * is clicked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((MyLocationMapFragmentActivity) fragment.getActivity()).onMapReadyHook();
    }
}
