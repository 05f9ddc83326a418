/*
 * Copies the static CopyTextDialogFragment.messageBody to the system clipboard, then dismisses the
 * fragment. The clipboard API is picked at run time: Honeycomb and later use a ClipData labelled
 * "Message", and older devices use the text-only android.text.ClipboardManager.
 */
package com.belrorix.voxox.ui.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;

import com.belrorix.voxox.utils.DeviceInfo;

class CopyMessageListener implements View.OnClickListener {
	final UniversalMessagingAdapter.CopyTextDialogFragment holder;

	CopyMessageListener(UniversalMessagingAdapter.CopyTextDialogFragment holder) {
		this.holder = holder;
	}

	/**
	 * Lint is silenced because the newer clipboard classes are referenced, but they are reached
	 * only after the Honeycomb check below.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		if (DeviceInfo.isHoneycombOrLater()) {
			// getActivity() must be non-null here, so the fragment has to be attached when the
			// click arrives.
			ClipboardManager clipboard = (android.content.ClipboardManager) this.holder.getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
			android.content.ClipData clip = ClipData.newPlainText("Message", UniversalMessagingAdapter.CopyTextDialogFragment.messageBody);
			clipboard.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) this.holder.getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
			clipboard.setText(UniversalMessagingAdapter.CopyTextDialogFragment.messageBody);
		}
		this.holder.dismiss();
	}
}
