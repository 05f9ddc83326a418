/*
 * Restarts loader 0 of the fragment given at construction when the contacts update action arrives;
 * any other action is ignored.
 */
package com.belrorix.voxox.ui.groupmessaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the contacts to pick from after the contacts dataset has been updated.
 */
class ContactsDatasetReceiver extends BroadcastReceiver {

	final MembersToGroupMessagingActivity.MembersListFragment fragment;

	ContactsDatasetReceiver(MembersToGroupMessagingActivity.MembersListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.belrorix.voxox.internal.DatabaseManager.CONTACTS_DATASET_UPDATE_COMPLETE".equals(intent.getAction())) {
			// Restarting throws away the previous load and queries again, with the fragment as
			// callbacks and no arguments.
			fragment.getLoaderManager().restartLoader(0, null, fragment);
		}
	}
}
