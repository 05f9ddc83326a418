/*
 * Sends a call message's body with the from and to numbers to the translator URL, then writes the
 * returned value back into that message. It runs without a progress display through
 * HttpAsyncTask's hooks. On success the ConfigParser result's value replaces the body and the
 * status is kept; on failure the message is marked FAILED, keyed by its creation time.
 */
package com.belrorix.voxox.utils.tasks;

import android.content.Context;

import com.belrorix.voxox.api.response.GenericResponse;
import com.belrorix.voxox.parser.ConfigParser;
import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.datatypes.Message2;

public class CallUpdateTask extends HttpAsyncTask<GenericResponse, ConfigParser>
	implements HttpAsyncTask.HttpAsyncTaskListener {
	private final Message2 call;
	private final String fromNumber;
	private final String toNumber;
	private final Context context;
	private String callId;

	public CallUpdateTask(Context context, Message2 message, String fu, String tu) {
		setListener(this);
		this.context = context;
		this.call = message;
		this.fromNumber = fu;
		this.toNumber = tu;
	}

	@Override
	public void showProgress() {}

	@Override
	public void initUrl() {
		this.url = com.belrorix.voxox.utils.config.ApiConfig.getTranslatorUrl();
	}

	@Override
	public void buildParams() {
		this.params = com.belrorix.voxox.utils.ApiParams.translateParams(this.call.getBody(), this.fromNumber, this.toNumber);
	}

	@Override
	public void createResponse() {
		this.response = new ConfigParser();
	}

	@Override
	public void handleResult(Integer result) {
		if (result != 0) {
			MessagesManager.INSTANCE.setStatus(this.call.getCreated(), Message2.MessageStatus.FAILED);
		} else {
			// This is read only after result 0, from the parser that createResponse made and the
			// request filled.
			callId = this.response.getResult().getValue();

			Message2 updated = this.call.withStatusAndBody(this.call.getStatus(), this.callId);
			// Outbound messages are saved and dispatched, while inbound ones replace the stored
			// copy keyed by creation time. A message that is neither is left as it was.
			if (this.call.isOutbound()) {
				MessagesManager.INSTANCE.saveAndDispatch(this.context, updated);
			} else if (this.call.isInbound()) {
				MessagesManager.INSTANCE.updateMessage(this.call.getCreated(), updated);
			}
		}
	}
}
