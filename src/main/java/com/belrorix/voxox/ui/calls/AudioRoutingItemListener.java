package com.belrorix.voxox.ui.calls;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.belrorix.voxox.R;

/**
 * Routing popup: speaker, bluetooth or the phone's earpiece, reported with the same codes as the
 * routing dialog's buttons.
 */
class AudioRoutingItemListener implements PopupMenu.OnMenuItemClickListener {

	final InCallControls controls;

	AudioRoutingItemListener(InCallControls controls) {
		this.controls = controls;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_speaker) {
			controls.notifyTrigger(8);
		} else if (itemId == R.id.menu_bluetooth) {
			controls.notifyTrigger(12);
		} else if (itemId == R.id.menu_phone) {
			controls.notifyTrigger(13);
		} else {
			return false;
		}
		return true;
	}
}
