package com.belrorix.voxox.utils.tasks;

import android.os.AsyncTask;
import android.os.Build;

import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.datatypes.Attachment;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.ui.adapters.UniversalMessagingAdapter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the URL given as the first argument to filePath, then points the message's attachment
 * at that file, or hands the file to the voicemail or fax listener that asked for it.
 */
public class FileDownloadTask extends AsyncTask<String, Void, Boolean> {
	private static final String TAG = FileDownloadTask.class.getSimpleName();

	private final long callId;
	private final boolean saveLocally;
	private final String filePath;
	private UniversalMessagingAdapter.VoicemailPlayerListener voicemailListener;
	private UniversalMessagingAdapter.FaxClickListener faxListener;

	@Override
	protected Boolean doInBackground(String... params) {
		return downloadFile(params);
	}

	public FileDownloadTask(String filePath, long callId, boolean saveLocally) {
		this.filePath = filePath;
		this.callId = callId;
		this.saveLocally = saveLocally;
	}

	public FileDownloadTask(UniversalMessagingAdapter.VoicemailPlayerListener listener, File file) {
		this(file.getAbsolutePath(), 0, false);
		this.voicemailListener = listener;
	}

	public FileDownloadTask(UniversalMessagingAdapter.FaxClickListener listener, File file) {
		this(file.getAbsolutePath(), 0, false);
		this.faxListener = listener;
	}

	/**
	 * A listener gets the file name, or null when the download failed.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		String fileName = result ? this.filePath : null;
		if (this.voicemailListener != null) {
			this.voicemailListener.onVoicemailDownloaded(fileName);
		} else if (this.faxListener != null) {
			this.faxListener.onFaxDownloaded(fileName);
		}
	}

	protected Boolean downloadFile(String... filesUrl) {
		try {
			// Only the first URL is used, and the target file is opened before the download
			// starts.
			if (this.downloadTo(filesUrl[0], new FileOutputStream(new File(this.filePath)))) {
				// A voicemail or fax file is not an attachment.
				if (this.voicemailListener != null || this.faxListener != null) {
					return true;
				}
				Message2 cm = MessagesManager.INSTANCE.getMessage(this.callId);
				// If the message is gone by then, the downloaded file stays but the result is
				// false.
				if (cm != null) {
					Attachment newAttachment = cm.getAttachment().withFiles(null, this.filePath);
					// The overload that takes text rebuilds a group message's JSON body.
					if (cm.isGroupMessage()) {
						MessagesManager.INSTANCE.setContent(this.callId, newAttachment, this.saveLocally, cm.getBody());
					} else {
						MessagesManager.INSTANCE.setContent(this.callId, newAttachment, this.saveLocally);
					}
					return true;
				}
			}
		} catch (FileNotFoundException e) {
			return false;
		}
		return false;
	}

	/**
	 * Downloads the contents of given URL to an OutputStream.
	 *
	 * @param url the URL whose contents to download.
	 * @param out OutputStream to download the URL contents to.
	 * @return true if and only if the operation succeeds.
	 */
	public boolean downloadTo(String url, OutputStream out) {
		// Reads byte by byte, but both sides are wrapped in 8 KB buffers so the real I/O happens
		// in blocks. Closing output also closes the stream that was passed in.
		disableKeepAliveOnOldDevices();
		HttpURLConnection cn = null;
		BufferedInputStream in = null;
		OutputStream output = null;
		try {
			int b;

			cn = (HttpURLConnection) new URL(url).openConnection();

			in = new BufferedInputStream(cn.getInputStream(), 8192);
			output = new BufferedOutputStream(out, 8192);
			while ((b = in.read()) != -1) {
				output.write(b);
			}
			return true;
		} catch(IOException e) {
			return false;
		} finally {
			if (cn != null) {
				cn.disconnect();
			}
			try	{
				if (output != null) {
					output.close();
				}
				if (in != null) {
					in.close();
				}
			} catch(IOException e) {
				//ignore
			}
		}
	}

	/**
	 * Disable connection keep-alive on old devices.
	 */
	public static void disableKeepAliveOnOldDevices() {
		// Below Froyo (API 8), keep-alive is switched off through the process-wide http.keepAlive
		// property, which affects every later connection.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}
}
