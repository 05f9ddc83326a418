/*
 * Handles the positive button of the remove-me confirmation: it reads GroupId from the details
 * activity's launch intent and passes it to SyncManager.updateActiveSetting, with a
 * RemoveMeCallback that closes the screen on success.
 */
package com.belrorix.voxox.ui.groupmessaging;

import android.content.Context;
import android.content.DialogInterface;

import com.belrorix.voxox.internal.SyncManager;

class RemoveMeClickListener implements DialogInterface.OnClickListener {

	final GroupMessagingDetailsActivity activity;
	private final Context context;

	RemoveMeClickListener(final GroupMessagingDetailsActivity activity
			, final Context context) {

		this.activity = activity;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		String groupId = activity.getIntent().getStringExtra("GroupId");
		SyncManager.INSTANCE.updateActiveSetting(groupId, new RemoveMeCallback(this, context));
	}
}
