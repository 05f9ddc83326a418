/*
 * Receives the result of a member delete. Success reloads the owning GroupMembersAdapter, and
 * failure shows an alert that embeds the returned result text.
 */
package com.belrorix.voxox.ui.adapters;

import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.SyncManager;
import com.belrorix.voxox.utils.AlertUtils;

class DeleteResultCallback implements SyncManager.Callback {
	final DeleteConfirmListener parent;

	DeleteResultCallback(DeleteConfirmListener parent) {
		this.parent = parent;
	}

	@Override
	public void onResult(boolean success, String result) {
		if (success) {
			this.parent.listener.getAdapter().reloadMembers();
		} else {
			// The failure string is a format template, so result fills its placeholder.
			String deleteError = String.format(this.parent.listener.context.getString(R.string.info_group_msg_member_delete_failed), result);
			AlertUtils.showAlert(this.parent.listener.context, deleteError, true);
		}
	}
}
