/*
 * Click handler for the call mode list: it selects the mode whose index equals the row id, not the
 * position, then refreshes the adapter so the choice is redrawn.
 */
package com.belrorix.voxox.ui.preferences;

import android.view.View;
import android.widget.AdapterView;

class CallModeItemClickListener implements AdapterView.OnItemClickListener {
  final CallModeDialogPreference preference;

  CallModeItemClickListener(CallModeDialogPreference preference) {
    this.preference = preference;
  }


  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    preference.modeStore.selectIndex((int) id);
    preference.modeAdapter.refresh();
  }
}
