/*
 * Handles a row picked in the linked-contact chooser by opening that contact's details for the
 * phone number the chooser was shown for.
 */
package com.belrorix.voxox.ui.adapters;

import android.content.DialogInterface;

import java.util.List;

class ContactSelectListener implements DialogInterface.OnClickListener {
	final RecentCallsAdapter.ContactClickListener holder;
	private final List linkedContacts;
	private final String phoneNumber;

	ContactSelectListener(RecentCallsAdapter.ContactClickListener holder, List linkedContacts, String phoneNumber) {
		this.holder = holder;
		this.linkedContacts = linkedContacts;
		this.phoneNumber = phoneNumber;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog items are built from linkedContacts in the same order, so which indexes it
		// directly; element 0 of each entry is the user id.
		Integer[] contact = (Integer[]) this.linkedContacts.get(which);
		this.holder.openContactDetails(phoneNumber, contact[0]);
	}
}
