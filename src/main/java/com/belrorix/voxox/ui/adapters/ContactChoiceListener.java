package com.belrorix.voxox.ui.adapters;

import android.content.DialogInterface;

import java.util.List;

class ContactChoiceListener implements DialogInterface.OnClickListener {
	final ContactListAdapter adapter;
	private final List userIds;
	private final List userNumbers;
	private final ContactListAdapter.ContactListHolder holder;

	ContactChoiceListener(ContactListAdapter adapter, List userIds, List userNumbers, ContactListAdapter.ContactListHolder holder) {
		this.adapter = adapter;
		this.userIds = userIds;
		this.userNumbers = userNumbers;
		this.holder = holder;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the chosen dialog row. userIds and userNumbers must be parallel lists of Integer
		// and String, in the same order as the dialog items.
		adapter.addSelection((Integer) userIds.get(which), (String) userNumbers.get(which), holder);
	}
}
