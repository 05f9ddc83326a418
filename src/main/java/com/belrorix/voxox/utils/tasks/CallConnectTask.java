/*
 * Schedules a ringback to a destination number through the shared HttpAsyncTask lifecycle.
 * onPreExecute calls showProgress, initUrl, buildParams and createResponse in that order, the
 * request runs in the background, and handleResult reports the outcome. A progress dialog built in
 * the constructor is shown before the request and dismissed once the result arrives.
 */
package com.belrorix.voxox.utils.tasks;

import android.app.ProgressDialog;
import android.content.Context;

import com.belrorix.voxox.R;
import com.belrorix.voxox.api.response.ApiResponse;
import com.belrorix.voxox.parser.PassThroughParser;
import com.belrorix.voxox.utils.AlertUtils;

public class CallConnectTask extends HttpAsyncTask<ApiResponse, PassThroughParser>
	implements HttpAsyncTask.HttpAsyncTaskListener {
	private final Context context;
	private final String destination;
	private final ProgressDialog progressDialog;

	public CallConnectTask(Context context, String destination) {
		// The task is its own listener; without this call, onPreExecute throws
		// IllegalStateException.
		setListener(this);
		this.context = context;
		this.destination = destination;
		this.progressDialog = new ProgressDialog(this.context);
	}

	@Override
	public void showProgress() {
		this.progressDialog.setTitle(context.getString(R.string.title_call_connect_scheduling_ringback));
		this.progressDialog.setMessage(context.getString(R.string.info_please_wait));
		this.progressDialog.show();
	}

	@Override
	public void handleResult(Integer result) {
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}

		// Any non-zero code (1 for a service error, 2 for a connection, read or parse failure)
		// shows the failure message; only 0 shows success.
		if (result != 0) {
			AlertUtils.showMessage(this.context, this.context.getString(R.string.error_call_connect_request_failed), true);
		} else {
			AlertUtils.showMessage(this.context, this.context.getString(R.string.info_call_connect_request_succeeded), true);
		}
	}

	@Override
	public void initUrl() {
		this.url = com.belrorix.voxox.utils.config.ApiConfig.getCallbackUrl();
	}

	@Override
	public void buildParams() {
		this.params = com.belrorix.voxox.utils.ApiParams.callbackParams(this.context, this.destination);
	}

	@Override
	public void createResponse() {
		this.response = new PassThroughParser();
	}
}
