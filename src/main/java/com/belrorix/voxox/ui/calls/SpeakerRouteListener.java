package com.belrorix.voxox.ui.calls;

import android.content.DialogInterface;

/**
 * Routing dialog button: plays the call through the speaker.
 */
class SpeakerRouteListener implements DialogInterface.OnClickListener {

	final InCallControls controls;

	SpeakerRouteListener(InCallControls controls) {
		this.controls = controls;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		controls.notifyTrigger(8);
	}
}
