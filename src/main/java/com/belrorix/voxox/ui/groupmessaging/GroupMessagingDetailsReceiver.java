package com.belrorix.voxox.ui.groupmessaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belrorix.voxox.internal.database.DatabaseManager;

class GroupMessagingDetailsReceiver extends BroadcastReceiver {

	final GroupMessagingDetailsActivity activity;

	GroupMessagingDetailsReceiver(GroupMessagingDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// A missing or empty edit-mode extra becomes EMPTY; any other value must name a
		// GroupAction constant exactly, or valueOf throws IllegalArgumentException.
		String editMode = intent.getStringExtra("com.belrorix.voxox.internal.DatabaseManager.GROUP_MESSAGING_EDIT");
		
		DatabaseManager.GroupAction mode =
				(TextUtils.isEmpty(editMode)) ?
						DatabaseManager.GroupAction.EMPTY :										//	not defined
						DatabaseManager.GroupAction.valueOf(editMode);
		
		// Runs for every broadcast this receiver gets, whatever its action or mode, before the
		// view is redrawn from it.
		activity.readGroupIdFromIntent();
		if (action.equals("com.belrorix.voxox.internal.DatabaseManager.GROUP_MESSAGING_DATASET_UPDATE_COMPLETE")) {
			switch (mode) {
			// Every change redraws the group view: a removal (DELETE), a rename or status (EDIT), a sync
			// (ADD, and EMPTY once its members are stored).
			case DELETE:
			case EMPTY:
			case ADD:
			default:
				activity.refreshGroupView();
				break;
			}
		}
	}

}
