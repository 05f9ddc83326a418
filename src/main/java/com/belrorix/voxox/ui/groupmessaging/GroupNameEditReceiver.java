package com.belrorix.voxox.ui.groupmessaging;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belrorix.voxox.internal.database.DatabaseManager;

class GroupNameEditReceiver extends BroadcastReceiver {

	final GroupMessagingGroupNameActivity activity;

	GroupNameEditReceiver(GroupMessagingGroupNameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// An empty or missing extra maps to EMPTY; an unknown name makes valueOf throw.
		String editMode = intent.getStringExtra("com.belrorix.voxox.internal.DatabaseManager.GROUP_MESSAGING_EDIT"); // look for the defined edit mode constant
		DatabaseManager.GroupAction mode =
				(TextUtils.isEmpty(editMode)) ?
						DatabaseManager.GroupAction.EMPTY :
						DatabaseManager.GroupAction.valueOf(editMode);
		
		if (action.equals("com.belrorix.voxox.internal.DatabaseManager.GROUP_MESSAGING_DATASET_UPDATE_COMPLETE")) {
			switch (mode) {
			// ADD reads the new group's id from the broadcast; with no id the screen stays open.
			// Only the group this screen asked to create counts, not a sync's.
			case ADD:
				if (!activity.createRequested) {
					break;
				}
				// we've got the added group id returned
				activity.groupId = intent.getStringExtra("com.belrorix.voxox.internal.DatabaseManager.GROUP_MESSAGING_GROUP_ID");
				if (activity.groupId != null) {
					Intent membersToGroupMessaging = new Intent(activity, MembersToGroupMessagingActivity.class);
					membersToGroupMessaging.putExtra("GroupId", activity.groupId);
					// setResult comes before finish so the caller gets RESULT_OK with the same
					// intent that opens the members screen.
					membersToGroupMessaging.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.setResult(Activity.RESULT_OK, membersToGroupMessaging);
					activity.startActivity(membersToGroupMessaging);
					activity.finish();
				}
				break;
			// EDIT hands the existing groupId back to the caller unchanged, once that group changed.
			case EDIT:
				if (!TextUtils.equals(activity.groupId, intent.getStringExtra("com.belrorix.voxox.internal.DatabaseManager.GROUP_MESSAGING_GROUP_ID"))) {
					break;
				}
				// edit done, we can return
				Intent result = new Intent();
				result.putExtra("GroupId", activity.groupId);
				activity.setResult(Activity.RESULT_OK, result);
				activity.finish();
				break;
			// DELETE and EMPTY are ignored, as is any other broadcast action.
			case DELETE:
			case EMPTY:
			default:
				break;
			}
			
		}
	}
	
}
