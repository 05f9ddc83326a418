/*
 * Reads one message row with typed accessors. The stored type, direction and status codes become
 * enums through Message2's ordinal lookups. getContent turns the body into an Attachment and adds
 * the row's local file paths. Each index is -1 when the column is absent, and the getter then
 * returns its default.
 */
package com.belrorix.voxox.internal.database.cursors;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.belrorix.voxox.internal.datatypes.Attachment;
import com.belrorix.voxox.internal.datatypes.GroupMessagePayload;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.Message2.MessageDirection;
import com.belrorix.voxox.internal.datatypes.Message2.MessageStatus;
import com.belrorix.voxox.internal.datatypes.Message2.MessageType;

/**
 * This class wraps Cursor and provides easy access to column values from a message record
 * as well as convenience methods to convert the encoded values into typed objects
 */
public class MessageCursor extends CursorWrapper {

    /**
     * Looked up after super(cursor), so the wrapped cursor is set. Each value is fixed for the
     * lifetime of this wrapper.
     */
    private final int typeIndex = getColumnIndex("type");
    private final int bodyIndex = getColumnIndex("body");
    private final int fileLocalIndex = getColumnIndex("file_local");
    private final int thumbnailLocalIndex = getColumnIndex("thumbnail_local");
    private final int directionIndex = getColumnIndex("direction");
    private final int statusIndex = getColumnIndex("status");
    private final int fromDidIndex = getColumnIndex("from_did");
    private final int toDidIndex = getColumnIndex("to_did");
    private final int fromJidIndex = getColumnIndex("from_jid");
    private final int toJidIndex = getColumnIndex("to_jid");
    private final int fromUserIdIndex = getColumnIndex("from_user_id");
    private final int toGroupIdIndex = getColumnIndex("to_group_id");
    private final int timestampIndex = getColumnIndex("timestamp");
    private final int serverTimestampIndex = getColumnIndex("server_timestamp");
    private final int translatedIndex = getColumnIndex("translated");
    private final int messageIdIndex = getColumnIndex("message_id");
    private final int durationIndex = getColumnIndex("duration");
    private final int modifiedIndex = getColumnIndex("modified");
    private final int iaccountIndex = getColumnIndex("iaccount");
    private final int cnameIndex = getColumnIndex("cname");

    public MessageCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * A missing type column gives ordinal 0, so every row then maps to the enum's first type.
     */
    public MessageType getMessageType() {
        return Message2.typeByOrdinal(getMessageTypeCode());
    }

    /**
     * A missing direction column gives ordinal 0.
     */
    public MessageDirection getDirection() {
        return Message2.directionByOrdinal(getDirectionCode());
    }

    /**
     * Uses Message2.statusByOrdinal rather than indexing values() directly. A missing column gives
     * ordinal 0.
     */
    public MessageStatus getStatus() {
        return Message2.statusByOrdinal(getStatusCode());
    }

    public String getBody() {
        return (bodyIndex > -1) ? getString(bodyIndex) : "";
    }

    public String getFileLocal() {
        return (fileLocalIndex > -1) ? getString(fileLocalIndex) : "";
    }

    public String getThumbnailLocal() {
        return (thumbnailLocalIndex > -1) ? getString(thumbnailLocalIndex) : "";
    }

    public String getFromDid() {
        return (fromDidIndex > -1) ? getString(fromDidIndex) : "";
    }

    public String getToDid() {
        return (toDidIndex > -1) ? getString(toDidIndex) : "";
    }

    public String getFromJid() {
        return (fromJidIndex > -1) ? getString(fromJidIndex) : "";
    }

    public String getToJid() {
        return (toJidIndex > -1) ? getString(toJidIndex) : "";
    }

    public String getToGroupId() {
        return (toGroupIdIndex > -1) ? getString(toGroupIdIndex) : "";
    }

    public int getFromUserId() {
        // Defaults to -1 rather than 0, so a missing column can be told apart from a stored 0.
        return (fromUserIdIndex > -1) ? getInt(fromUserIdIndex) : -1;
    }

    public long getTimestamp() {
        return (timestampIndex > -1) ? getLong(timestampIndex) : 0L;
    }

    public long getServerTimestamp() {
        return (serverTimestampIndex > -1) ? getLong(serverTimestampIndex) : 0L;
    }

    public String getTranslated() {
        return (translatedIndex > -1) ? getString(translatedIndex) : "";
    }

    public String getMessageId() {
        return (messageIdIndex > -1) ? getString(messageIdIndex) : "";
    }

    public int getDuration() {
        return (durationIndex > -1) ? getInt(durationIndex) : 0;
    }

    public Attachment getContent() {
        // Every body goes through GroupMessagePayload.extractBody first, whatever the message
        // type. The extracted text is then parsed into an Attachment, and the local thumbnail and
        // file paths are applied, in that argument order. A new Attachment is built on each call
        // and nothing is cached.
        return Attachment.parse(GroupMessagePayload.extractBody(getBody(), true)).withFiles(getThumbnailLocal(), getFileLocal());
    }


    public String getModified() {
        return (modifiedIndex > -1) ? getString(modifiedIndex) : "";
    }

    public String getIaccount() {
        return (iaccountIndex > -1) ? getString(iaccountIndex) : "";
    }

    public String getCname() {
        return (cnameIndex > -1) ? getString(cnameIndex) : "";
    }

    /**
     * True only for MessageType.SMS. A missing type column reads as ordinal 0.
     */
    public boolean isSms() {
        return getMessageType() == MessageType.SMS;
    }

    public boolean isChat() {
        return getMessageType() == MessageType.CHAT;
    }

    public boolean isGroupMessage() {
        return getMessageType() == MessageType.GROUP_MESSAGE;
    }

    public boolean isVoicemailOrRecording() {
        // FAX is counted here together with voicemail and recorded calls.
        return getMessageType() == MessageType.VOICEMAIL || getMessageType() == MessageType.RECORDCALLS || getMessageType() == MessageType.FAX;
    }

    private int getMessageTypeCode() {
        return (typeIndex > -1) ? getInt(typeIndex) : 0;
    }

    private int getDirectionCode() {
        return (directionIndex > -1) ? getInt(directionIndex) : 0;
    }

    private int getStatusCode() {
        return (statusIndex > -1) ? getInt(statusIndex) : 0;
    }
}
