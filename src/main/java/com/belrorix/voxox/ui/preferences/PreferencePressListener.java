/*
 * Handles clicks on preferences in the preference activity. The find-me preference opens call
 * forwarding with request code 1. The keypad preference opens country selection, preloaded with
 * the session's default country, under request code 0. Any other preference returns false so its
 * default handling still runs.
 */
package com.belrorix.voxox.ui.preferences;

import android.content.Intent;
import android.preference.Preference;

import com.belrorix.voxox.internal.SessionManager;

class PreferencePressListener implements Preference.OnPreferenceClickListener {
    final PreferenceActivity activity;

    PreferencePressListener(final PreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        boolean consumed = true;
        
        // Preferences are matched by identity against the activity's own fields; if those fields
        // are null, nothing matches and the click is left unconsumed.
        if (preference == activity.findMePref) {
        	activity.startActivityForResult(new Intent(activity.context, CallForwardingActivity.class),
        	                		 1);
        } else if (preference == activity.keypadPref) {
        	final Intent intent = new Intent(activity.context,
					CountrySelectionActivity.class);
            intent.putExtra("SELECTED_COUNTRY",
                            SessionManager.INSTANCE.getDefaultCountry(activity.context));
            activity.startActivityForResult(intent,
                            0);
        } else {
            consumed = false;
        }

        return consumed;
    }
}
