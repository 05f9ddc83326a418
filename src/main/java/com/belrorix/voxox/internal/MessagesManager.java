/*
 * Keeps the message store and outgoing delivery in step for chat, SMS and group messages, with
 * DatabaseManager holding each message under its creation time (getCreated) as the id. Outgoing
 * messages pass through processOutgoing, which saves new ones and then, when the network is up,
 * uploads attachments or runs translation before dispatchMessage hands the id to a local broadcast
 * or XmppService. Inbound messages pass through handleIncoming or processBatch into the database,
 * with CallUpdateTask started for translatable text and media downloads queued for images and
 * video. History fetches, data summaries and purges of soft-deleted rows are started as intent
 * services.
 */
package com.belrorix.voxox.internal;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.Attachment;
import com.belrorix.voxox.internal.datatypes.Attachment.AttachmentType;
import com.belrorix.voxox.internal.datatypes.ChatMessage;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.Message2.MessageDirection;
import com.belrorix.voxox.internal.datatypes.Message2.MessageStatus;
import com.belrorix.voxox.internal.datatypes.Message2.MessageType;
import com.belrorix.voxox.internal.datatypes.MessageTranslationProperties;
import com.belrorix.voxox.parser.StatusParser;
import com.belrorix.voxox.services.DeleteMessagesHistoryIntentService;
import com.belrorix.voxox.services.GetDataSummaryIntentService;
import com.belrorix.voxox.services.GetMessagesHistoryIntentService;
import com.belrorix.voxox.services.XmppService;
import com.belrorix.voxox.utils.Analytics;
import com.belrorix.voxox.utils.AlertUtils;
import com.belrorix.voxox.utils.MediaStorage;
import com.belrorix.voxox.utils.NetworkUtils;
import com.belrorix.voxox.utils.tasks.CallUpdateTask;
import com.belrorix.voxox.utils.tasks.ContactLookupTask;
import com.belrorix.voxox.utils.tasks.FileDownloadTask;
import com.belrorix.voxox.utils.tasks.MediaUploadTask;
import com.belrorix.voxox.utils.tasks.MultipartPostTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public enum MessagesManager {

    INSTANCE;

    /** Handle outgoing messages. */
    public void processOutgoing(Context context, Message2 msg) {
        // The status is read once, before saveMessage runs, and every later branch tests this
        // captured value.
        MessageStatus status = msg.getStatus();

        // Save new messages before doing anything else.
        if (MessageStatus.NEW == status) {
            // The status updates below are keyed by msg.getCreated(), so the row is written before any
            // of them.
            DatabaseManager.INSTANCE.saveMessage(msg, true);
        }

        // When offline, every message is marked PENDING whatever its status. When online, only
        // NEW, RETRY and SCHEDULED messages go further, and any other status leaves the message
        // untouched.
        if (NetworkUtils.isNetworkAvailable(context)) {
            if (MessageStatus.NEW == status ||
                    MessageStatus.RETRY == status ||
                    MessageStatus.SCHEDULED == status) {
                // For image or video attachments, change status and upload in the background.
                Attachment attachment = msg.getAttachment();
                // Images and video go through MediaUploadTask. PDFs go through MultipartPostTask,
                // which also gets the recipient. Anything else is treated as text.
                if (attachment != null &&
                        (attachment.getType() == AttachmentType.IMAGE || attachment.getType() == AttachmentType.VIDEO)) {
                    DatabaseManager.INSTANCE.updateStatus(msg.getCreated(), MessageStatus.UPLOADING);
                    uploadAttachment(msg, attachment, context);
                } else if (attachment != null && attachment.getType() == AttachmentType.PDF) {
                    DatabaseManager.INSTANCE.updateStatus(msg.getCreated(), MessageStatus.UPLOADING);
                    new MultipartPostTask(context, msg.getCreated(), msg.getTo()).execute(
                            attachment.getMediaFile());
                } else {
                    // A true result means a CallUpdateTask was started for this message, so it is
                    // not dispatched here.
                    if (translateIfNeeded(context, msg)) {
                        return;
                    }
                    dispatchMessage(context, msg);
                }
            }
        } else {
            DatabaseManager.INSTANCE.updateStatus(msg.getCreated(), MessageStatus.PENDING);
        }
    }
    
    /**
     * Stores the attachment with the timestamp flag set, and for group messages also the body as
     * the JSON text, before sending.
     */
    public void sendOutgoing(Context context, Message2 msg) {
        if(msg.isGroupMessage()) {
            String jsonMessage = msg.getBody();
            DatabaseManager.INSTANCE.updateMessage(msg.getCreated(), msg.getAttachment(), true, jsonMessage);
        } else {
            DatabaseManager.INSTANCE.updateMessage(msg.getCreated(), msg.getAttachment(), true);
        }
        
        dispatchMessage(context, msg);
    }

    /**
     * Writes the message's translation fields under its creation id, then sends it.
     */
    public void saveAndDispatch(Context context, Message2 msg) {
        DatabaseManager.INSTANCE.updateTranslation(msg.getCreated(), msg);
        dispatchMessage(context, msg);
    }


    /** Send local intent to actually send the message. */
    private void dispatchMessage(Context context, Message2 msg) {
        // Analytics is recorded before routing, so a message that matches none of the kinds below
        // is counted but not sent.
        Analytics.getInstance().recordCall(msg);

        if (msg.isSms()) {
            broadcastSms(context, msg.getCreated());
        } else if (msg.isGroupMessage()){
            broadcastSms2(context, msg.getCreated());
        }else if (msg.isChat()) {
            sendChat(msg.getCreated());
        }
    }
    
    public void setContent(long id, Attachment attachment, boolean setTimeStamp){
        DatabaseManager.INSTANCE.updateMessage(id, attachment, setTimeStamp);
    }

    public void setContent(long id, Attachment attachment, boolean setTimeStamp, String message) {
        DatabaseManager.INSTANCE.updateMessage(id, attachment, setTimeStamp, message);
    }

    /**
     * These setters pass straight through to DatabaseManager, keyed by the message's creation id.
     */
    public void setStatus(long id, MessageStatus status) {
        DatabaseManager.INSTANCE.updateStatus(id, status);
    }

    public void setStatus(long id, MessageStatus status, String remoteMsgId) {
        DatabaseManager.INSTANCE.updateStatusAndMessageId(id, status, remoteMsgId);
    }

    public void setStatus(long id, long serverTimestamp, MessageStatus status) {
        DatabaseManager.INSTANCE.updateStatusAndServerTimestamp(id, serverTimestamp, status);
    }

    public void setStatus(long id, long serverTimestamp, MessageStatus status, String remoteMsgId) {
        DatabaseManager.INSTANCE.updateStatusServerTimestampAndMessageId(id, serverTimestamp, status,
                remoteMsgId);
    }
    
    public void updateMessage(long id, Message2 message) {
        DatabaseManager.INSTANCE.updateTranslation(id, message);
    }
    
    /**
     * The message is loaded first, so unknown ids do nothing and a deleted message is never turned
     * back into a read one.
     */
    public void markRead(long id) {
        Message2 msg = getMessage(id);
        if (msg != null && msg.getStatus() != MessageStatus.READ
                && msg.getStatus() != MessageStatus.DELETED) {
            DatabaseManager.INSTANCE.markRead(id);
        }
    }

    /**
     * Deletion is a status change only; rows marked DELETED are removed later by the service
     * started in purgeHistoryIfNeeded.
     */
    public void delete(long id) {
        Message2 msg = getMessage(id);
        if (msg != null && msg.getStatus() != MessageStatus.DELETED) {
            DatabaseManager.INSTANCE.updateStatus(id, MessageStatus.DELETED);
        }
    }

    /** Uses the cached value for the remote JID if there is one, else looks it up in the background. */
    public void handleIncoming(Message2 msg) {
        // The cast requires a ChatMessage; any other Message2 type throws ClassCastException here.
        String fromNumber = ((ChatMessage)msg).getRemoteJid();
        String formatted = DatabaseManager.INSTANCE.getDisplayNumberByJid(fromNumber);
        // With no cached display number, the message is handed to ContactLookupTask instead of
        // being processed here.
        if (formatted == null) {
            new ContactLookupTask(msg).execute();
        } else {
            processInbound(((ChatMessage)msg).withPeerNumber(formatted));
        }
    }

    public void processInbound(Message2 msg) {
        MessageTranslationProperties props = getTranslationProperties(msg);
        Analytics.getInstance().recordMessage(msg);
        // Translatable inbound text is saved with false rather than true and goes to
        // CallUpdateTask. On that path no media download is queued and SyncManager is not told of
        // group messages.
        if (props != null && props.isEnabled() &&
                props.appliesTo(MessageDirection.INBOUND) &&
                msg.getBody() != null &&
                isTranslatable(msg)) {
            DatabaseManager.INSTANCE.saveMessage(msg, false);
            new CallUpdateTask(
                    null, msg, props.getPartnerLanguage(), props.getUserLanguage()).execute();
        } else {
            DatabaseManager.INSTANCE.saveMessage(msg, true);
            downloadMedia(msg, true);
            if(msg.isGroupMessage()) {
                SyncManager.INSTANCE.onPushEvent(msg);
            }
        }
    }

    /**
     * All messages are saved in one call before any per-message work. translateIfNeeded's result
     * is ignored here, so media downloads are queued even for messages being translated. An empty
     * list saves nothing and skips the loop.
     */
    public void processBatch(List<Message2> msgs) {
        DatabaseManager.INSTANCE.saveMessages(msgs);
        final int count = msgs.size();
        for (int i = 0; i < count; i++) {
            final Message2 msg = msgs.get(i);
            translateIfNeeded(null, msg);
            // Notify should prompt notification when we're done processing all batch items.
            downloadMedia(msg, i == count - 1);
            // Group messages reach SyncManager as in processInbound, so membership news in a batch counts too.
            if (msg.isGroupMessage()) {
                SyncManager.INSTANCE.onPushEvent(msg);
            }
        }
    }

    public Message2 getMessage(long id) {
        return DatabaseManager.INSTANCE.getMessage(id);
    }
    
    public Cursor queryByKey(String key) {
        return DatabaseManager.INSTANCE.getContactMessages(key);
    }

    public Cursor queryByType(int passedFrom) {
        return DatabaseManager.INSTANCE.getMessageCursor(passedFrom);
    }

    /**
     * Looks up messages by group id.
     */
    public Cursor queryByNumber(String groupId) {
        return DatabaseManager.INSTANCE.getGroupMessages(groupId);
    }


    /**
     * A local broadcast reaches only receivers registered in this process; the receiver gets the
     * message's creation id, not the message itself.
     */
    private void broadcastSms(Context context, long id) {
        Intent intent = new Intent("com.belrorix.voxox.internal.MessagesManager.SEND_SMS_MESSAGE");
        intent.putExtra("VoxoxInternalMessageKey", id);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Chat messages go to XmppService with a zero delay instead of through a broadcast, so no
     * Context is needed.
     */
    private void sendChat(long id) {
        Intent intent = new Intent("com.belrorix.voxox.internal.MessagesManager.SEND_CHAT_MESSAGE");
        intent.putExtra("VoxoxInternalMessageKey", id);
        XmppService.sendIntentDelayed(intent, 0);
    }

    /**
     * Uses the same action and extra as broadcastSms, so group messages reach the same receiver as
     * SMS messages.
     */
    private void broadcastSms2(Context context, long id) {
        Intent intent = new Intent("com.belrorix.voxox.internal.MessagesManager.SEND_SMS_MESSAGE");
        intent.putExtra("VoxoxInternalMessageKey", id);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void uploadAttachment(Message2 msg, Attachment attachment, Context context) {
        File attachmentFile = attachment.getThumbnailFile();
        // When a thumbnail file exists it is uploaded as a second file alongside the media file.
        if (attachmentFile == null) {
            new MediaUploadTask(
                    context, attachment.getType(), msg.getCreated()).execute(attachment.getMediaFile());
        } else {
            new MediaUploadTask(context, attachment.getType(), msg.getCreated()).execute(
                    attachment.getMediaFile(), attachmentFile);
        }
    }

    public void handleXmppMessage(Context context, Message message) {
        try {
            "voxoxgroupmessage".equals(getNotificationType(message.getBody()));
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String getNotificationType(String s) throws ParserConfigurationException, SAXException, JSONException, IOException {
        // The first non-whitespace character picks the format: '<' is parsed as XML, '{' as JSON,
        // and anything else yields "invalid notification format". A null or blank body yields the
        // same result.
        if (s == null || s.trim().length() == 0) {
            return "invalid notification format";
        }
        final char firstChar = s.trim().charAt(0);
        String notificationType = "invalid notification format";
        if (firstChar == '<') {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // Never load external entities referenced by a message body.
            xr.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // The notification type is whatever status StatusParser collects while the document is
            // read.
            StatusParser sv = new StatusParser();
            xr.setContentHandler(sv);

            // The body is turned into UTF-8 bytes so the parser reads the same characters the
            // String held.
            ByteArrayInputStream is = new ByteArrayInputStream(s.getBytes("UTF-8"));
            InputSource source = new InputSource(is);
            xr.parse(source);
            notificationType = sv.getStatus();
        } else if (firstChar == '{') {
            // Only the presence of the key is checked. For example {"voxoxgroupmessage":1} yields
            // "voxoxgroupmessage", while {} stays invalid. Malformed JSON throws JSONException.
            JSONObject json = new JSONObject(s);
            if (json.has("voxoxgroupmessage")) {
                notificationType = "voxoxgroupmessage";
            }
        }
        return notificationType;
    }

    private long computeHistoryStart(MessageType types, MessageDirection direction, Context context) {
        
        // A stored timestamp of 5,000 gives a start of 6,000, one second after the latest
        // timestamp SessionManager holds.
        long lastStoredTimestamp = SessionManager.INSTANCE.getLatestTimestamp(context);
        if(lastStoredTimestamp > 0) {
            return lastStoredTimestamp + 1000;
        }

        // With no stored timestamp (zero or less), history starts about 24 hours before now. The
        // time zone does not change the instant, because the hour field is moved by elapsed time.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("PST"));
        final int hours = 24;
        calendar.add(Calendar.HOUR, -hours);
        return calendar.getTimeInMillis();
    }

    public void fetchHistory(Context context) {
        long timestamp = computeHistoryStart(MessageType.ALL, MessageDirection.ALL, context);
        Intent intent = new Intent(context, GetMessagesHistoryIntentService.class);
        // The service receives the start as a string formatted by AlertUtils, not as raw
        // milliseconds.
        intent.putExtra("serverTimestamp",
                AlertUtils.formatTimestamp(timestamp));
        context.startService(intent);
    }

    public void fetchDataSummary(Context context) {
        Intent intent = new Intent(context, GetDataSummaryIntentService.class);
        context.startService(intent);
    }

    /**
     * The attachment is parsed from the display body. Only images and video are downloaded, and
     * only while external storage is mounted.
     */
    private void downloadMedia(Message2 msg, boolean notify) {
        Attachment attachment = Attachment.parse(msg.getDisplayBody());
        if ((attachment.getType() == AttachmentType.IMAGE ||
                attachment.getType() == AttachmentType.VIDEO) &&
                MediaStorage.isExternalStorageMounted()) {
            String url = attachment.getFile();
            String path = MediaStorage.getHashFromUrl(url);
            // Both the URL and its hash are needed, because the hash becomes the local file name.
            if (url != null && path != null) {
                if (!url.startsWith("https")) {
                    url = url.replaceFirst("^http", "https");
                }
                File dir = MediaStorage.getPublicMediaDirectory(attachment.getType());
                // The target is the type's public media directory plus the hash. For example, a
                // directory /sdcard/Pictures and hash ab12 give /sdcard/Pictures/ab12.
                path = new StringBuilder(
                        dir.getAbsolutePath()).append(File.separator).append(path).toString();
                new FileDownloadTask(path, msg.getCreated(), notify).execute(url);
            }
        }
    }
    
    public void onMessagesLoaded(Cursor cursor, Context context) {
        // Rows from the cursor are marked deleted first, so the purge check that follows can see
        // them.
        DatabaseManager.INSTANCE.markMessagesDeleted(cursor);
        purgeHistoryIfNeeded(context);
    }


    /** If there are any messages marked deleted, start the service that deletes them. */
    private void purgeHistoryIfNeeded(Context context) {
        if (DatabaseManager.INSTANCE.hasDeletedMessages()) {
            Intent intent = new Intent(context, DeleteMessagesHistoryIntentService.class);
            context.startService(intent);
        }
    }

    /**
     * Perform translation if enabled and payload is a text-only message.
     *
     * @return true if translating, else false.
     */
    private boolean translateIfNeeded(Context context, Message2 msg) {
        MessageTranslationProperties props = getTranslationProperties(msg);
        if (props != null && props.isEnabled() &&
                props.appliesTo(msg.getDirection()) && isTranslatable(msg)) {
            // For outbound messages the user's language is passed first and the partner's second;
            // for inbound messages the order is swapped.
            final String myLang = props.getUserLanguage();
            final String theirLang = props.getPartnerLanguage();
            if (msg.isOutbound()) {
                new CallUpdateTask(context, msg, myLang, theirLang).execute();
            } else {
                new CallUpdateTask(context, msg, theirLang, myLang).execute();
            }

            return true;
        }

        return false;
    }

    private MessageTranslationProperties getTranslationProperties(Message2 msg) {
        String phone = null;
        String jid = null;
        // Chat messages are matched by the remote JID and other kinds by the remote phone number,
        // so only one of phone and jid is non-null. Carbon copies never get translation
        // properties.
        if (MessageType.CHAT == msg.getType()) {
            if (((ChatMessage)msg).isCarbon()) {
                return null;
            }
            jid = (msg.isInbound() ? ((ChatMessage)msg).getFromJid() :
                    ((ChatMessage)msg).getToJid());
        } else {
            // For inbound messages the remote party is the sender; for outbound messages it is the
            // recipient.
            phone = (msg.isInbound() ? msg.getFrom() : msg.getTo());
        }
        
        return DatabaseManager.INSTANCE.getTranslationProperties(phone, jid);
    }

    private boolean isTranslatable(Message2 msg) {
        MessageType type = msg.getType();
        // Only chat, SMS and voicemail messages whose body parses to no attachment count as
        // translatable.
        return (MessageType.CHAT == type || MessageType.SMS == type ||
                MessageType.VOICEMAIL == type) &&
                Attachment.parse(msg.getBody()).getType() == AttachmentType.NONE;
    }



    public boolean isTranslationSupported(MessageTranslationProperties properties) {
        // Saves the given properties and returns the result of that save.
        return DatabaseManager.INSTANCE.saveTranslationProperties(properties);
    }

    /**
     * A public lookup by number or JID, the same query the private overload builds from a message.
     */
    public MessageTranslationProperties getTranslationProperties(
            String contactNumber, String jid) {
        return DatabaseManager.INSTANCE.getTranslationProperties(contactNumber, jid);

    }
}
