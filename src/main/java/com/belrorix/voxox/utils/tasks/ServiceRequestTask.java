/*
 * Posts caller-ID parameters built from the given value to the main REST URL, with no progress
 * display and no use of the result code. It follows HttpAsyncTask's hook order and uses the
 * pass-through parser as its response.
 */
package com.belrorix.voxox.utils.tasks;

import android.content.Context;

import com.belrorix.voxox.api.response.ApiResponse;
import com.belrorix.voxox.parser.PassThroughParser;
import com.belrorix.voxox.utils.ApiParams;
import com.belrorix.voxox.utils.config.ApiConfig;

public class ServiceRequestTask extends HttpAsyncTask<ApiResponse, PassThroughParser>
	implements HttpAsyncTask.HttpAsyncTaskListener {
	private final String value;
	private final Context context;

	public ServiceRequestTask(Context context, String value) {
		setListener(this);
		this.context = context;
		this.value = value;
	}

	@Override
	public void showProgress() {}

	/**
	 * The outcome is ignored here, though the requester still reports network errors to
	 * SessionManager by itself.
	 */
	@Override
	public void handleResult(Integer result) {}

	@Override
	public void initUrl() {
		this.url = ApiConfig.getMainRestUrl();
	}

	@Override
	public void buildParams() {
		this.params = ApiParams.callerIdParams(this.context, this.value);
	}

	@Override
	public void createResponse() {
		this.response = new PassThroughParser();
	}
}
