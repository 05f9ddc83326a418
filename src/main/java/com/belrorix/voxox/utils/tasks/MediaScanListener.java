package com.belrorix.voxox.utils.tasks;

import android.media.MediaScannerConnection;
import android.net.Uri;

class MediaScanListener implements MediaScannerConnection.MediaScannerConnectionClient {
	
	final DownloadTask owner;
	private MediaScannerConnection scanner = null;
	
	/**
	 * Connecting here starts the sequence: scan on connect, disconnect on completion. A null MIME
	 * type lets the scanner infer it from the file extension.
	 */
	MediaScanListener(DownloadTask owner) {
		this.owner = owner;
		this.scanner = new MediaScannerConnection(this.owner.context, this);
		this.scanner.connect();
	}
	
	@Override
	public void onMediaScannerConnected() {
		this.scanner.scanFile(this.owner.outputPath, null);
	}
			
	@Override
	public void onScanCompleted(String path, Uri uri) {
		this.scanner.disconnect();
	}
}
