/*
 * Sets the user's presence message when a row of the status list is tapped. It picks a string by
 * the row id, saves it through SessionManager, then marks that row as checked in the list.
 */
package com.belrorix.voxox.ui.contacts;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.SessionManager;

class StatusItemClickListener implements AdapterView.OnItemClickListener {

	private final Context context;
	final StatusFragment parent;
	private final ListView listView;

	StatusItemClickListener(final StatusFragment parent
			, final Context context
			, final ListView listView) {

		this.parent = parent;
		this.context = context;
		this.listView = listView;
	}

	@Override
	public void onItemClick(AdapterView<?> av, View view, int position, long id) {

		// Id 1 sets the away message and id 2 the busy one. Any other id, including 0, sets the available message.
		if (id == 1L) {
			SessionManager.INSTANCE.setUserMessage(context, context.getString(R.string.info_user_msg_away));
		} else if (id == 2L) {
			SessionManager.INSTANCE.setUserMessage(context, context.getString(R.string.info_user_msg_busy));
		} else {
			SessionManager.INSTANCE.setUserMessage(context, context.getString(R.string.info_user_status_available));
		}

		// The row id is used as the check position, so id 2 checks the third row; ids and
		// positions must line up.
		listView.setItemChecked((int) id, true);
	}
}
