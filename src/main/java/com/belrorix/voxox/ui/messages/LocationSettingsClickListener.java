/*
 * Opens the system location source settings screen from the messaging activity when any button it
 * is attached to is pressed.
 */
package com.belrorix.voxox.ui.messages;

import android.content.DialogInterface;
import android.content.Intent;

class LocationSettingsClickListener implements DialogInterface.OnClickListener {
    final UniversalMessagingActivity activity;

    LocationSettingsClickListener(UniversalMessagingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The intent has no extras, so the settings screen returns nothing to the activity.
        activity.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
