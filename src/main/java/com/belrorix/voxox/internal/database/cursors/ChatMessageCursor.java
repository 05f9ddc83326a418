package com.belrorix.voxox.internal.database.cursors;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.text.TextUtils;

import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.Attachment;
import com.belrorix.voxox.internal.datatypes.Attachment.AttachmentBuilder;
import com.belrorix.voxox.internal.datatypes.Attachment.AttachmentType;
import com.belrorix.voxox.internal.datatypes.GroupChatMessage;
import com.belrorix.voxox.internal.datatypes.GroupMessagePayload;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.Message2.MessageDirection;
import com.belrorix.voxox.internal.datatypes.Message2.MessageStatus;
import com.belrorix.voxox.internal.datatypes.Message2.MessageType;
import com.belrorix.voxox.utils.AlertUtils;
import com.belrorix.voxox.utils.CursorMapper;

import java.io.File;

/**
 * @ingroup Persistance
 * Wrapper class contains all the chat message cursor getData required by the app.
 * This represents one row from conversation detail cursor and contains all fields
 * required for chat message representation in various interfaces.
 */
public final class ChatMessageCursor extends CursorWrapper {

    private final int androidIdIndex = getColumnIndex("android_id");
    private final int numberIndex = getColumnIndex("number");
    private final int cmGroupIndex = getColumnIndex("cm_group");
    private final int idIndex = getColumnIndex("_id");
    private final int nameIndex = getColumnIndex("name");
    private final int nicknameIndex = getColumnIndex("nickname");
    private final int colorIndex = getColumnIndex("color");
    private final int groupNameIndex = getColumnIndex("group_name");
    private final int typeIndex = getColumnIndex("type");
    private final int bodyIndex = getColumnIndex("body");
    private final int directionIndex = getColumnIndex("direction");
    private final int statusIndex = getColumnIndex("status");
    private final int translatedIndex = getColumnIndex("translated");
    private final int messageIdIndex = getColumnIndex("message_id");
    private final int isVoxoxIndex = getColumnIndex("is_voxox");
    private final int timestampIndex = getColumnIndex("timestamp");
    private final int serverTimestampIndex = getColumnIndex("server_timestamp");
    private final int readIndex = getColumnIndex("read");
    private final int deliveredIndex = getColumnIndex("delivered");
    private final int fileLocalIndex = getColumnIndex("file_local");
    private final int thumbnailLocalIndex = getColumnIndex("thumbnail_local");
    private final int durationIndex = getColumnIndex("duration");
    private final int fromDidIndex = getColumnIndex("from_did");
    private final int toDidIndex = getColumnIndex("to_did");
    private final int fromJidIndex = getColumnIndex("from_jid");
    private final int toJidIndex = getColumnIndex("to_jid");
    private final int toGroupIdIndex = getColumnIndex("to_group_id");
    private final int fromUserIdIndex = getColumnIndex("from_user_id");

    /**
     * Holds the attachment last built for the row. getAttachment rebuilds it on every call, so it
     * never serves a value from another row.
     */
    private Attachment cachedContent = null;

    /**
     * Public constructor with cursor parameter.
     *
     * @param cursor Source cursor iterating over chat messages
     */
    public ChatMessageCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Returns the value of column "number" for the current value.
     */
    public String getNumber() {
        return (numberIndex > -1) ? getString(numberIndex) : "";
    }

    /**
     * Returns the value of column "name" for the current value.
     */
    public String getName() {
        return (nameIndex > -1) ? getString(nameIndex) : "";
    }

    /**
     * Returns the value of column "nickname" for the current value.
     */
    public String getNickname() {
        return (nicknameIndex > -1) ? getString(nicknameIndex) : "";
    }

    /**
     * Returns the value of column "color" for the current value.
     */
    public String getColor() {
        return (colorIndex > -1) ? getString(colorIndex) : "";
    }

    /**
     * Returns conversation peers Jabber id.
     * Because Jabber id format is different for incoming and outgoing messages
     * this function will return From Jid for all incoming messages and To Jid for
     * outgoing messages.
     *
     * @return Peers Jabber id.
     */
    public String getPeerJid() {
        return isIncoming() ? getFromJid() : getToJid();
    }

