/*
 * Handles the server's answer after members are added to a group. Success opens the conversation
 * for host.groupId and closes this screen. Failure shows the error in an alert. Either way it
 * hides the spinner and shows the static done and search menu items.
 */
package com.belrorix.voxox.ui.groupmessaging;

import android.content.Intent;

import com.belrorix.voxox.internal.SyncManager;
import com.belrorix.voxox.ui.messages.UniversalMessagingActivity;
import com.belrorix.voxox.utils.AlertUtils;

class MembersToGroupResultCallback implements SyncManager.Callback {

	final MembersToGroupMessagingActivity.MembersListFragment host;

	MembersToGroupResultCallback(MembersToGroupMessagingActivity.MembersListFragment host) {
		this.host = host;
	}

	@Override
	public void onResult(boolean isSuccessful, String errorMessage) {
		if (isSuccessful) {
			// Display conversation thread
			Intent intent = new Intent(host.getActivity(), UniversalMessagingActivity.class);
			// The thread is keyed by the fragment's groupId, which must already be set.
			intent.putExtra("MessageGroupId", host.groupId);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			host.startActivity(intent);

			// Finishing after startActivity leaves the conversation, not the members picker, on
			// the back stack.
			host.getActivity().finish();    // done here
		} else {
			AlertUtils.showMessage(host.getActivity(), errorMessage, true);
		}
		// These lines also run after finish(), since the activity and its static menu items are
		// still in scope.
		host.getSherlockActivity().setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
		MembersToGroupMessagingActivity.doneMenuItem.setVisible(true);
		MembersToGroupMessagingActivity.searchMenuItem.setVisible(true);
	}
}
