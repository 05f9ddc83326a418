package com.belrorix.voxox.ui.calls;

import android.content.DialogInterface;

/**
 * Routing dialog button: plays the call through the phone's earpiece (speaker and bluetooth off).
 */
class PhoneRouteListener implements DialogInterface.OnClickListener {

	final InCallControls controls;

	PhoneRouteListener(InCallControls controls) {
		this.controls = controls;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		controls.notifyTrigger(13);
	}
}