    /**
     * Returns the value of column "type" for the current value.
     */
    public MessageType getMessageType() {
        return Message2.typeByOrdinal(getMessageTypeCode());
    }

    /**
     * Returns the value of column "from_jid" for the current value.
     */
    public String getFromJid() {
        return (fromJidIndex > -1) ? getString(fromJidIndex) : "";
    }

    /**
     * Returns the value of column "to_jid" for the current value.
     */
    public String getToJid() {
        return (toJidIndex > -1) ? getString(toJidIndex) : "";
    }

    /**
     * Returns the value of column "translated" for the current value.
     */
    public String getTranslated() {
        return (translatedIndex > -1) ? getString(translatedIndex) : "";
    }

    /**
     * Returns the value of column "timestamp" for the current value.
     */
    public long getTimestamp() {
        return (timestampIndex > -1) ? getLong(timestampIndex) : 0L;
    }

    /**
     * Returns the value of column "server_timestamp" for the current value.
     */
    public long getServerTimestamp() {
        return (serverTimestampIndex > -1) ? getLong(serverTimestampIndex) : 0L;
    }

    /**
     * Returns the value of column "message_id" for the current value.
     */
    public String getMessageId() {
        return (messageIdIndex > -1) ? getString(messageIdIndex) : "";
    }

    /**
     * Returns the value of column "duration" for the current value.
     */
    public int getDuration() {
        return (durationIndex > -1) ? getInt(durationIndex) : 0;
    }

    /**
     * Returns the value of column "group_name" for the current value.
     */
    public String getGroupName() {
        return (groupNameIndex > -1) ? getString(groupNameIndex) : "";
    }

    /**
     * Returns true if current message contains media.
     * Group membership changes do not include attachment payload, but their decoded
     * payload is similar to an attachment, so flag them as we display them in similar
     * way in chat detail activity.
     *
     * @return True if message contains media which should be downloaded and displayed.
     */
    public boolean isMediaFlagged() {

        boolean mediaFlag = false;

        if (isGroupMessage()) {
            // Only group messages are parsed. A body that does not parse gives false.
            GroupChatMessage chatGroup = GroupChatMessage.fromJson(getRawBody());
            if (chatGroup != null) {
                mediaFlag = chatGroup.isMembershipChange();
            }
        }

        return mediaFlag;
    }

    /**
     * Returns true if current message is incoming.
     */
    public boolean isIncoming() {
        return Message2.isInboundIndex(getDirectionCode());
    }

    /**
     * Returns true if current message is outgoing.
     */
    public boolean isOutgoing() {
        return Message2.isOutboundIndex(getDirectionCode());
    }

    /**
     * Returns the delivery status of the message.
     *
     * @return MessageStatus value for messages delivery status
     */
    public MessageStatus getDeliveryStatus() {
        // The status code indexes MessageStatus.values() directly. An absent column reads as 0,
        // and a code outside the enum's range throws ArrayIndexOutOfBoundsException. All the
        // status checks below go through this.
        return MessageStatus.values()[getStatusCode()];
    }

    /**
     * Will return true if current message is failed to be delivered to server.
     */
    public boolean isFailed() {
        return MessageStatus.FAILED == getDeliveryStatus();
    }

    /**
     * Returns true if current message has new status.
     */
    public boolean isNew() {
        return MessageStatus.NEW == getDeliveryStatus();
    }

    /**
     * Returns true if current message is in uploading status.
     */
    public boolean isUploading() {
        return MessageStatus.UPLOADING == getDeliveryStatus();
    }

    /**
     * Returns true if current message has pending status.
     */
    public boolean isPending() {
        return MessageStatus.PENDING == getDeliveryStatus();
    }

    /**
     * Returns true if current message has delivered status.
     */
    public boolean isDelivered() {
        return MessageStatus.DELIVERED == getDeliveryStatus();
    }

    /**
     * Returns true if current message has read status.
     */
    public boolean isRead() {
        return MessageStatus.READ == getDeliveryStatus();
    }

    /**
     * Returns the delivery status of the message in textual format.
     *
     * @return String representation of the message status.
     */
    public String getStatusLabel() {
        // Message2.statusLabel takes a long, so the code is widened.
        return Message2.statusLabel((long) getStatusCode());
    }

