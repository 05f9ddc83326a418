/*
 * Sends one queued outgoing message, looked up by the internal id in the intent, unless it is
 * missing or already marked SENT. SMS messages go to the VSMS endpoint and group messages to the
 * group messaging endpoint; any other kind is not sent and is marked FAILED. A send counts only
 * when the server replies with a non-zero timestamp, and for SMS also a non-empty message id.
 * Success leaves the message SENT and records the timestamp in SessionManager; anything else marks
 * it FAILED.
 */
package com.belrorix.voxox.services;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.SyncManager;
import com.belrorix.voxox.internal.datatypes.GroupChatMessage;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.parser.TimestampParser;
import com.belrorix.voxox.parser.groupchat.ChatSendParser;
import com.belrorix.voxox.api.response.ChatSendResponse;
import com.belrorix.voxox.api.response.SmsSendResponse;
import com.belrorix.voxox.utils.ApiParams;
import com.belrorix.voxox.utils.config.ApiConfig;
import com.belrorix.voxox.utils.tasks.RestfulHttpSyncTask;

import java.util.List;

public class SendMessageIntentService extends QueuedIntentService {

  public SendMessageIntentService() {
    super(SendMessageIntentService.class.getCanonicalName());
  }

  @Override
  protected void onHandleQueuedIntent(Intent intent) {
    // A missing extra gives id 0, which is looked up like any other id.
    final long id = intent.getLongExtra(
        "VoxoxInternalMessageKey", 0);

    final Message2 message = MessagesManager.INSTANCE.getMessage(id);

    if (null != message) {
      // Messages already marked SENT are skipped, so repeating the same intent does not send
      // twice.
      if (Message2.MessageStatus.SENT != message.getStatus()) {
        long time = 0;
        boolean success = false;
        if (message.isSms()) {
          RestfulHttpSyncTask task =
              null;

          // The normalized address is preferred, with the raw address as fallback. A translated
          // message goes out in its translation.
          List args = ApiParams.smsParams(
              this,
              message.getTranslation() != null ? message.getTranslation() : message.getBody(),
              message.getNormalizedAddress() != null ?
                  message.getNormalizedAddress() : message.getAddress());

          task = new RestfulHttpSyncTask<>(
              ApiConfig.getVsmsUrl(), args, new TimestampParser());

          if (task.execute() == 0) {
            time = ((SmsSendResponse) task
                .getResult()).getTimestamp();
            final String messageId =
                ((SmsSendResponse) task.getResult())
                .getMessageId();
            // SENT is set here before the zero-timestamp check below, so a reply with a message id
            // but timestamp 0 is first marked SENT and then overwritten with FAILED.
            if (!TextUtils.isEmpty(messageId)) {
              MessagesManager.INSTANCE
              .setStatus(
                  id, time, Message2.MessageStatus.SENT,
                  messageId);
              success = true;
            } else {
              Log.e(SendMessageIntentService.class
                  .getSimpleName(),
                  "SMS message Id is empty!");
            }
          }
        } else if (message.isGroupMessage()) {

          // The cast requires every group message to be a GroupChatMessage.
          final GroupChatMessage groupMessage = (GroupChatMessage) message;

          List params = SyncManager.INSTANCE
              .buildParams(groupMessage.getGroupId(),
                  groupMessage.getBody(),
                  groupMessage.getMessageId()
                  );

          RestfulHttpSyncTask syncTask =
              new RestfulHttpSyncTask<>(
                  ApiConfig.getGroupMessagingUrl(),
                  params, new ChatSendParser());

          if (syncTask.execute() == 0) {
            final ChatSendResponse response = (ChatSendResponse) syncTask.getResult();
            time = response.getTimestamp();
            // As with SMS, SENT is recorded before the zero-timestamp check and may be replaced by
            // FAILED.
            MessagesManager.INSTANCE.setStatus(
                id, time, Message2.MessageStatus.SENT);
            success = true;
          }
        }
        // A zero timestamp turns success into failure; e.g. an SMS reply with message id "abc" and
        // timestamp 0 ends FAILED, and no timestamp is recorded.
        if (0 == time && success) {
          Log.e(SendMessageIntentService.class.getSimpleName(),
              "server time stamp = 0, set message status to failed!");
          success = false;
        }
        if (!success) {
          MessagesManager.INSTANCE.setStatus(id,
              Message2.MessageStatus.FAILED);
        } else {
          // Only successful sends advance the latest recorded server timestamp.
          SessionManager.INSTANCE.recordLatestTimestamp(this, time);
        }
      }
    }
  }
}
