/*
 * Closes the DTMF dialog fragment when any of its dialog buttons is pressed.
 */
package com.belrorix.voxox.ui.calls;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

	final DtmfDialogFragment fragment; 
	
	DialogDismissListener(DtmfDialogFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.fragment.dismiss();
	}
}
