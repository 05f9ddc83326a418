/*
 * Same as the error callback, but on failure it also clears the screen's createRequested flag. It
 * then shows the message or the connection error on the name field, and it always re-enables the
 * done item.
 */
package com.belrorix.voxox.ui.groupmessaging;

import android.text.TextUtils;

import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.SyncManager;

class GroupNameResultCallback implements SyncManager.Callback {

	final GroupMessagingGroupNameActivity activity;

	GroupNameResultCallback(GroupMessagingGroupNameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(boolean isSuccessful, final String errorMessage) {
		if (!isSuccessful) {
			// GroupNameEditReceiver's ADD case moves on only while createRequested is true, so
			// clearing it keeps a later ADD broadcast from opening the members screen.
			activity.createRequested = false;
			// display the error message in the parameter set
			if (!TextUtils.isEmpty(errorMessage)) {
				activity.nameInput.setError(errorMessage);
			} else {
				activity.nameInput.setError(activity.getString(R.string.error_internet_message)); // default error message
			}
			activity.nameInput.requestFocus();
		}
		activity.setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
		activity.doneItem.setVisible(true);
	}
}
