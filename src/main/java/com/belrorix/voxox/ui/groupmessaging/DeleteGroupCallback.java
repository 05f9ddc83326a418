/*
 * Receives the delete-group result: on success it finishes the details activity held by the click
 * listener, and on failure it shows resultMessage in an alert on the stored context.
 */
package com.belrorix.voxox.ui.groupmessaging;

import android.content.Context;

import com.belrorix.voxox.internal.SyncManager;
import com.belrorix.voxox.utils.AlertUtils;

class DeleteGroupCallback implements SyncManager.Callback {

	private final Context context;
	final DeleteGroupClickListener parent;

	DeleteGroupCallback(final DeleteGroupClickListener parent
			, final Context context) {
		this.parent = parent;
		this.context = context;
	}

	@Override
	public void onResult(boolean isSuccess, String resultMessage) {

		if (isSuccess) {
			parent.activity.finish();
		} else {
			AlertUtils.showAlert(context, resultMessage, true);
		}
	}
}
