/*
 * Dialog click listener whose onClick does nothing; it only keeps the
 * RecentCallsAdapter.ContactClickListener it was built with.
 */
package com.belrorix.voxox.ui.adapters;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final RecentCallsAdapter.ContactClickListener holder;

	CancelClickListener(RecentCallsAdapter.ContactClickListener holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
