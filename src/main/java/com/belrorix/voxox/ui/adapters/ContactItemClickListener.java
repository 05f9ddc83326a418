/*
 * Toggles a contact row's selection when the row is clicked, using the contact id, group id and
 * group flag stored in the row's ContactListAdapter.ContactListHolder.
 */
package com.belrorix.voxox.ui.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;

class ContactItemClickListener implements View.OnClickListener {
	private final Context context;
	private final ContactListAdapter.ContactListHolder holder;
	final ContactListAdapter adapter;

	ContactItemClickListener(ContactListAdapter adapter, ContactListAdapter.ContactListHolder holder, Context context) {
		this.adapter = adapter;
		this.holder = holder;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		int contactUserId = holder.contactId;
		boolean isContactGroup = holder.isGroup;
		int groupId = holder.groupId;

		// Rows whose contactId is -1 or lower ignore clicks entirely. Removal updates the two
		// checkbox views here, while adding a selection is left to adapter.selectContact.
		if (contactUserId > -1) {
			Log.d("ContactListAdapter","contactUserId: "+contactUserId);
			// An already selected contact is removed from the selection and shown unchecked.
			if (adapter.isSelected(contactUserId, groupId, isContactGroup)) {
				adapter.removeSelection(contactUserId, groupId, isContactGroup);
				holder.checkboxChecked.setVisibility(View.GONE);
				holder.checkboxUnchecked.setVisibility(View.VISIBLE);
			} else {
				adapter.selectContact(contactUserId, groupId, isContactGroup, context, holder);
			}
		}
	}
}
