/*
 * Reports a group-name request's outcome on the name screen. On failure it shows an error on the
 * name field and focuses it. On any outcome it hides the busy spinner and shows the done item
 * again.
 */
package com.belrorix.voxox.ui.groupmessaging;

import android.text.TextUtils;

import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.SyncManager;

class GroupNameErrorCallback implements SyncManager.Callback {

	final GroupMessagingGroupNameActivity activity;

	GroupNameErrorCallback(GroupMessagingGroupNameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(boolean isSuccessful, String errorMessage) {
		if (!isSuccessful) {
			// display the error message in the parameter set
			if (!TextUtils.isEmpty(errorMessage)) {
				activity.nameInput.setError(errorMessage);
			} else {
				// A null or empty message falls back to the generic connection error string.
				activity.nameInput.setError(activity.getString(R.string.error_internet_message)); // default error message
			}
			activity.nameInput.requestFocus();
		}
		activity.setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
		activity.doneItem.setVisible(true);
	}
}
