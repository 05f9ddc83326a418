/*
 * Uploads the call-forwarding settings to the extension URL, with no progress display and no
 * result handling. buildParams starts from the save parameters, flagged by whether any forwarding
 * numbers exist, and then appends one indexed group of parameters per number.
 */
package com.belrorix.voxox.utils.tasks;

import android.content.Context;

import com.belrorix.voxox.api.response.ApiResponse;
import com.belrorix.voxox.parser.PassThroughParser;
import com.belrorix.voxox.ui.preferences.CallForwardingPreferences;
import com.belrorix.voxox.utils.ApiParams;
import com.belrorix.voxox.utils.config.ApiConfig;

public class SettingsUploadTask extends HttpAsyncTask<ApiResponse, PassThroughParser>
	implements HttpAsyncTask.HttpAsyncTaskListener {
	private final CallForwardingPreferences preferences;
	private final Context context;

	public SettingsUploadTask(Context context, CallForwardingPreferences preferences) {
		setListener(this);
		this.context = context;
		this.preferences = preferences;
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
		// Groups are numbered from 0 in list order; for example, two numbers give groups 0 and 1.
		int i = 0;
		this.params = ApiParams.saveFindmeParams(context, !preferences.getNumbers().isEmpty());
		for (CallForwardingPreferences.ForwardingNumber n : preferences.getNumbers()) {
			// Each group carries "1" or "0" for enabled, the number, "2" when forwarding is on and
			// "1" when it is off, and the name.
			ApiParams.appendNumberParams(this.params, String.valueOf(i++), n.enabled ? "1" : "0",
				n.number,
				preferences.isForwardingEnabled() ? "2" : "1",
				n.name);
		}
	}

	@Override
	public void createResponse() {
		this.response = new PassThroughParser();
	}
}
