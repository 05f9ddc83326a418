package com.belrorix.voxox.ui.groupmessaging;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Clears the error shown on the name field once a name is typed again.
 */
class GroupNameTextWatcher implements TextWatcher {

	final GroupMessagingGroupNameActivity activity;

	GroupNameTextWatcher(GroupMessagingGroupNameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (!TextUtils.isEmpty(s.toString().trim())) {
			activity.nameInput.setError(null);
		}
	}
}
