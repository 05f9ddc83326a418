package com.belrorix.voxox.utils.tasks;

import android.content.Context;

import com.belrorix.voxox.api.response.ResponseData;
import com.belrorix.voxox.parser.ResponseDataParser;
import com.belrorix.voxox.utils.ApiParams;
import com.belrorix.voxox.utils.config.ApiConfig;

public class RegistrationTask extends HttpAsyncTask<ResponseData, ResponseDataParser> implements HttpAsyncTask.HttpAsyncTaskListener {
		
	private final RegistrationAction callback;
	private final Context context;
	private String encodedText;
	
	public RegistrationTask(final Context context, final String text, RegistrationAction callback) {
		this.context = context;
		this.callback = callback;
		// Sent as is: the request body is URL-encoded as a whole.
		this.encodedText = text;
		setListener(this);
	}
	
	@Override
	public void showProgress() {
		// nothing to show
	}

	@Override
	public void initUrl() {
		url = ApiConfig.getMobileUrl();
	}

	@Override
	public void buildParams() {
		// Any action other than REGISTER sends the unregister params.
		if (RegistrationAction.REGISTER == callback)
			params = ApiParams.gcmRegisterParams(context, encodedText);
		else 
			params = ApiParams.unregisterTokenParams(context, encodedText);
	}

	@Override
	public void createResponse() {
		response = new ResponseDataParser();		
	}

	@Override
	public void handleResult(Integer resultCode) {
		if (resultCode == 0) {
		}
	}
	
	// registration callback type
	public enum RegistrationAction  {
		REGISTER, UNREGISTER
		
	}

}
