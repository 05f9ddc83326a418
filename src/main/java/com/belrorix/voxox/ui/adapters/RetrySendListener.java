/*
 * Retries sending a failed message from the resend dialog. With a network, it loads the message by
 * the static messageTimeStamp, marks the stored row RETRY and hands the message, with RETRY
 * status, to MessagesManager.processOutgoing; without one, it shows a no-network alert. The dialog
 * is dismissed in both cases.
 */
package com.belrorix.voxox.ui.adapters;

import android.annotation.SuppressLint;
import android.view.View;

import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.utils.AlertUtils;
import com.belrorix.voxox.utils.NetworkUtils;

class RetrySendListener implements View.OnClickListener {
	final UniversalMessagingAdapter.ResendDialogFragment holder;

	RetrySendListener(UniversalMessagingAdapter.ResendDialogFragment holder) {
		this.holder = holder;
	}

	/**
	 * Lint is silenced for the API checks on the calls made through the fragment's activity.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		if (NetworkUtils.isNetworkAvailable(holder.getActivity())) {
			Message2 message = MessagesManager.INSTANCE.getMessage(UniversalMessagingAdapter.ResendDialogFragment.messageTimeStamp);

			// The stored row, matched by its creation time, is set to RETRY before the message is
			// passed on for sending.
			DatabaseManager.INSTANCE.updateStatus(message.getCreated(), Message2.MessageStatus.RETRY);
			MessagesManager.INSTANCE.processOutgoing(holder.getActivity(), message.withStatus(Message2.MessageStatus.RETRY));
		} else {
			AlertUtils.showAlert(holder.getActivity(), holder.getString(R.string.prompt_no_network_available), true);
		}
		holder.dismiss();
	}
}
