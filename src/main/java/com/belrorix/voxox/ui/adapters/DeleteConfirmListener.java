/*
 * Positive-button handler for the member delete confirmation: it closes the dialog, then sends the
 * listener's group id and member id to SyncManager.updateSettings, with DeleteResultCallback
 * receiving the result.
 */
package com.belrorix.voxox.ui.adapters;

import android.content.DialogInterface;

import com.belrorix.voxox.internal.SyncManager;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final GroupMembersAdapter.MemberDeleteListener listener;

	DeleteConfirmListener(GroupMembersAdapter.MemberDeleteListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		SyncManager.INSTANCE.updateSettings(this.listener.groupId, this.listener.memberId, new DeleteResultCallback(this));
	}
}
