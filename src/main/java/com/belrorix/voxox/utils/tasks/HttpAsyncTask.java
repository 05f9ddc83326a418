/*
 * Base class for form-POST requests run off the UI thread. A listener (each subclass here passes
 * itself) sets the URL, parameters and parser on the UI thread in onPreExecute. doInBackground
 * hands them to a blocking RestfulHttpSyncTask, and onPostExecute passes its status code to
 * handleResult. The listener must be set before execute, and url, params and response must all be
 * non-null before the background step starts.
 */
package com.belrorix.voxox.utils.tasks;

import android.os.AsyncTask;

import com.belrorix.voxox.api.response.ApiResponse;
import com.belrorix.voxox.parser.ResponseParser;

import java.util.List;

import org.apache.http.NameValuePair;

public abstract class HttpAsyncTask<T extends ApiResponse, U extends ResponseParser<T>>
	extends AsyncTask<Void, Void, Integer> {
	protected String url;
	protected List<NameValuePair> params;
	protected U response;
	/**
	 * This stays -1 until a request has returned, and then holds the HTTP status copied from the
	 * requester.
	 */
	protected int responseCode = -1;
	private HttpAsyncTaskListener listener;

	public interface HttpAsyncTaskListener {
		public void showProgress();
		public void initUrl();
		public void buildParams();
		public void createResponse();
		public void handleResult(Integer result);
	}

	@Override
	protected Integer doInBackground(Void... arg) {
		return executeRequest(arg);
	}

	@Override
	protected void onPostExecute(Integer result) {
		notifyListener(result);
	}

	public void setListener(HttpAsyncTaskListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (this.listener == null) {
			throw new IllegalStateException("HttpAsyncTaskListener interface must be implemented");
		}

		// Progress is shown first, then the three fields are filled here on the UI thread, because
		// executeRequest checks them on the background thread and throws if any is still null.
		this.listener.showProgress();
		this.listener.initUrl();
		this.listener.buildParams();
		this.listener.createResponse();
	}

	protected Integer executeRequest(Void... params) {
		if (this.url == null || this.params == null || this.response == null) {
			throw new IllegalStateException("HttpAsyncTaskListener interface must be implemented and initialized properly");
		}

		final RestfulHttpSyncTask<T, U> requester =
			new RestfulHttpSyncTask<T, U>(this.url, this.params, this.response);
		Integer result = requester.execute();
		this.responseCode = requester.getResponseCode();

		return result;
	}

	protected void notifyListener(Integer result) {
		super.onPostExecute(result);
		this.listener.handleResult(result);
	}
}