    /**
     * Returns true if current message is read or delivered.
     */
    public boolean isDeliveredOrRead() {
        return isRead() || isDelivered();
    }

    /**
     * Returns time of the message delivery, depending on its status. If delivered status is set
     * the delivered time is used, else if read status is set the read time is used.
     * For any other status this returns 0.
     *
     * @return Time of the message delivery, or 0 if message isnt delivered
     */
    public long getDeliveryTime() {
        // Delivered is checked before read. Any other status gives 0.
        long result = 0;
        if (isDelivered()) {
            result = getDeliveredTimeValue();
        } else if (isRead()) {
            result = getReadTimeValue();
        }
        return result;
    }

    /**
     * Depending on the messages delivery status will format accordingly it's delivery time to text.
     * For messages without a positive delivery time this will return empty string.
     */
    public String getDeliveryTimeText() {
        String result = "";
        long time = getDeliveryTime();
        // Skips both 0 (not delivered or read) and the -1 returned when the time column is absent.
        if (time > 0) {
            result = AlertUtils.formatTime(time, false);
        }
        return result;
    }

    /**
     * Returns true of message is group chat message.
     */
    public boolean isGroupMessage() {
        return getMessageType() == MessageType.GROUP_MESSAGE;
    }

    /**
     * Returns true of message is voicemail message type.
     */
    public boolean isVoicemail() {
        return getMessageType() == MessageType.VOICEMAIL;
    }

    /**
     * Returns true of message is fax message type.
     */
    public boolean isFax() {
        return getMessageType() == MessageType.FAX;
    }

    /**
     * Returns true if message has attachment other than simple text message.
     *
     * @return True if this message contains an attachment.
     */
    public boolean hasAttachment() {
        // getAttachment parses the body again on each call, so several of these checks on one row
        // repeat the parse.
        return !getAttachment().isNone();
    }

    /**
     * Returns true if this message has "preview" media file which might be used for
     * thumbnail of latter full content.
     *
     * @return True if this message has "preview" file.
     */
    public boolean hasPreview() {
        return getAttachment().hasPreview();
    }

    /**
     * Returns true if message has not any attachments.
     *
     * @return True if this message is plain text without any other attached media.
     */
    public boolean isPlainMessage() {
        return getAttachment().isNone();
    }

    /**
     * Returns the path to a local file, previously downloaded by application.
     *
     * @return Path to local file containing audio, video or image for this message, of empty string if file does not exists
     */
    public String getFileLocal() {
        return (fileLocalIndex > -1) ? getString(fileLocalIndex) : "";
    }

    public String getThumbnailLocal() {
        return (thumbnailLocalIndex > -1) ? getString(thumbnailLocalIndex) : "";
    }

    /**
     * Returns true if current message is voicemail or recording message type.
     *
     * @return True if current message is voicemail or recording type.
     */
    public boolean isVoicemailOrRecording() {
        // FAX is not counted here, unlike MessageCursor.isVoicemailOrRecording.
        return getMessageType() == MessageType.VOICEMAIL || getMessageType() == MessageType.RECORDCALLS;
    }

    /**
     * Returns true if in this message either local media downloaded file exists on device or
     * remote url for file exists to start streaming from or to download and attach as media.
     *
     * @return True if this message has either local file or a remote URL from which media can be obtained.
     */
    public boolean hasMedia() {
        return hasLocalMedia() || hasRemoteMedia();
    }

    /**
     * Returns remote file URL from where it is possible to stream or download media.
     */
    public String getFileUrl() {
        // Empty, not null, when there is none (a location), as the conversation rows expect.
        String url = getAttachment().getFile();
        return url != null ? url : "";
    }

    /**
     * Returns the path to the "preview" file of this message's attachment.
     *
     * @return Path to the "preview" image.
     */
    public String getPreviewPath() {
        File thumbnail = getAttachment().getThumbnailFile();
        return thumbnail == null ? null : thumbnail.getAbsolutePath();
    }

    /**
     * Returns the GPS latitude value of the attachment
     *
     * @return GPS latitude coordinate
     */
    public double getLatitude() {
        return getAttachment().getLatitude();
    }

