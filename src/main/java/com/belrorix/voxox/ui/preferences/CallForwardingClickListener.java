/*
 * Click handler that asks the call forwarding activity to open its dialog for adding a forwarding
 * number.
 */
package com.belrorix.voxox.ui.preferences;

import android.view.View;

class CallForwardingClickListener implements View.OnClickListener {

  final CallForwardingActivity activity;

  CallForwardingClickListener(CallForwardingActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.showAddNumberDialog();
  }
}
