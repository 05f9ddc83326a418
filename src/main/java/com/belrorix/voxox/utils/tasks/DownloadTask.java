package com.belrorix.voxox.utils.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.belrorix.voxox.R;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads sUrl[0] to outputPath with a 0-100 progress dialog. The back key in that dialog
 * cancels the task.
 */
public class DownloadTask extends AsyncTask<String, Integer, Boolean> {
		
	final Context context;
	final String outputPath;
	private ProgressDialog progressDialog;
	
	public DownloadTask(final Context context, final String outputPath) {
		this.context = context; 
		this.outputPath = outputPath;
		this.progressDialog = new ProgressDialog(this.context);
		this.progressDialog.setOnKeyListener(new DownloadCancelListener(DownloadTask.this));
		this.progressDialog.setMessage(context.getString(R.string.info_dialog_message));
		this.progressDialog.setIndeterminate(false);
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		this.progressDialog.setMax(100);
	}

	@Override
	protected Boolean doInBackground(String... sUrl) {
	    InputStream input = null;
	    OutputStream output = null;
	    HttpURLConnection connection = null;
	    try {
	        URL url = new URL(sUrl[0]);
	        connection = (HttpURLConnection) url.openConnection();
	        connection.connect();
	        // this will be useful so that you can show a typical 0-100% progress bar; an unknown
	        // length (0 or -1) shows no progress
	        int fileLength = connection.getContentLength();
	        
	        // progress by byte downloaded
	        long startTime = System.currentTimeMillis();	        
	        long total = 0; // total
	        
	        // download the file
	        byte data[] = new byte[1024];
	        
	        input = new BufferedInputStream(connection.getInputStream());
	        output = new FileOutputStream(outputPath);
	        
	        int count;
	        boolean stop = false;

	        while (!stop && (count = input.read(data)) != -1) {
	            total += count;
	            // publishing the progress....
	            if (fileLength > 0)
	                publishProgress((int) (total * 100 / fileLength));
	            output.write(data, 0, count);
	            
	            // check cancel every 100KB
	            if(total/102400 != (total-count)/102400) {
					long currentTime = System.currentTimeMillis();
					if(currentTime - startTime > 2000) {
						if(!isCancelled())
							startTime = currentTime;
						else
							stop = true;
					}
				}
	        }
	        // An empty download also counts as failure. A stopped download is not flushed, and the
	        // partial file stays on disk.
	        stop = stop || total == 0;
	        if(!stop) {
	        	output.flush();
	        }
	        return !stop;
	    } catch (Exception e) {
	        return false;
	        
	    } finally {
	        // Connection is released first, then the streams closed. A close error is ignored, so
	        // the value already returned stands.
	        if (connection != null)
	            connection.disconnect();
	        // close resources
	        try {
	            if (output != null)
	                output.close();
	            if (input != null)
	                input.close();
	        } catch (IOException ignored) {
	        }
	    }
	}

	@Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.progressDialog.show();
    }
	
	@Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        this.progressDialog.setProgress(progress[0]);
    }
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// A cancelled task skips onPostExecute, so the dialog is dismissed here.
		this.progressDialog.dismiss();
	}
	
    @Override
    protected void onPostExecute(Boolean result) {
    	notifyDownloadFinished(result);
    }	
    
	protected void notifyDownloadFinished(Boolean result) {		
				
		// Creating the listener starts a media scan of outputPath for both outcomes.
		MediaScanListener mediaScannerClient = new MediaScanListener(DownloadTask.this);
				
		this.progressDialog.dismiss();
		
		// broadcast result
		Intent intent = new Intent();
		intent.setAction("com.belrorix.voxox.tasks.DOWNLOAD_MEDIA_FILE");
		// The file name extra is set only on success, so its absence means failure.
		// DownloadCancelListener sends the same action without it.
		if(result)			
			intent.putExtra("com.belrorix.voxox.tasks.OUTPUT_MEDIA_FILE_NAME", this.outputPath);
		
		android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);	
	}
}