    /**
     * Returns the GPS longitude value of the attachment
     *
     * @return GPS longitude coordinate
     */
    public double getLongitude() {
        return getAttachment().getLongitude();
    }

    /**
     * Return true if the message has local data.
     *
     * @return True if local source exists.
     */
    private boolean hasLocalMedia() {
        return getAttachment().hasLocalFile();
    }

    /**
     * Returns true if message has remote source of attachment data.
     */
    private boolean hasRemoteMedia() {
        return getAttachment().hasRemoteFile();
    }

    /**
     * Returns true if the previous row has the same direction, message type and attachment type
     * and its server timestamp is less than the given interval before the current one.
     * The cursor position is restored afterwards.
     */
    public boolean isGroupedWithPrevious(int maxInterval) {
        boolean result = false;
        // The current row's values are taken before moving, because every getter reads whichever
        // row the cursor is on.
        long serverTime = getServerTimestamp();
        MessageDirection direction = getDirectionValue();
        MessageType type = getMessageType();
        Attachment attachment = getAttachment();
        if (moveToPrevious()) {
            // Example: current 10000 and previous 4000 give 6000, which is grouped only when
            // maxInterval is above 6000. An interval equal to maxInterval is not grouped.
            long interval = serverTime - getServerTimestamp();
            if (getDirectionValue() == direction && getMessageType() == type
                    && attachment.getType() == getAttachment().getType() && interval < maxInterval) {
                result = true;
            }
            // Drops the previous row's attachment so it is not left in the field after the cursor
            // moves back.
            cachedContent = null;
        }
        // Runs whether or not moveToPrevious succeeded. On the first row, restoring the start
        // relies on the failed move still leaving the cursor before the first row.
        moveToNext();
        return result;
    }

    private MessageDirection getDirectionValue() {
        // Any code other than the ordinal of INBOUND maps to OUTBOUND, so two different unknown
        // codes compare equal in isGroupedWithPrevious.
        return getDirectionCode() == MessageDirection.INBOUND.ordinal() ? MessageDirection.INBOUND : MessageDirection.OUTBOUND;
    }

    /**
     * Returns the value of column "type" for the current value.
     */
    private int getMessageTypeCode() {
        return (typeIndex > -1) ? getInt(typeIndex) : 0;
    }

    /**
     * Returns the value of column "direction" for the current value.
     */
    private int getDirectionCode() {
        return (directionIndex > -1) ? getInt(directionIndex) : 0;
    }

    /**
     * Returns the value of column "status" for the current value.
     */
    private int getStatusCode() {
        return (statusIndex > -1) ? getInt(statusIndex) : 0;
    }

    /**
     * Returns the message delivered time.
     */
    private long getDeliveredTimeValue() {
        // Returns -1 when the column is absent. getDeliveryTimeText hides non-positive times.
        return (deliveredIndex > -1) ? getLong(deliveredIndex) : -1;
    }

    /**
     * Returns the message read time.
     */
    private long getReadTimeValue() {
        return (readIndex > -1) ? getLong(readIndex) : -1;
    }

    /**
     * Returns the raw body value of current message. For group messages this
     * is the encoded payload. If you want the message body that should be displayed
     * to user use getDecodedBody function.
     */
    private String getRawBody() {
        return (bodyIndex > -1) ? getString(bodyIndex) : "";
    }

    /**
     * Returns the actual body text of current message value.
     * Will return text body for all messages excluding group messages.
     * If message is group message this function will extract the body element and return it.
     *
     * @return String representation of the message body
     */
    public String getDecodedBody() {
        String body = getRawBody();
        // Only group messages are decoded here, unlike MessageCursor.getContent, which decodes
        // every body.
        return isGroupMessage() ? GroupMessagePayload.extractBody(body, true) : body;
    }

    /**
     * Returns the message body with sender name for incoming group messages
     * formatted in bold this will create HTMLified result.
     */
    public String getPrefixedBody(Context context) {
        // The prefix is already escaped markup and is appended as is. The body is HTML-encoded so
        // its characters show as text.
        return new StringBuilder(getSenderPrefix(context))
                .append(TextUtils.htmlEncode(getDecodedBody()))
                .toString();
    }

