package com.belrorix.voxox.utils.tasks;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

class DownloadCancelListener implements DialogInterface.OnKeyListener {

	final DownloadTask owner;
	
	DownloadCancelListener(DownloadTask owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	    // Reacts only to the back key press, not its release, so the broadcast goes out once per
	    // press. cancel(true) may interrupt the download thread.
	    if (event.getAction() == KeyEvent.ACTION_DOWN) {
	        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	             this.owner.cancel(true);
	             
	            // broadcast interruption
	           	Intent intent = new Intent();
	           	intent.setAction("com.belrorix.voxox.tasks.DOWNLOAD_MEDIA_FILE");
	           	android.support.v4.content.LocalBroadcastManager.getInstance(this.owner.context).sendBroadcast(intent);
	        }
	    }
	    // The key is left unconsumed, so the dialog still handles back itself.
	    return false;
	}
}
