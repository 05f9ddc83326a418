/*
 * Dialog button handler that just cancels the dialog it belongs to, leaving the forwarding data
 * unchanged.
 */
package com.belrorix.voxox.ui.preferences;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

  final CallForwardingActivity activity;

  CancelDialogListener(CallForwardingActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int id) {
    dialog.cancel();
  }
}
