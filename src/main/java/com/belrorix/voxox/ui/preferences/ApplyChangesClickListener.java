/*
 * Handles the apply button of the advanced preferences screen: it saves the settings, shows a long
 * toast confirming the change, then closes the activity.
 */
package com.belrorix.voxox.ui.preferences;

import android.view.View;
import android.widget.Toast;

import com.belrorix.voxox.R;

class ApplyChangesClickListener implements View.OnClickListener {

  final AdvancedPreferencesActivity activity;

  ApplyChangesClickListener(AdvancedPreferencesActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.saveSettings();
    Toast.makeText(view.getContext(), activity.getResources().getString(R.string.info_pref_changes_applied), Toast.LENGTH_LONG).show();

    activity.finish();

  }
}
