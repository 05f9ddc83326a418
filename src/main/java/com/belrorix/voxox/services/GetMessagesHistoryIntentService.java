/*
 * Downloads message history from the VSMS endpoint, starting from the timestamp given in the
 * intent, and hands the parsed messages to MessagesManager. Exactly one message goes through
 * processInbound; any other count, including zero, goes through processBatch. A failed request
 * changes nothing.
 */
package com.belrorix.voxox.services;

import android.app.IntentService;
import android.content.Intent;

import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.parser.MessagesHistoryParser;
import com.belrorix.voxox.api.response.MessagesHistoryResponse;
import com.belrorix.voxox.utils.ApiParams;
import com.belrorix.voxox.utils.config.ApiConfig;
import com.belrorix.voxox.utils.tasks.RestfulHttpSyncTask;

import java.util.List;

public final class GetMessagesHistoryIntentService extends IntentService {

  public GetMessagesHistoryIntentService() {
    super("GetMessagesHistoryIntentService");
  }
  
  @Override
  protected void onHandleIntent(Intent intent) {    
    // A missing extra gives null, which is passed unchanged to messageHistoryParams.
    final String serverTimestamp = intent.getStringExtra("serverTimestamp");

    final RestfulHttpSyncTask task =
        new RestfulHttpSyncTask<>(
            ApiConfig.getVsmsUrl(),
            ApiParams.messageHistoryParams(this,
                serverTimestamp),
                new MessagesHistoryParser());

    if (task.execute() == 0) {
      final MessagesHistoryResponse response = (MessagesHistoryResponse) task.getResult();
      final List<Message2> messages = response.getMessages();
      if (messages.size() == 1) {
        MessagesManager.INSTANCE.processInbound(messages.get(0));
      } else {
        MessagesManager.INSTANCE.processBatch(messages);
      }
    }
  }
}