    /**
     * When a message is received from group it can contain various payloads.
     * This function returns the specific media data label that is used in chat hints.
     */
    public String getMediaDescription(Context context) {
        String result = "";
        if (isGroupMessage()) {
            GroupChatMessage chatMessage = GroupChatMessage.fromJson(getRawBody());
            if (chatMessage != null) {
                String label = getMediaLabel(chatMessage, context);
                result = chatMessage.formatPayloadText(label, context);
            }
        }
        return result;
    }

    /**
     * Returns the attachment of the current message, with local file paths applied
     * where the attachment uses files.
     */
    public Attachment getAttachment() {
        // Rebuilt from the raw body on every call. A group payload that fails to parse yields an
        // attachment of type NONE rather than null.
        if (isGroupMessage()) {
            GroupMessagePayload payload = GroupMessagePayload.fromJson(getRawBody());
            if (payload == null) {
                cachedContent = new AttachmentBuilder().
                        setType(AttachmentType.NONE).build();
            } else {
                cachedContent = payload.getAttachment();
            }
        } else {
            cachedContent = Attachment.parse(getRawBody());
        }

        // Local paths are applied only to attachments that use files.
        if (cachedContent.isMedia()) {
            cachedContent = cachedContent.withFiles(getThumbnailLocal(), getFileLocal());
        }

        return cachedContent;
    }

    public String getDisplayText(Context context) {
        // Plain messages are described by their message type label, and all others by their
        // attachment type.
        return isPlainMessage() ?
                Message2.typeLabel(context, getMessageType()) :
                Attachment.typeLabel(context, getAttachment().getType());
    }

    /**
     * Returns the sender's name as prefix leading the actual message
     * text. This function will return HTML formatted string to achieve the styled text
     * effect. For all incoming group messages this function will return sender's name
     * which will be displayed in specific bold style.
     * For one to one messages or outgoing group messages this will return just empty
     * string.
     */
    private String getSenderPrefix(Context context) {
        String prefix = "";

        if (isGroupMessage()) {
            String senderName = getSenderName(context);
            // Only incoming group messages get a prefix. Outgoing and one-to-one messages get "".
            if (isIncoming() && !senderName.equals("")) {
                // The sender name is HTML-encoded before it is wrapped in bold markup.
                prefix = "<b>" + TextUtils.htmlEncode(senderName) + ": </b>";
            }
        }

        return prefix;
    }

    /**
     * Returns the sender name of group chat message.
     * Uses the name, nickname or number of the current row, in that order.
     */
    private String getSenderName(Context context) {
        // The fallback ends in "" rather than null, so equals below always has a string to call
        // on. An empty result becomes the placeholder string.
        String name = getName();
        if (TextUtils.isEmpty(name)) {
            name = getNickname();
            if (TextUtils.isEmpty(name)) {
                name = getNumber();
                if (TextUtils.isEmpty(name)) {
                    name = "";
                }
            }
        }

        return name.equals("") ? context.getResources().getString(R.string.info_voxox_user) : name;
    }

    /**
     * Dissolved groups are labelled with the group name. Otherwise the label is the formatted
     * stored display name for a positive payload user id, then the payload nickname, then the
     * row's number, and last the placeholder. A null message gives "".
     */
    private String getMediaLabel(GroupChatMessage chatMessage, Context context) {
        String labelText = "";
        if (chatMessage != null) {
            if (chatMessage.isGroupDissolved()) {
                labelText = getGroupName();

            } else {
                // try the display name stored for the user id first, then the payload nickname
                int userId = chatMessage.getPayloadUserId();
                if (userId > 0) {
                    // Only positive user ids are looked up in the database.
                    labelText = DatabaseManager.INSTANCE.getDisplayNameByGroup(userId);
                }
                if (!TextUtils.isEmpty(labelText)) {
                    labelText = CursorMapper.formatName(context, labelText);
                } else {
                    labelText = chatMessage.getPayloadNickname();
                    if (TextUtils.isEmpty(labelText)) {
                        labelText = getNumber();
                    }
                }
            }

            if (TextUtils.isEmpty(labelText)) {
                labelText = context.getResources().getString(R.string.info_voxox_user);
            }
        }
        return labelText;
    }

}
