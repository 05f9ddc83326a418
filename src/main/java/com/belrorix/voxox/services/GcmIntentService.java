/*
 * Handles push messages delivered through Google Cloud Messaging. For each received message it
 * builds a GcmMessage from the intent extras and derives a key from it. If the key matches the one
 * last stored in SessionManager, the message is skipped. Otherwise it stores the new key and,
 * depending on the payload, shows a notification, hands a fax to MessagesManager, refreshes the
 * data summary or history, or starts SIP services for an incoming call. The wakeful intent is
 * released at the end of each onHandleIntent call that returns normally.
 */
package com.belrorix.voxox.services;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.belrorix.voxox.data.calllog.SipCallManager;
import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.NotificationHelper;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.FaxMessage;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.receivers.GcmBroadcastReceiver;
import com.belrorix.voxox.utils.sip.SipRegistrationStatus;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class GcmIntentService extends IntentService {
  /**
   * Key of the most recent message built; duplicate detection compares against the key persisted
   * in SessionManager, not this field.
   */
  private static String lastMessage = "";

  /**
   * Google C2DM message
   *
   * format:
   * {"m":"Text of the message","id":"Unique ID got from server","t":"1","u":"UserID","f":"+1234567890" }
   */
  public static class GcmMessage {
    String messageText;
    String messageId;
    String accountId;
    String mpMessage;
    String from;
    String extraId;
    String text;
    String data;
    String messageType;
    String sender;
    String sipAddress;

    /**
     * Build GCM overall-message object
     */
    GcmMessage(Intent intent) {
      // Two payload shapes are read: an "mp_message" text with an optional "from" sender, or "id",
      // "text" and "data" extras whose data holds a JSON object. Only the second shape fills the
      // type and JSON-derived fields.
      final Bundle b = intent.getExtras();
      mpMessage = b.getString("mp_message");
      if (hasMpMessage()) {
        from = b.getString("from");
      } else {
        extraId = b.getString("id");
        text = b.getString("text");
        data = b.getString("data");
        if (data != null) {
          parseData(data);
        }
      }
    }

    /**
     * Keys missing from the JSON come back from optString as empty strings, so the type checks
     * then match nothing; malformed JSON leaves all these fields null.
     */
    private void parseData(final String data) {
      try {
        final JSONObject json = new JSONObject(data);
        messageText = json.optString("m");
        messageType = json.optString("t");
        sender = json.optString("f");
        messageId = json.optString("id");
        accountId = json.optString("u");
        sipAddress = json.optString("sipAddress");
        if (sipAddress != null) {
          // Every ":5061" in the address becomes ":443", e.g. "sip:user@host:5061" turns into
          // "sip:user@host:443".
          sipAddress = sipAddress.replace(":5061", ":443");
        }
      } catch (final JSONException e) {
        e.printStackTrace();
      }
    }

    /**
     * For mp messages the key is sender plus text, or the text alone without a sender. For other
     * messages it is id plus text, e.g. id "42" and text "hi" give "42hi". Without an id but with
     * data, the key is the data reduced to letters and digits, e.g. {"m":"a b"} gives "mab". With
     * neither id nor data, String.valueOf(null) yields keys like "nullhi" or "nullnull".
     */
    private String buildMessageKey() {
      String key;
      if (hasMpMessage()) {
        if(from == null) {
          key = new StringBuilder(mpMessage).toString();
        } else {
          key = new StringBuilder(from).append(mpMessage).toString();
        }
      } else {
        key = new StringBuilder(String.valueOf(extraId)).append(text).toString();
        if (extraId == null) {
          if (!TextUtils.isEmpty(data)) {
            key = data.replaceAll("[^A-Za-z0-9]", "");
          }
        }
      }
      return key;
    }

    private boolean hasData() {
      return !TextUtils.isEmpty(data);
    }

    private boolean hasText() {
      return !TextUtils.isEmpty(text);
    }

    private String getText() {
      return text;
    }

    /**
     * Types "1" through "5" count as call-related, but handleNotification tests type "2" first, so
     * only the other four reach the history fetch.
     */
    private boolean isCallType() {
      return isType4() || isType5() || isType2() || isType3() || isType1();
    }

    /**
     * Exact, case-sensitive match; a null type matches nothing.
     */
    private boolean typeEquals(final String type) {
      return messageType == null ? false : messageType.equals(type);
    }

    private boolean isType1() {
      return typeEquals("1");
    }

    private boolean isType2() {
      return typeEquals("2");
    }

    private boolean isType3() {
      return typeEquals("3");
    }

    private boolean isType4() {
      return typeEquals("4");
    }

    private boolean isSipCall() {
      return typeEquals("sipcall");
    }
  
    private boolean isType5() {
      return typeEquals("5");
    }

    private boolean hasMessage() {
      return !TextUtils.isEmpty(messageText);
    }

    private boolean hasMpMessage() {
      return !TextUtils.isEmpty(mpMessage);
    }

    private String getMpMessage() {
      return mpMessage;
    }

    private String getMessage() {
      return messageText;
    }

    private String getAccountId() {
      return accountId;
    }

    private String getMessageId() {
      return messageId;
    }

    private String getSipAddress() {
      return sipAddress;
    }
  }

  /**
   * Message being handled, set in onHandleIntent before handleNotification and the start helpers
   * read it. IntentService runs one intent at a time on its worker thread, so each handler sees
   * its own intent's message.
   */
  GcmMessage message;

  public GcmIntentService() {
    super("GcmIntentService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    String action = intent.getAction();

    if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
      /**
       * Note: A GCM event can receive multiple notifications.
       * To avoid notifying repeatedly, an appraoch of caching the GCM
       * message is used to see if the notification should be handled
       * or not.
       */
      Bundle b = intent.getExtras();   
      String messageType = GoogleCloudMessaging.getInstance(this).getMessageType(intent);
      // An intent without extras is dropped without touching the stored key.
      if (!b.isEmpty()) {
        Context context = getApplicationContext();
        if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
          message = new GcmMessage(intent);
          lastMessage = message.buildMessageKey();
          // A repeated delivery is dropped by comparing its key with the one persisted as
          // SessionManager's last push key. An empty key skips all handling.
          if (!TextUtils.isEmpty(lastMessage)) {
            String cached = SessionManager.INSTANCE.getLastPushKey(context);
            if (!lastMessage.equals(cached)) {
              SessionManager.INSTANCE.setLastPushKey(
                  context, lastMessage);

              // Both mp and data payloads go to handleNotification. A payload with neither but
              // with text refreshes the summary and the history; without text it refreshes only
              // the summary.
              if (message.hasMpMessage()) {
                handleNotification(context);
              } else if (message.hasData()) {
                handleNotification(context);
              } else if (!message.hasText()) {
                MessagesManager.INSTANCE.fetchDataSummary(context);
              } else {
                MessagesManager.INSTANCE.fetchDataSummary(context);
                // messages
                MessagesManager.INSTANCE.fetchHistory(context);
              }
            }
          }
        }
      }
    } else if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
      // no-op
    }
    // Releases the wake lock held for this intent, also after duplicates, empty extras and
    // registration intents.
    GcmBroadcastReceiver.completeWakefulIntent(intent);
  }

  /**
   * Branch order decides the outcome. A type "2" payload becomes a fax even if it carries "m"
   * text, and a type "1" payload with "m" text shows status notification 3 instead of fetching
   * history.
   */
  private void handleNotification(final Context context) {
    if (message.hasMpMessage()) {
      new NotificationHelper().showStatusNotification(
          context,
          2,
          message.getMpMessage());
    } else if (message.isType2()) {
      String body = message.getText();
      // The file name is the last space-separated word of the text, e.g. "Fax received f_9.pdf"
      // gives "f_9.pdf"; text without a space yields the whole string. Type "2" payloads must
      // carry text, since a null body throws here.
      final String path = body.substring(body.lastIndexOf(" ") + 1);
      final FaxMessage fax = new FaxMessage.FaxMessageBuilder()
          .setMessageId(message.getMessageId())
          .setBody(message.getText())
          // A push without an account id names the sender's number only.
          .setFrom(TextUtils.isEmpty(message.getAccountId()) ? message.sender : DatabaseManager.INSTANCE
              .getDisplayNumber(
                  Integer.parseInt(message.getAccountId())))
          .setFileName(path)
          .setDirection(Message2.MessageDirection.INBOUND)
          .build();
      MessagesManager.INSTANCE.processInbound(fax);
    } else if (message.hasMessage()) {
      new NotificationHelper().showStatusNotification(
          context,
          3,
          message.getMessage());
    } else if (message.isCallType()) {
      MessagesManager.INSTANCE.fetchHistory(context);
    } else if (message.isSipCall()) {
      // notify sip service
      if (SipRegistrationStatus.isRegistered(this,
          SipCallManager.INSTANCE.getCachedAccountId(this))) {
        startSipService();
        // The one-second sleep separates starting the SIP service from starting PushCallService;
        // an interrupt just ends the wait early.
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
        startPushCallService();
      }
    } else {
      MessagesManager.INSTANCE.fetchDataSummary(context);
    }
  }

  private void startSipService() {
    long accountId = SipCallManager.INSTANCE
        .getCachedAccountId(this);
    // A cached account id of zero or below first switches SipCallManager to creating a new
    // account; the service is started either way.
    if (accountId <= 0) {
      Log.w("GcmIntentService", "sip push notification received, sip account is not valid! creating a new account");
      SipCallManager.INSTANCE.onModeChanged(SipCallManager.UpdateMode.CREATE_NEW);
    }
    Intent serviceIntent = new Intent("com.cydatec.service.SipService");
    VoxoxApp.getInstance().startService(serviceIntent);
  }

  private void startPushCallService() {
    Intent serviceIntent =
        new Intent(this, PushCallService.class);
    // Passes the payload's rewritten SIP address as the call URI; it is empty when the payload had
    // no "sipAddress".
    serviceIntent.putExtra(
        "com.belrorix.voxox.services.GcmIntentService.pushCallUri",
        message.getSipAddress());
    VoxoxApp.getInstance().startService(serviceIntent);
  }
}
