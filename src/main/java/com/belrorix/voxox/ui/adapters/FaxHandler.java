/*
 * Pulls the file name stored under "faxFileNameKey" from the message bundle and opens that fax
 * through the holder.
 */
package com.belrorix.voxox.ui.adapters;

import android.os.Handler;
import android.os.Message;

class FaxHandler extends Handler {
	final UniversalMessagingAdapter.FaxClickListener holder;

	FaxHandler(UniversalMessagingAdapter.FaxClickListener holder) {
		this.holder = holder;
	}

	@Override
	public void handleMessage(Message msg) {
		String fileName = msg.getData().getString("faxFileNameKey");

		holder.openFax(fileName);
	}
}
