package com.belrorix.voxox.utils.tasks;

import com.belrorix.voxox.api.response.ApiResponse;
import com.belrorix.voxox.parser.PassThroughParser;
import com.belrorix.voxox.utils.ApiParams;
import com.belrorix.voxox.utils.config.ApiConfig;

/**
 * Turns do-not-disturb on or off for the number: find-me goes off while it is on. No progress is
 * shown and the result is ignored.
 */
public class ToggleDndTask extends HttpAsyncTask<ApiResponse, PassThroughParser>
	implements HttpAsyncTask.HttpAsyncTaskListener {
	private final boolean dnd;
	private final String did;

	public ToggleDndTask(boolean dnd, String did) {
		setListener(this);
		this.dnd = dnd;
		this.did = did;
	}

	@Override
	public void showProgress() {}

	@Override
	public void handleResult(Integer result) {}

	@Override
	public void initUrl() {
		this.url = ApiConfig.getExtensionUrl();
	}

	@Override
	public void buildParams() {
		this.params = ApiParams.findmeStatusParams(this.dnd, this.did);
	}

	@Override
	public void createResponse() {
		this.response = new PassThroughParser();
	}
}
