/*
 * Reads and writes the app's SQLite data through the single INSTANCE constant: message rows,
 * phone_number rows that tie numbers to Android contacts through android_id, cm_group and
 * voxox_userid, group_message_group and group_message_member rows for group chats, and translation
 * settings. Most work goes through DatabaseHelper.getInstance(); the color methods can take a
 * caller's SQLiteDatabase instead. Many writes end with a local broadcast on a messages, contacts
 * or group action so views can reload. Messages are keyed locally by the timestamp column and
 * remotely by message_id with type, and deletion takes two steps: markMessagesDeleted sets status
 * DELETED, then deleteMessages removes rows once their sync items report synced. The contact
 * queries union phone rows (type 1) and group rows (type 2) into one cursor shape, and methods
 * that return a Cursor leave it open for the caller.
 */
package com.belrorix.voxox.internal.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.belrorix.voxox.internal.NotificationHelper;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.SyncManager;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.database.cursors.ChatMessageCursor;
import com.belrorix.voxox.internal.database.cursors.ContactCursor;
import com.belrorix.voxox.internal.database.cursors.ContactCursor2;
import com.belrorix.voxox.internal.database.cursors.ConversationCursor;
import com.belrorix.voxox.internal.database.cursors.GroupCursor;
import com.belrorix.voxox.internal.database.cursors.GroupMemberCursor;
import com.belrorix.voxox.internal.database.cursors.MessageCursor;
import com.belrorix.voxox.internal.database.cursors.PhoneNumberCursor;
import com.belrorix.voxox.internal.datatypes.Attachment;
import com.belrorix.voxox.internal.datatypes.ChatMessage;
import com.belrorix.voxox.internal.datatypes.Contact;
import com.belrorix.voxox.internal.datatypes.FaxMessage;
import com.belrorix.voxox.internal.datatypes.FileMessage;
import com.belrorix.voxox.internal.datatypes.GroupChatMessage;
import com.belrorix.voxox.internal.datatypes.GroupInfo;
import com.belrorix.voxox.internal.datatypes.GroupInfo.GroupStatus;
import com.belrorix.voxox.internal.datatypes.GroupMember;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.Message2.MessageDirection;
import com.belrorix.voxox.internal.datatypes.Message2.MessageStatus;
import com.belrorix.voxox.internal.datatypes.Message2.MessageType;
import com.belrorix.voxox.internal.datatypes.MessageTranslationProperties;
import com.belrorix.voxox.internal.datatypes.MemberContact;
import com.belrorix.voxox.internal.datatypes.XmppContact;
import com.belrorix.voxox.ui.contacts.ContactsActivity.ContactsListFragment.ContactsFilter;
import com.belrorix.voxox.utils.AlertUtils;
import com.belrorix.voxox.utils.CursorMapper;
import com.belrorix.voxox.utils.config.DbQueries;
import com.belrorix.voxox.utils.tasks.ContactSyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * One enum constant gives a single shared manager, created by the class loader. It keeps no data
 * of its own beyond TAG, so all the state it works on lives in the database behind DatabaseHelper.
 */
public enum DatabaseManager {
    INSTANCE;

    private static final String TAG = DatabaseManager.class.getSimpleName();

    /**
     * Removes the database file named voxox_db. When a helper instance exists, it is closed before
     * the delete so no open handle points at the file being removed. reopen is called afterwards
     * so later getInstance() callers have a working helper again. With no helper, only the file is
     * deleted.
     */
    public void resetDatabase(Context context) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance();

        if (databaseHelper == null) {
            context.deleteDatabase("voxox_db");
        } else {
            databaseHelper.close();
            context.deleteDatabase("voxox_db");
            databaseHelper.reopen();
        }
    }

    /**
     * Counts message rows that match up to three filters; an argument equal to ALL drops that
     * filter. For example, type CHAT, direction ALL and status NEW build the selection type=<CHAT
     * ordinal> AND status= <NEW ordinal>. With all three set to ALL, the selection stays an empty
     * string. The table stores enum ordinals, so ordinals are compared here. Returns 0 when the
     * cursor is null or has no row.
     */
    public long countMessages(MessageType type, MessageDirection direction, MessageStatus status) {
        Cursor cursor = null;

        try {
            String where = "";

            if (type != MessageType.ALL) {
                where += "type=" + type.ordinal();
            }

            if (direction != MessageDirection.ALL) {
                // A separator is added only when an earlier filter already wrote text, so the
                // clause never begins with AND; the same check guards the status filter below.
                if (!where.equals("")) {
                    where += " AND ";
                }

                where += "direction = " + direction.ordinal();
            }

            if (status != MessageStatus.ALL) {
                if (!where.equals("")) {
                    where += " AND ";
                }

                where += "status= " + status.ordinal();
            }

            // count(*) is the only column requested, so the result is read from index 0 of the
            // first row. The finally block closes the cursor on every path, including the early
            // return.
            cursor = DatabaseHelper.getInstance().query("message", new String[] { "count(*)" },
                            where, null, null, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }

    /**
     * Finds a message by its local timestamp column, which saveMessage fills from getCreated and
     * which the update and mark methods also use as the row key. The query is limited to one row,
     * so if several rows share a timestamp only the first is mapped. Returns null when nothing
     * matches.
     */
    public Message2 getMessage(long timestamp) {
        Message2 message = null;
        Cursor cursor = DatabaseHelper.getInstance()
                        .query("message", DbQueries.messageColumns,
                                "timestamp=" + timestamp, null, null, null, null, "1");

        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    message = CursorMapper.toMessage(new MessageCursor(cursor));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return message;
    }

    /**
     * Gets messages with the given status and direction.
     * @param status Message status.
     * @param direction Message direction.
     * @return Matching messages, oldest first.
     */
    public List<Message2> getMessagesByStatus(MessageStatus status, MessageDirection direction) {
        // Both the status filter and the direction filter always apply here; unlike countMessages
        // there is no ALL case. Rows are sorted by the local timestamp column, not by
        // server_timestamp.
        List<Message2> messageList = new ArrayList<Message2>();
        Cursor cursor = DatabaseHelper.getInstance()
                        .query("message", DbQueries.messageColumns, "status = " + status.ordinal()
                                + " AND direction = " + direction.ordinal(), null, null, null,
                                "timestamp ASC", null);

        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // The do/while runs only after moveToFirst succeeds, so the first row is
                    // mapped before moveToNext advances. An empty result leaves the list empty
                    // rather than null.
                    do {
                        messageList.add(CursorMapper.toMessage(new MessageCursor(cursor)));
                    }
                    while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return messageList;
    }

    /**
     * Returns an open cursor over one conversation's messages for the caller to close, or null.
     * The did is normalized first. If the normalized form has fewer than three characters, the raw
     * did is used instead, as long as it is longer than one character. Otherwise null is returned
     * without a query; for example, a one-character did with a short normalized form returns null
     * at once.
     */
    public Cursor getContactMessages(String did) {
        ChatMessageCursor chatMessageCursor = null;
        String normalizedDid = AlertUtils.normalizeNumber(did);

        if (normalizedDid.length() < 3) {
            if (did.length() <= 1) {
                return chatMessageCursor;
            }
        } else {
            did = normalizedDid;
        }

        // The did is bound as an argument, while DbQueries.notDeletedClause is joined in as text.
        // Sorting by server_timestamp keeps confirmed messages in server order. Unconfirmed rows
        // carry their local creation time in that column (see saveMessage), so they still sort in
        // place.
        String where = "contact_did = ? AND " + DbQueries.notDeletedClause;
        Cursor cursor = DatabaseHelper.getInstance()
                        .query("message", DbQueries.messageColumns,
                                where, new String[] { did }, null, null, "server_timestamp ASC", null);

        if (cursor != null) {
            chatMessageCursor = new ChatMessageCursor(cursor);
        }

        return chatMessageCursor;
    }

    /**
     * Runs the shared DbQueries.messagesQuery, bound with the given user id, and wraps the result
     * in a ChatMessageCursor. The caller owns and must close the returned cursor, which is null
     * when the query returns none.
     */
    public Cursor getMessageCursor(int user_id) {
        ChatMessageCursor cursor = null;
        Cursor query = DatabaseHelper.getInstance()
                        .rawQuery2(DbQueries.messagesQuery, new String[] { String.valueOf(user_id) });

        if (query != null) {
            cursor = new ChatMessageCursor(query);
        }

        return cursor;
    }

    /**
     * Builds an open cursor over one group's messages, oldest server time first, for the caller to
     * close. The left joins add the group name, the sender's nickname and color from the member
     * row, and a sender name from any phone_number row with the sender's voxox_userid. One user id
     * can match several phone_number rows, which would repeat a message, so GROUP BY m._id keeps
     * one row per message.
     */
    public Cursor getGroupMessages(String mucGroupId) {
        String query = "SELECT m. _id, direction, type, m.status, body, translated, from_did, to_did, "
                        + "from_jid, to_jid, to_group_id, from_user_id, duration, file_local, thumbnail_local, "
                        + "timestamp, server_timestamp, read, delivered, message_id, pn.name, nickname, color, "
                        + "gmg.name AS group_name "
                        + "FROM message m "
                        + "LEFT JOIN group_message_group  gmg ON  ( m.to_group_id = gmg.group_id ) "
                        + "LEFT JOIN group_message_member gmm ON  ( m.to_group_id = gmm.group_id AND  m.from_user_id = gmm.user_id  ) "
                        + "LEFT JOIN phone_number         pn  ON m.from_user_id = pn.voxox_userid "
                        + "WHERE m.to_group_id = ?"
                        + "  AND m." + DbQueries.notDeletedClause
                        + "GROUP BY m._id "
                        + "ORDER BY m.server_timestamp ASC ";

        Cursor cursor = DatabaseHelper.getInstance().rawQuery2(query, new String[] { String.valueOf(mucGroupId) });

        return (cursor != null) ? new ChatMessageCursor(cursor) : null;
    }

    /**
     * Update message to store cached attachment file
     * @param timestamp Message timestamp
     * @param attachment Message attachment.
     */
    public void updateMessage(long timestamp, Attachment attachment, boolean notify) {
        // The stored body becomes the attachment's own JSON, and the local file paths are
        // refreshed from the attachment in the same write.
        updateMessageFields(timestamp, attachment, notify, attachment.toJsonString());
    }

    /**
     * Group chat variant: the row is reloaded by timestamp and its body rebuilt with
     * GroupChatMessage.toJsonString(attachment), so the stored text is the group message carrying
     * the new attachment. When no row has that timestamp, nothing is written and no broadcast is
     * sent.
     */
    public void updateMessage(long timestamp, Attachment attachment, boolean notify, String body) {
        GroupChatMessage groupChatMessage = (GroupChatMessage) getMessage(timestamp);

        if (groupChatMessage != null) {
            updateMessageFields(timestamp, attachment, notify, groupChatMessage.toJsonString(attachment));
        }
    }

    /**
     * Shared writer for both updateMessage variants; it is package-private so other classes in
     * this package can call it. A missing media or thumbnail file is stored as an empty string
     * rather than null, so file_local and thumbnail_local read back as empty when there is no
     * file.
     */
    void updateMessageFields(long timestamp, Attachment attachment, boolean notify, String body) {
        ContentValues values = new ContentValues();
        values.put("body", body);

        if (attachment.getMediaFile() != null) {
            values.put("file_local", attachment.getMediaFile().getAbsolutePath());
        } else {
            values.put("file_local", "");
        }

        if (attachment.getThumbnailFile() != null) {
            values.put("thumbnail_local", attachment.getThumbnailFile().getAbsolutePath());
        } else {
            values.put("thumbnail_local", "");
        }

        DatabaseHelper.getInstance().update("message", values,
                "timestamp = " + timestamp, null);

        // With notify false the row changes without a broadcast, which lets a caller that updates
        // many rows send one broadcast itself.
        if (notify) {
            broadcastMessagesUpdated();
        }
    }

    /**
     * Update message status flag.
     * @param timestamp Message timestamp
     * @param status Message status flag.
     */
    public void updateStatus(long timestamp, MessageStatus status) {
        // Only the status column changes; the row is found by its local timestamp.
        ContentValues values = new ContentValues();
        values.put("status", status.ordinal());
        DatabaseHelper.getInstance().update("message", values,
                "timestamp = " + timestamp, null);

        // The broadcast uses the shared messages action but carries the new status ordinal in the
        // MESSAGE_STATUS_CHANGE extra. Receivers can use it to tell a status change from other
        // message updates.
        broadcastMessageStatusChange(status.ordinal());
    }

    /**
     * Updates status and remote Message ID.
     * @param timestamp Message local timestamp value
     * @param status New status
     * @param messageId Remote message ID
     */
    public void updateStatusAndMessageId(long timestamp, MessageStatus status, String messageId) {
        ContentValues values = new ContentValues();
        values.put("status", status.ordinal());
        // Storing the remote id is what later lets messageExists, the update branch of saveMessage
        // and deleteMessage find this row by message_id and type.
        values.put("message_id", messageId);
        DatabaseHelper.getInstance().update("message", values,
                "timestamp = " + timestamp, null);

        broadcastMessageStatusChange(status.ordinal());
    }
    
    /**
     * Updates status and server timestamp.
     * 
     * @param timestamp Message local timestamp value
     * @param serverTimestamp Server confirmation timestamp
     */
    public void updateStatusAndServerTimestamp(long timestamp, long serverTimestamp, MessageStatus status) {
        ContentValues values = new ContentValues();
        values.put("status", status.ordinal());
        // A new server_timestamp can move the row within lists ordered by server_timestamp, such
        // as getContactMessages and getGroupMessages. For that reason a general update broadcast
        // follows, not a status-change one.
        values.put("server_timestamp", serverTimestamp);
		DatabaseHelper.getInstance().update("message", values,
                "timestamp = " + timestamp, null);

        broadcastMessagesUpdated();
    }

	public void updateStatusServerTimestampAndMessageId(long timestamp, long serverTimestamp, MessageStatus status, String messageId) {
		// Combines the two updates above in one write: status, server_timestamp and message_id
		// together, followed by a general messages broadcast.
		ContentValues values = new ContentValues();
        values.put("status", status.ordinal());
		values.put("server_timestamp", serverTimestamp);
        values.put("message_id", messageId);
		DatabaseHelper.getInstance().update("message", values,
                "timestamp = " + timestamp, null);

		broadcastMessagesUpdated();
	}

    public void updateTranslation(long messageId, Message2 message) {
        // The messageId argument is matched against the timestamp column, so callers pass the
        // local timestamp here. Only the translated column is written; the original body is kept.
        ContentValues values = new ContentValues();
        values.put("translated", message.getTranslation());
        DatabaseHelper.getInstance().update("message", values,
            "timestamp = " + messageId, null);

        // For an inbound message, a new-message notification is shown after the translation is
        // stored; an outbound one only triggers the broadcast.
        if (message.isInbound()) {
            NotificationHelper notificationHelper = new NotificationHelper();
            notificationHelper.showNewMessage(message);
        }

        broadcastMessagesUpdated();
    }

    /**
     * Links chat messages to the numbers of the given contacts,
     * matching them by XMPP id.
     * @param contacts
     */
    public void updateMessageContacts(List<MemberContact> contacts) {
        // Each contact is processed in turn, and a single contacts broadcast is sent at the end
        // rather than one per contact; an empty list still sends it.
        for (MemberContact contact : contacts) {
            updateMessageContact(contact);
        }

        broadcastContactsUpdated();
    }

    private void updateMessageContact(MemberContact contact) {
        // The inbound pass fills from_did on rows received from the contact; the outbound pass
        // fills to_did on rows sent to it.
        updateMessageContact(contact, true);
        updateMessageContact(contact, false);
    }

    /**
     * Links chat rows to a contact's number by finding the XMPP id inside a JID column. The id is
     * wrapped in % wildcards, so LIKE matches it anywhere; for example, xmppId alice matches
     * from_jid alice@host/phone. Matching rows get contact_did set to the normalized DID, the key
     * that getContactMessages and getUnreadCount search by, plus a formatted number in from_did or
     * to_did. Only CHAT rows in the chosen direction are touched.
     */
    private void updateMessageContact(MemberContact contact, boolean isInbound) {
        ContentValues values = new ContentValues();
        String xmppId = AlertUtils.normalizeJid(contact.getUserName());
        String did = AlertUtils.normalizeNumber(contact.getDid());
        String number = AlertUtils.formatNumber(contact.getDid());
        String jid = "%" + xmppId + "%";

        //  Can only be updated if both the number and the XMPP Id exist.
        if (!TextUtils.isEmpty(did) && !TextUtils.isEmpty(xmppId)) {
            // Inbound rows are matched on from_jid and outbound rows on to_jid, each with the JID
            // pattern bound as the single argument.
            String direction = (isInbound)
                ? "direction = " + MessageDirection.INBOUND.ordinal() + " AND from_jid LIKE ? "
                : "direction = " + MessageDirection.OUTBOUND.ordinal() + " AND to_jid LIKE ? ";
            String where = "type = " + MessageType.CHAT.ordinal() + " AND " + direction;
            values.put("contact_did", did);
            if (isInbound) {
                values.put("from_did", number);
            } else {
                values.put("to_did", number);
            }
            DatabaseHelper.getInstance().update("message", values, where, new String[] { jid });
        }
    }

    /**
     * Updates message delivered time stamp.
     * @param timestamp Message timestamp
     */
    public void markDelivered(long timestamp) {
        // Sets status DELIVERED and stamps the delivered column with the device clock at the
        // moment of the call. This replaces the creation time that saveMessage put there.
        ContentValues values = new ContentValues();
        values.put("status", MessageStatus.DELIVERED.ordinal());
        values.put("delivered", System.currentTimeMillis());
        DatabaseHelper.getInstance().update("message", values,
                "timestamp = " + timestamp, null);

        broadcastMessagesUpdated();
    }

    /**
     * Updates message read time stamp.
     * @param timestamp Message timestamp
     */
    public void markRead(long timestamp) {
        // Works like markDelivered, but sets status READ and stamps the read column; the delivered
        // column is left as it was.
        ContentValues values = new ContentValues();
        values.put("status", MessageStatus.READ.ordinal());
        values.put("read", System.currentTimeMillis());
        DatabaseHelper.getInstance().update("message", values,
                "timestamp = " + timestamp, null);

        broadcastMessagesUpdated();
    }

    /**
     * An empty or null message id always yields false, so saveMessage inserts messages without a
     * remote id as new rows every time. Otherwise this counts rows with the same message_id and
     * type. The type is part of the key, so the same id under two types counts as two messages.
     */
    private boolean messageExists(MessageType type, String messageId) {
        if (!TextUtils.isEmpty(messageId)) {
            String query = "SELECT count() "
                         + " FROM message"
                         + " WHERE message_id"
                         + " = ? "
                         + "  AND type"
                         + " = " + type.ordinal();

            if (DatabaseHelper.getInstance().queryForLong(query, new String[] { messageId }) > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Saves new message to database, or updates the server timestamp of an existing one.
     * @param message Message.
     * @return TRUE if a new message was inserted.
     */
    public boolean saveMessage(Message2 message, final boolean broadcast) {
        // Local file paths and the duration are worked out first. For messages without files,
        // duration stays -1 and both paths stay null.
        String fileLocal = null;
        String thumbnail = null;
        int duration = -1;
        Attachment attachment = message.getAttachment();

        if (message.isFileMessage()) {
            FileMessage fileMessage = (FileMessage) message;
            // history voicemails carry only the server's file name
            fileLocal = (fileMessage.getFilePath() != null) ? fileMessage.getFilePath() : fileMessage.getFileName();
            duration = fileMessage.getDuration();
        } else if (message.isFax()) {
            FaxMessage faxMessage = (FaxMessage) message;
            fileLocal = faxMessage.getFileName();
        } else if (attachment.getMediaFile() != null) {
            fileLocal = attachment.getMediaFile().getAbsolutePath();
            File thumbFile = attachment.getThumbnailFile();

            if (thumbFile != null) {
                thumbnail = thumbFile.getAbsolutePath();
            }
        }

        boolean saved = false;

        // A message already stored under the same message_id and type only has its
        // server_timestamp refreshed. No other column changes and saved stays false, so the caller
        // sees it as not new.
        if (messageExists(message.getType(), message.getMessageId())) {
        	ContentValues values = new ContentValues();
            values.put("server_timestamp", message.getServerTimestamp());

            String whereArgs[] = { message.getMessageId(),
                    Integer.toString(message.getType().ordinal())};
            DatabaseHelper.getInstance().update("message", values,
                    "message_id = ? AND type = ? ", whereArgs);
        } else {
            ContentValues values = new ContentValues();
            // thread_id is always written as 1.
            values.put("thread_id", 1);
            values.put("direction", message.getDirection().ordinal());
            values.put("type", message.getType().ordinal());
            values.put("from_did", AlertUtils.formatNumber(message.getFrom()));
            values.put("to_did", AlertUtils.formatNumber(message.getTo()));
            // contact_did comes from the normalized address; it is the key used by the
            // conversation and unread-count queries.
            values.put("contact_did", AlertUtils.normalizeNumber(message.getAddress()));
            values.put("status", message.getStatus().ordinal());
            // read and delivered both start at the creation time; markRead and markDelivered later
            // overwrite them with the time of the event.
            values.put("read", message.getCreated());
            values.put("delivered", message.getCreated());
            values.put("body", message.getBody());
            values.put("translated", message.getTranslation());
            values.put("duration", duration);
            values.put("timestamp", message.getCreated());
            // Until the server confirms it, a message sorts and stays unique by its local time.
            values.put("server_timestamp", message.getServerTimestamp() != 0 ? message.getServerTimestamp() : message.getCreated());
            // Both language columns are always written as en on insert.
            values.put("inbound_lang", "en");
            values.put("outbound_lang", "en");
            values.put("file_local", fileLocal);
            values.put("thumbnail_local", thumbnail);
            values.put("message_id", message.getMessageId());
            // Type-specific columns are filled only for the matching message kind: group and user
            // ids for group messages, JIDs for chats, and cname, iaccount and modified for file
            // messages. All other kinds get null.
            values.put("to_group_id", message.isGroupMessage() ? ((GroupChatMessage) message).getGroupId() : null);
            values.put("from_user_id", message.isGroupMessage() ? ((GroupChatMessage) message).getUserId() : null);
            values.put("from_jid", message.isChat() ? ((ChatMessage) message).getFromJid() : null);
            values.put("to_jid", message.isChat() ? ((ChatMessage) message).getToJid() : null);
            values.put("cname", message.isFileMessage() ? ((FileMessage)message).getCname() : null);
            values.put("iaccount", message.isFileMessage() ? ((FileMessage)message).getIaccount() : null);
            values.put("modified", message.isFileMessage() ? ((FileMessage)message).getModified() : null);

            DatabaseHelper.getInstance().insert("message", values);
            
            // Only a newly inserted group message is handed to SyncManager.handleIncoming; an
            // existing one, updated above, is not passed again.
            if (message.isGroupMessage()) {
            	VoxoxApp voxoxApp = VoxoxApp.getInstance();
            	GroupChatMessage gcm = (GroupChatMessage) message;

                SyncManager.INSTANCE.handleIncoming(gcm, voxoxApp);
            }

            saved = true;
        }

        // The server timestamp goes to SessionManager.recordLatestTimestamp for every inbound
        // message, whether it was inserted or only updated.
        if (message.isInbound()) {
            SessionManager.INSTANCE.recordLatestTimestamp(VoxoxApp.getInstance(), message.getServerTimestamp());
        }

        // With broadcast on, a message-added broadcast goes out even when the row already existed.
        // A notification is shown only for a newly inserted inbound message.
        if (broadcast) {
            broadcastMessageAdded(message);
            if (message.isInbound() && saved) {
                NotificationHelper notificationHelper = new NotificationHelper();
                notificationHelper.showNewMessage(message);
            }
        }

        return saved;
    }

    /**
     * Saves a batch and sends broadcasts based on its size. A single message broadcasts and
     * notifies on its own inside saveMessage. For zero or several messages, per-message broadcasts
     * are off and one NUMBER_OF_MESSAGES broadcast carries the list size. For example, three
     * messages of which two are new give one broadcast with 3 and one multi-message notification;
     * three already stored give the broadcast but no notification.
     */
    public void saveMessages(List<Message2> messages) {
        int numMessages = messages.size();
        boolean anySaved = false;

        for (Message2 message : messages) {
            if (saveMessage(message, (numMessages == 1))) {
                anySaved = true;
            }
        }

        // An empty list still sends a broadcast, with a count of 0.
        if (numMessages == 0) {
            broadcastNumberOfMessages(messages);
        } else if (numMessages > 1) {
            broadcastNumberOfMessages(messages);

            if (anySaved) {
                NotificationHelper notificationHelper = new NotificationHelper();
                notificationHelper.showMultiNewMessages();
            }
        }
    }

    /**
     * Marks the rows of the given cursor as deleted by setting status DELETED instead of removing
     * them; getDeletedMessages and deleteMessages complete the removal after sync. The cursor
     * needs a timestamp column and is left open for the caller, positioned after its last row. For
     * example, rows with timestamps 100 and 200 give the selection timestamp IN (100,200). Returns
     * the number of updated rows, or 0 for a null or empty cursor.
     */
    public int markMessagesDeleted(Cursor cursor) {
        int updated = 0;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int timestampKey = cursor.getColumnIndex("timestamp");

                // The capacity is only a size hint: 14 characters per row plus 50 for the
                // surrounding text. A wrong guess just makes the builder grow.
                StringBuilder sb = new StringBuilder(cursor.getCount() * 14 + 50);
                sb.append("timestamp IN (");
                do {
                    sb.append(cursor.getString(timestampKey));

                    // The comma is left off after the last row, so the list closes as (a,b) rather
                    // than (a,b,).
                    if (!cursor.isLast()) {
                        sb.append(",");
                    }
                } while(cursor.moveToNext());

                sb.append(")");
                ContentValues values = new ContentValues();
                values.put("status", MessageStatus.DELETED.ordinal());
                updated = DatabaseHelper.getInstance().update("message", values, sb.toString(), null);

                if (updated == cursor.getCount()) {
                }

                // The broadcast goes out whenever the cursor had rows, whatever the update count
                // was.
                broadcastMessagesUpdated();
            }
        }

        return updated;
    }

    /**
     * Collects the soft-deleted messages as sync items carrying their message_id, type and status.
     * The sync step later reports which of them were synced, and deleteMessages removes those.
     */
    public Collection<ContactSyncTask.SyncItem> getDeletedMessages() {
        ArrayList<ContactSyncTask.SyncItem> list = new ArrayList<ContactSyncTask.SyncItem>();
        String where = "status = " + MessageStatus.DELETED.ordinal();
        String columns[] = { "message_id",
                             "type",
                             "status" };
        Cursor cursor = DatabaseHelper.getInstance().query("message", columns, where, null, null, null, null, null);

        if (cursor != null) {
            int messageIdKey = cursor.getColumnIndex("message_id");
            int messageTypeKey = cursor.getColumnIndex("type");
            int messageStatusKey = cursor.getColumnIndex("status");
            // On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
            // runs and an empty list is returned.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String messageId = cursor.getString(messageIdKey);
                MessageType type = Message2.typeByOrdinal(cursor.getInt(messageTypeKey));
                MessageStatus status = Message2.statusByOrdinal(cursor.getInt(messageStatusKey));

                // Rows without a message_id are left out, so they never become sync items here and
                // stay marked DELETED.
                if (!TextUtils.isEmpty(messageId)) {
                    list.add(new ContactSyncTask.SyncItem(messageId, type, status));
                }

                cursor.moveToNext();
            }

            cursor.close();
        }

        return list;
    }

	/**
	 * Imports contacts from the given cursor.
	 * @param cursor Cursor of contacts to import.
	 */
	public void restoreBackup(Cursor cursor) {
		// Contact import is left to DatabaseHelper.importContacts; a contacts broadcast follows so
		// lists reload.
		DatabaseHelper.getInstance().importContacts(cursor);
		broadcastContactsUpdated();
	}

	/**
	 * Updates phone number entries with the Voxox user id and XMPP id of each contact.
	 * @param contacts Contacts with their Voxox data.
	 */
	public void updatePhoneNumbers(List<MemberContact> contacts) {
		// Processes each contact and sends a single contacts broadcast at the end, even for an
		// empty list.
		for (MemberContact contact : contacts) {
			updatePhoneNumber(contact);
		}

		broadcastContactsUpdated();
	}

	/**
	 * Marks one contact's numbers by kind. If the mobile registration number differs from the DID
	 * and already has a phone_number row, that row is marked MOBILE_REGISTRATION_NUMBER with the
	 * user id, and a new row for the DID is inserted. If the DID itself already has a row, that
	 * row is then marked DID_NUMBER with the JID and user id. getContactGroupId returns -1 for an
	 * unknown number, which is why both checks compare with 0.
	 */
	private void updatePhoneNumber(MemberContact contact) {
		ContentValues values = new ContentValues();
		String mobileNumber = contact.getMobileRegistration();
		String didNumber = contact.getDid();
        String where1 = "number = ?";
        String where2 = "number = ?";
        int groupId1 = getContactGroupId(mobileNumber);
        int groupId2 = getContactGroupId(didNumber);
        // sameNumberType is true when the DID and the mobile number are the same string. In that
        // case the mobile branch is skipped and only the DID branch can run.
        boolean sameNumberType = (didNumber.equals(mobileNumber));

        if (!TextUtils.isEmpty(mobileNumber) && !sameNumberType && groupId1 > 0) {
            String xmppId = AlertUtils.normalizeJid(contact.getUserName());
            int voxoxId = contact.getUserId();
            values.put("is_voxox", Contact.NumberKind.MOBILE_REGISTRATION_NUMBER.ordinal());
            values.put("voxox_userid", voxoxId);
            DatabaseHelper.getInstance().update("phone_number", values, where1, new String[] { AlertUtils.normalizeNumber(mobileNumber) });
            // values is cleared before reuse so the mobile row's columns are not written into the
            // DID row.
            values.clear();

            // Update DID information.
            values.put("is_voxox", Contact.NumberKind.DID_NUMBER.ordinal());
            values.put("xmpp_jid", xmppId);
            values.put("voxox_userid", voxoxId);
            // The new DID row joins the DID's own cm_group when it has one, and the mobile
            // number's otherwise, so both numbers end up in one group.
            values.put("cm_group", (groupId2 > 0) ? groupId2 : groupId1);  // Update cross-reference.
            values.put("number", AlertUtils.normalizeNumber(didNumber));
            values.put("display_number", didNumber);
            // The name is the mobile number's combined display name from getDisplayName, so the
            // new row shows under the same name or names.
            values.put("name", getDisplayName(AlertUtils.normalizeNumber(mobileNumber)));
            DatabaseHelper.getInstance().insert("phone_number", values);
        }

        if (groupId2 > 0) {
        	// Cleared again because the mobile branch may have filled values with insert columns
        	// such as number and name, which must not reach this update.
        	values.clear();
            values.put("is_voxox", Contact.NumberKind.DID_NUMBER.ordinal());
            values.put("xmpp_jid", AlertUtils.normalizeJid(contact.getUserName()));
            values.put("voxox_userid", contact.getUserId());
            DatabaseHelper.getInstance().update("phone_number", values, where2, new String[] { AlertUtils.normalizeNumber(didNumber) });
        }
    }

	/**
	 * Saves phone numbers for the given XMPP ids.
	 * @param jids Map of XMPP id to phone number.
	 */
    public void savePhoneNumbers(Map<String, String> jids) {
        // A null or empty map does nothing and sends no broadcast. Otherwise each JID key is
        // normalized before its number is saved, and one contacts broadcast follows.
        if (jids != null && !jids.isEmpty()) {
            for (String key : jids.keySet()) {
                savePhoneNumber(AlertUtils.normalizeJid(key), jids.get(key));
            }

            broadcastContactsUpdated();
        }
    }

    /**
     * Inserts or updates the phone_number row for a JID. The row is marked is_voxox 1 with the
     * display number and its normalized form. An unknown JID gets a new row named after the
     * number, in a fresh cm_group from nextGroupId. A known JID has its number columns updated in
     * place, keeping its name and group. No broadcast is sent here; savePhoneNumbers sends one for
     * the batch.
     */
    public void savePhoneNumber(String jid, String number) {
        ContentValues values = new ContentValues();
        values.put("xmpp_jid", jid);
        values.put("display_number", number);
        values.put("number", AlertUtils.normalizeNumber(number));
        values.put("is_voxox", 1);

        // isVoxoxContact reduces the JID to its bare form and requires is_voxox > 0. A row with
        // the same JID but is_voxox 0 therefore counts as unknown here and leads to an insert.
        if (!isVoxoxContact(jid)) {
            values.put("name", number);
            values.put("cm_group", DatabaseHelper.getInstance().nextGroupId());
            DatabaseHelper.getInstance().insert("phone_number", values);
        } else {
            // COLLATE NOCASE makes the JID match ignore letter case.
            String where = "xmpp_jid = ? COLLATE NOCASE";
            String whereArgs[] = { jid };
            DatabaseHelper.getInstance().update("phone_number", values, where, whereArgs);
        }
    }

    /**
     * Update Presence data.
     * @param contact
     */
    public void updatePresence(XmppContact contact) {
        // Writes the presence type into xmpp_status and the status message into xmpp_presence on
        // rows with the contact's bare JID, compared without case. A null bare JID skips the
        // update. No broadcast is sent.
        String whereArgs[] = { contact.getBareJid() };

        if (whereArgs[0] != null) {
            ContentValues values = new ContentValues();
            values.put("xmpp_status", contact.getPresenceType());
            values.put("xmpp_presence", contact.getStatusMessage());

            String where = "xmpp_jid = ? COLLATE NOCASE";
            DatabaseHelper.getInstance().update("phone_number", values, where, whereArgs);
        }
    }

	/**
	 * Stores the favorite flag of a phone number entry.
	 * @param id Phone number row id.
	 * @param isFavorite Filter whose ordinal is stored as the favorite flag.
	 */
	public void setFavorite(long id, ContactsFilter isFavorite) {
		// The favorite flag written is the filter's ordinal. searchContacts lists favorites with
		// is_favorite = 1, so only a filter whose ordinal is 1 puts the row in that list.
		ContentValues values = new ContentValues();
        String where = "_id = " + id;
        values.put("is_favorite", isFavorite.ordinal());
		DatabaseHelper.getInstance().update("phone_number", values, where, null);
		broadcastContactsUpdated();
	}

	/**
	 * Returns an open cursor for the contacts list in one shape: phone rows have type 1 and groups
	 * type 2, with placeholder columns so both halves line up for UNION. VOXOX shows Android
	 * contacts with is_voxox numbers, one row per android_id. FAVORITE shows rows with is_favorite
	 * = 1, one per cm_group. Any other filter shows all Android contacts, one per android_id.
	 * voxox_count counts the is_voxox numbers that share the row's android_id.
	 */
	public Cursor searchContacts(String filter, ContactsFilter contactsFilter) {
        String having = "";
		String where;
		String groupBy;

		if (ContactsFilter.VOXOX == contactsFilter) {
			where = "android_id > 0" + " AND is_voxox > 0 ";
			groupBy = "GROUP BY android_id ";
        } else if (ContactsFilter.FAVORITE == contactsFilter) {
            where = "is_favorite = 1 ";
            groupBy = "GROUP BY cm_group ";
        } else {
            where = "android_id > 0";
            groupBy = "GROUP BY android_id ";
        }

        // A non-null filter narrows phone rows by name and is reused below as the WHERE clause for
        // groups. The text goes through DatabaseHelper.escapeSql before being placed inside the
        // quotes.
        if (filter != null) {
            where += " AND lower(name) like '%' || '" + DatabaseHelper.escapeSql(filter) + "' || '%' ";
            having = " WHERE  lower(name) like '%' || '" + DatabaseHelper.escapeSql(filter) + "' || '%' ";
        }

        String phoneQuery = "SELECT * FROM ("
                          + "SELECT 1 AS type, _id, android_id, cm_group, "
                          + "display_number, is_favorite, is_voxox, voxox_userid, number, label, "
                          + "name, NULL AS group_id, xmpp_jid, xmpp_status, xmpp_presence, xmpp_group, "
                          + "\t(SELECT Count() FROM phone_number pn2  WHERE pn.android_id = pn2.android_id AND pn2.is_voxox > 0 ) "
                          + " AS voxox_count "
                          + "FROM phone_number pn WHERE " + where + " "
                          + groupBy
                          + "ORDER BY name COLLATE NOCASE )";

        // Without a filter, the group query reads WHERE followed directly by the active-status
        // clause. With a filter it reads WHERE <name match> AND <active-status clause>.
        String groupHaving = TextUtils.isEmpty(having) ? "WHERE " : having + " AND ";

        String groupQuery = "SELECT * FROM ("
                          + "SELECT    2 AS type,   -1 AS _id,   -1 AS android_id,   -1 AS cm_group, "
                          + "NULL AS display_number,    0 AS is_favorite,    0 AS is_voxox,   -1 AS voxox_userid, "
                          + "NULL AS number, NULL AS label, name, group_id, NULL AS xmpp_jid, NULL AS xmpp_status, "
                          + "NULL AS xmpp_presence, NULL AS xmpp_group,    0 AS voxox_count "
                          + "FROM group_message_group g " + groupHaving + DbQueries.activeStatusClause
                          + ") ORDER BY name COLLATE NOCASE ";

        // GROUPS keeps the group query alone, FAVORITE keeps the phone query alone, and every
        // other filter unions both; UNION also drops identical rows.
        if (ContactsFilter.GROUPS != contactsFilter) {
            if (ContactsFilter.FAVORITE == contactsFilter) {
                groupQuery = phoneQuery;
            } else {
                groupQuery = phoneQuery + " UNION " + groupQuery;
            }
        }

        Cursor cursor = DatabaseHelper.getInstance().rawQuery2(groupQuery, (String[]) null);

        return (cursor != null) ? new ContactCursor2(cursor) : null;
    }

    /**
     * Searches phone rows by name or number and active groups by name, returning one cursor of
     * type 1 and type 2 rows. Unlike searchContacts, it has no android_id condition and no
     * grouping, so numbers without an Android contact are included.
     */
    public Cursor searchAll(String filter) {
        String phoneHaving = "";
        String groupWhere = "";

        if (filter != null) {
            // The escaped filter is placed between % wildcards, so a match anywhere in the name or
            // number counts.
            String normalizedFilter  = DatabaseHelper.escapeSql(filter);
            phoneHaving = " WHERE ((pn.name   LIKE '%' || '" + normalizedFilter
                        + "' || '%')  OR   (pn.number LIKE '%' || '" + normalizedFilter
                        + "' || '%') ) ";
            groupWhere = " WHERE (g.name   LIKE '%' || '" + normalizedFilter + "' || '%') ";
        }

        String groupWhereClause = TextUtils.isEmpty(groupWhere) ? "WHERE " : groupWhere + " AND ";

        String phoneQuery = "SELECT * FROM ("
                          + "SELECT 1 AS type, _id, android_id, cm_group, "
                          + "display_number, is_favorite, is_voxox, voxox_userid, number, label, "
                          + "name, NULL AS group_id, xmpp_jid, xmpp_status, xmpp_presence, xmpp_group, "
                          + "\t(SELECT Count() FROM phone_number pn2  WHERE pn.android_id = pn2.android_id AND pn2.is_voxox > 0 ) "
                          + " AS voxox_count "
                          + "FROM phone_number pn " + phoneHaving
                          + ") "
                          + "UNION ";

        String groupQuery = "SELECT * FROM ("
                          + "SELECT    2 AS type,   -1 AS _id,   -1 AS android_id,   -1 AS cm_group, "
                          + "NULL AS display_number,    0 AS is_favorite,    0 AS is_voxox,   -1 AS voxox_userid, "
                          + "NULL AS number, NULL AS label, name, group_id, NULL AS xmpp_jid, NULL AS xmpp_status, "
                          + "NULL AS xmpp_presence, NULL AS xmpp_group,    0 AS voxox_count "
                          + "FROM group_message_group g " + groupWhereClause + DbQueries.activeStatusClause
                          + ") ORDER BY name COLLATE NOCASE ";

        Cursor cursor = DatabaseHelper.getInstance().rawQuery2(phoneQuery + groupQuery, (String[]) null);

        if (cursor != null) {
            ContactCursor2 contactCursor = null;
            String displayNumber = AlertUtils.formatNumber(filter);

            // Present user number as a potential contact.
            if (cursor.getCount() == 0 && !TextUtils.isEmpty(displayNumber)) {
                String COLUMNS[] = { "_id", "number", "android_id", "name", "display_number" };
                MatrixCursor matrixCursor = new MatrixCursor(COLUMNS);
                matrixCursor.addRow(new Object[] { 0, displayNumber, -1, displayNumber, displayNumber });
                contactCursor = new ContactCursor2(matrixCursor);
            } else {
                contactCursor = new ContactCursor2(cursor);
            }

            return contactCursor;
        } else {
            return null;
        }
    }

    /**
     * Builds a raw cursor of one contact's numbers followed by the groups the given user ids
     * belong to, ordered by type so phone rows come first. byColorId selects rows by cm_group
     * instead of android_id, and isDidOnly adds is_voxox = 1. The ids are joined by
     * CursorMapper.joinIds into the IN list. The cursor is not wrapped, and the caller must close
     * it.
     */
    Cursor getContactsByIds(long contactId, int[] voxoxId, boolean isDidOnly, boolean byColorId) {
        String vid = CursorMapper.joinIds(voxoxId);
        String idType = byColorId ? "cm_group" : "android_id";
        String grp = !isDidOnly
                   ? idType + " = " + String.valueOf(contactId) + " "
                   : idType + " = " + String.valueOf(contactId) + " AND "
                   + "is_voxox" + " = 1 ";

        String rawVoxoxQuery = "SELECT * FROM ("
                + "SELECT * FROM (SELECT 1 AS type, _id, android_id, display_number, is_favorite, is_voxox, "
                + "voxox_userid, name, number, label, cm_group, group_id FROM phone_number WHERE " + grp
                + " ORDER BY name COLLATE NOCASE ) "
                + "UNION SELECT * FROM (SELECT    2 AS type,   -1 AS _id,   -1 AS android_id, "
                + "NULL AS display_number,    0 AS is_favorite,    0 AS is_voxox,   -1 AS voxox_userid,  "
                + "gmg.name,  NULL AS number, NULL AS label, -1 AS cm_group, gmg.group_id FROM group_message_group gmg "
                + "JOIN group_message_member gmm ON gmg.group_id = gmm.group_id WHERE gmm.user_id "
                + " IN ( " + vid + " ) "
                + " ) ORDER BY name COLLATE NOCASE ) ORDER BY type";

        return DatabaseHelper.getInstance().rawQuery2(rawVoxoxQuery, (String[]) null);
    }

    /**
     * Gathers a contact's numbers and its groups. The numbers are rows with the android_id, rows
     * in the cm_group with is_voxox > 0, and, when the group has a voxox_userid, rows without an
     * Android contact (android_id -1) carrying that id. The groups are those with a member whose
     * id appears on the contact's numbers.
     */
    public Cursor getRelatedContacts(long androidId, int groupId, boolean mobileOnly) {
        // getVoxoxUserIdByGroup returns -999999 when the group has no row or groupId is not
        // positive, so the key > 0 test below leaves the extra condition out.
        int key = getVoxoxUserIdByGroup(groupId);

        List<Integer> voxoxKeys = getVoxoxUserIds(androidId, false);

        // If the group has a Voxox user id, numbers without an Android contact are matched by it.
        String otherId = " OR (android_id = -1  AND voxox_userid = " + key + ")";

        String where = "android_id = " + String.valueOf(androidId) + " OR ("
                + "cm_group" + " = " + groupId + " AND "
                + "is_voxox" + " > " + 0 + " ) "
                + ((key > 0) ? otherId : "");
        // mobileOnly collapses duplicate numbers within a group to one row each.
        String groupBy = (mobileOnly) ? " GROUP BY cm_group, number" : "";
        // SQLite accepts an empty IN list and matches nothing with it, so a contact without user
        // ids lists no groups.
        String groupWhere = (!voxoxKeys.isEmpty())
                ? " IN ( " + CursorMapper.joinIds(voxoxKeys) + " ) "
                : " IN (  ) ";
        String query = "SELECT * FROM ("
                + "SELECT * FROM ("                                                                    // First nested query.
                + "SELECT 1 AS type, _id, android_id, display_number, is_favorite, is_voxox, "        // Select phone numbers.
                + "voxox_userid, name, number, label, cm_group, group_id FROM phone_number WHERE " + where + " "
                + groupBy + ")"
                + " UNION "
                + "SELECT * FROM ("                                                                    // Second nested query.
                + "SELECT    2 AS type,   -1 AS _id,   -1 AS android_id, NULL AS display_number,    "  // Get MUC groups as well.
                + "0 AS is_favorite,    0 AS is_voxox,   -1 AS voxox_userid,  gmg.name,  NULL AS number, "
                + "NULL AS label, -1 AS cm_group, gmg.group_id FROM group_message_group gmg "
                + "JOIN group_message_member gmm ON gmg.group_id = gmm.group_id "
                + "WHERE gmm.user_id "
                + groupWhere + " ) "                                                                   // End nested query.
                + "ORDER BY name COLLATE NOCASE ) ORDER BY type";

        Cursor cursor = DatabaseHelper.getInstance().rawQuery2(query, (String[]) null);

        return (cursor != null) ? new ContactCursor(cursor) : null;
    }

    /**
     * Uses two id lists. The extended list holds only ids on MOBILE_REGISTRATION_NUMBER rows and
     * widens the phone query to all numbers sharing those ids. The other list holds every positive
     * id on the contact and picks the groups. For example, android_id 7 with user 42 on a mobile
     * registration row and 55 on a DID row adds OR voxox_userid IN (42) to the phone filter and
     * lists groups with member 42 or 55.
     */
    public Cursor getLinkedContacts(long androidId) {
        List<Integer> extendedVoxoxUserIds = getVoxoxUserIds(androidId, true);
        List<Integer> voxoxKeys = getVoxoxUserIds(androidId, false);
        StringBuilder ids = new StringBuilder();

        if (!extendedVoxoxUserIds.isEmpty()) {
            int length = extendedVoxoxUserIds.size();
            ids.append(" OR voxox_userid IN (");

            // The ids are joined by hand with commas, leaving none after the last.
            for (int i = 0; i < length; ++i) {
                ids.append(extendedVoxoxUserIds.get(i));

                if (i < length - 1) {
                    ids.append(",");
                }
            }

            ids.append(") ");
        }

        String voxoxPrefix = "android_id = " + String.valueOf(androidId);
        String deviceContacts = !extendedVoxoxUserIds.isEmpty() ? voxoxPrefix + ids : voxoxPrefix;

        // Only groups with status = 1 are listed here, written as a literal rather than through
        // DbQueries.activeStatusClause. The returned cursor is not wrapped and is owned by the
        // caller.
        String groupQuery = "SELECT * FROM ("
                        + "SELECT * FROM ("                                                                    // Begin nested query.
                        + "SELECT 1 AS type, _id, android_id, display_number, is_favorite, is_voxox, "        // Select phone numbers.
                        + "voxox_userid, name, number, label, cm_group, group_id FROM phone_number WHERE " + deviceContacts + " ) "
                        + "UNION "
                        + "SELECT * FROM ("                                                                    // Nested query.
                        + "SELECT    2 AS type,   -1 AS _id,   -1 AS android_id, NULL AS display_number,    "
                        + "0 AS is_favorite,    0 AS is_voxox,   -1 AS voxox_userid,  gmg.name,  NULL AS number, "
                        + "NULL AS label, -1 AS cm_group, gmg.group_id FROM group_message_group gmg "
                        + "JOIN group_message_member gmm ON gmg.group_id = gmm.group_id "
                        + "WHERE gmm.user_id "
                        + ((!voxoxKeys.isEmpty())
                           ? " IN ( " + CursorMapper.joinIds(voxoxKeys) + " ) "
                           : " IN (  ) ")
                        + "AND gmg.status = 1"
                        + " ) ORDER BY name COLLATE NOCASE )"
                        + " ORDER BY type";

        return DatabaseHelper.getInstance().rawQuery2(groupQuery, (String[]) null);
    }

    /**
     * Maps every row of the cursor to a Contact, dropping rows the mapper returns null for. The
     * cursor is closed in all cases, so the caller must not use it afterwards. A null cursor gives
     * an empty list.
     */
    public List<Contact> cursorToContacts(Cursor cursor) {
        List<Contact> contacts = new ArrayList<Contact>();

        if (cursor != null) {
            cursor.moveToFirst();

            try {
                while (!cursor.isAfterLast()) {
                    PhoneNumberCursor phoneNumberCursor = new PhoneNumberCursor(cursor);

                    if (phoneNumberCursor != null) {
                        Contact contact = CursorMapper.toContact(null, phoneNumberCursor);

                        if (contact != null) {
                            contacts.add(contact);
                        }
                    }

                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
        }

        return contacts;
    }

    /**
     * byGroup is passed as true, so the androidId argument is matched against cm_group, not
     * android_id.
     */
    public List<Contact> getContacts(long androidId, boolean isDidOnly) {
        return queryContacts(androidId, isDidOnly, true);
    }

    /**
     * An empty id array is passed, so the group half of the union has no member ids to match. The
     * mapping loop works like cursorToContacts and closes the cursor.
     */
    private List<Contact> queryContacts(long androidId, boolean isDidOnly, boolean byGroup) {
        List<Contact> contacts = new ArrayList<Contact>();
        Cursor cursor = getContactsByIds(androidId, new int[0], isDidOnly, byGroup);

        if (cursor != null) {
            cursor.moveToFirst();

            try {
                while (!cursor.isAfterLast()) {
                    PhoneNumberCursor phoneNumberCursor = new PhoneNumberCursor(cursor);

                    if (phoneNumberCursor != null) {
                        Contact contact = CursorMapper.toContact(null, phoneNumberCursor);

                        if (contact != null) {
                            contacts.add(contact);
                        }
                    }

                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
        }

        return contacts;
    }

    /**
     * Finds a contact for a number by the normalized number, by the conversation id as cm_group,
     * or by the number's voxox_userid when it has one. Only the first matching row is mapped; when
     * none matches, a bare contact is made from the number alone. An empty normalized number
     * returns null.
     */
    public Contact getContact(String number, int conversationId) {
        String normalizedNumber = AlertUtils.normalizeNumber(number);
        Contact contact = null;

        if (!TextUtils.isEmpty(normalizedNumber)) {
            int voxoxId = getVoxoxUserId(normalizedNumber);
            String voxoxOrFilter = " ";

            // getVoxoxUserId returns -999999 for an unknown number, so the extra OR is only added
            // for a real id.
            if (voxoxId > 0) {
                voxoxOrFilter = " OR voxox_userid = " + voxoxId;
            }

            String where = "number = ?"
                    + " OR cm_group = " + conversationId
                    + voxoxOrFilter;

            Cursor cursor = DatabaseHelper.getInstance().query("phone_number", DbQueries.phoneNumberColumns,
                    where, new String[] { normalizedNumber }, null, null, null, null);

            if (cursor != null) {
                try {
                    PhoneNumberCursor phoneNumberCursor = new PhoneNumberCursor(cursor);

                    if (phoneNumberCursor != null && phoneNumberCursor.moveToFirst()) {
                        contact = CursorMapper.toContact(number, phoneNumberCursor);
                    }
                } finally {
                    cursor.close();
                }
            }

            if (contact == null) {
                contact = CursorMapper.toContact(number, null);
            }
        }

        return contact;
    }

	/**
	 * Lists the positive voxox_userid values of a contact's rows, one per row, so the same id can
	 * appear more than once. With mobileOnly, only rows whose is_voxox holds the
	 * MOBILE_REGISTRATION_NUMBER ordinal count.
	 */
	private List<Integer> getVoxoxUserIds(long androidId, boolean mobileOnly) {
		List<Integer> linkedContactIds = new ArrayList<Integer>();
		Cursor cursor = DatabaseHelper.getInstance().query("phone_number", DbQueries.phoneNumberColumns,
                "android_id = " + androidId + " AND voxox_userid > 0",
				null, null, null, null, null);

		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					int columnKey = cursor.getColumnIndex("is_voxox");
					int voxoxKey = cursor.getColumnIndex("voxox_userid");

					do {
						int kind = cursor.getInt(columnKey);
						int voxoxId = cursor.getInt(voxoxKey);

						if (mobileOnly) {
							if (kind == Contact.NumberKind.MOBILE_REGISTRATION_NUMBER.ordinal()) {
								linkedContactIds.add(voxoxId);
							}
						} else {
							linkedContactIds.add(voxoxId);
						}
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}

        return linkedContactIds;
    }

    /**
     * Returns the voxox_userid of the first row with the normalized number, or -999999 when the
     * number is empty or unknown; callers test the result with > 0.
     */
    public int getVoxoxUserId(String number) {
        String normalizedNumber = AlertUtils.normalizeNumber(number);
        int voxoxId = -999999;

        if (!TextUtils.isEmpty(normalizedNumber)) {
            String columns[] = { "voxox_userid" };
            String where = "number = ?";

            Cursor cursor = DatabaseHelper.getInstance().query("phone_number",
                    columns, where, new String[] { normalizedNumber }, null, null, null, "1");

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        voxoxId = cursor.getInt(0);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }

        return voxoxId;
    }

    /**
     * The same lookup by cm_group; a non-positive groupId skips the query and returns -999999.
     */
    public int getVoxoxUserIdByGroup(int groupId) {
        int voxoxId = -999999;

        if (groupId > 0) {
            String columns[] = { "voxox_userid" };
            String where = "cm_group = " + groupId;

            Cursor cursor = DatabaseHelper.getInstance().query("phone_number",
                    columns, where, null, null, null, null, "1");

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        voxoxId = cursor.getInt(0);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }

        return voxoxId;
    }

	/**
	 * Returns the cm_group of the first row with the normalized number, or -1 when the number is
	 * empty or unknown; updatePhoneNumber uses > 0 to recognize known numbers.
	 */
	public int getContactGroupId(String number) {
		String normalizedNumber = AlertUtils.normalizeNumber(number);
		int groupId = -1;

		if (!TextUtils.isEmpty(normalizedNumber)) {
			String columns[] = { "cm_group" };
			String where = "number = ?";

			Cursor cursor = DatabaseHelper.getInstance().query("phone_number",
					columns, where, new String[] { normalizedNumber }, null, null, null, "1");

			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						groupId = cursor.getInt(0);
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}

		return groupId;
	}

	/**
	 * Joins the distinct names stored for this exact number with |||. group_concat separates them
	 * with commas, which are then replaced, so names Ann and Bob give Ann|||Bob. Returns an empty
	 * string when the number has no row.
	 */
	private String getDisplayName(String number) {
		String displayName = "";
		String query = "SELECT pn.number,   (SELECT replace(group_concat(distinct name) , \",\", \"|||\")"
				+ " FROM phone_number pn2 WHERE pn.number = pn2.number ) AS display_name "
				+ " FROM phone_number pn  WHERE number = ?"
				+ " LIMIT 1";
		Cursor cursor = DatabaseHelper.getInstance().rawQuery2(query, new String[] { number });

		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					displayName = cursor.getString(cursor
							.getColumnIndex("display_name"));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return displayName;
	}

	/**
	 * Gets name of contact with given Android id.
	 * @param androidContactId Contact android int id.
	 * @return Contact name.
	 */
	public String getContactName(int androidContactId) {
		String contactName = null;

		String columns[] = { "name" };
		// The first row with the android_id decides the name; the result is null when there is
		// none.
		String where = "android_id = " + androidContactId;

		Cursor cursor = DatabaseHelper.getInstance().query("phone_number",
				columns, where, null, null, null, null, "1");

		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					contactName = cursor.getString(cursor.getColumnIndex("name"));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return contactName;
	}

	/**
	 * Gets the combined display name of the contact group with the given Voxox user id.
	 * @param voxoxId Voxox user id.
	 * @return Display name.
	 */
    public String getDisplayNameByGroup(int voxoxId) {
        String displayName = null;
        // Finds rows with the user id and groups them by cm_group. For the first group returned,
        // it joins that group's distinct names with |||. The result is null when the id has no
        // row.
        String query = "SELECT   (SELECT replace(group_concat(distinct name) , \",\", \"|||\")"
                + " FROM phone_number pn2 WHERE pn.cm_group = pn2.cm_group ) AS display_name "
                + " FROM phone_number pn WHERE pn.voxox_userid = ? GROUP BY pn.cm_group ";

        Cursor cursor = DatabaseHelper.getInstance().rawQuery2(query, new String[] { String.valueOf(voxoxId) });

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    displayName = cursor.getString(cursor
                            .getColumnIndex("display_name"));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return displayName;
    }

    /**
     * Gets display number string.
     * @param voxoxId Voxox ID of contact.
     * @return Display number.
     */
    public String getDisplayNumber(int voxoxId) {
        String displayNumber = null;
        String query = "SELECT 1 AS type, _id, android_id, display_number, is_favorite, is_voxox, "
                + "voxox_userid, name, number, label"
                + " FROM phone_number  pn"
                + " WHERE pn.voxox_userid = ? GROUP BY pn.cm_group ";

        Cursor cursor = DatabaseHelper.getInstance().rawQuery2(query, new String[] { String.valueOf(voxoxId) });

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    displayNumber = cursor.getString(cursor
                            .getColumnIndex("display_number"));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // The display number of the first row found goes through normalizeShortNumber, which keeps
        // the normalized form only when it has at least three characters.
        return normalizeShortNumber(displayNumber);
    }

	/**
	 * Lists distinct numbers of two kinds: Android contact rows with is_voxox 0, and rows marked
	 * is_voxox 1 whose voxox_userid is still 0. AND binds tighter than OR, so the selection splits
	 * into exactly those two groups. Grouping by number removes duplicates, null numbers are
	 * skipped, and a null cursor gives an empty list.
	 */
	public List<String> getNonVoxoxNumbers() {
		List<String> numbers = null;
		String where = "android_id > 0 AND is_voxox = 0  OR (voxox_userid = 0 AND is_voxox = 1 )";
		Cursor cursor = DatabaseHelper.getInstance().query("phone_number",
                new String[] { "number" }, where, null,
                "number", null, null, null);

		if (cursor != null) {
			try {
				int numberKey = cursor.getColumnIndex("number");
				numbers = new ArrayList<String>(cursor.getCount());

				// A fresh cursor starts before the first row, so moveToNext alone walks every row.
				while (cursor.moveToNext()) {
					String number = cursor.getString(numberKey);

					if (number != null) {
						numbers.add(number);
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return (numbers == null) ? new ArrayList<String>() : numbers;
	}

	/**
	 * Finds JIDs in messages that no phone_number row knows: from_jid on rows with direction 0 and
	 * to_jid on rows with direction 1, each with contact_did still null. UNION removes duplicates.
	 * Each JID is reduced to its localpart, so alice@host/phone becomes alice, and empty
	 * localparts are dropped.
	 */
	public List<String> getUnknownJids() {
		List<String> jids = null;
        String query = "SELECT from_jid AS jid FROM message WHERE from_jid NOT NULL AND contact_did IS NULL AND "
                + "from_jid NOT IN ( SELECT xmpp_jid FROM phone_number WHERE xmpp_jid NOT NULL ) AND direction = 0 "
                + "UNION "
                + "SELECT to_jid AS jid FROM message WHERE to_jid NOT NULL AND contact_did IS NULL AND "
                + "to_jid NOT IN ( SELECT xmpp_jid FROM phone_number WHERE xmpp_jid NOT NULL ) AND direction = 1 ";

        Cursor cursor = DatabaseHelper.getInstance().rawQuery2(query, (String[]) null);

		if (cursor != null) {
			try {
                jids = new ArrayList<String>(cursor.getCount());

                while (cursor.moveToNext()) {
                    String jid = org.jxmpp.util.XmppStringUtils.parseLocalpart(cursor.getString(0));

                    if (!TextUtils.isEmpty(jid)) {
                        jids.add(jid);
                    }
                }
            } finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return (jids == null) ? new ArrayList<String>() : jids;
    }

    /**
     * The JID is reduced to its bare form and compared without case, together with is_voxox > 0.
     * Returns true when at least one row matches.
     */
    public boolean isVoxoxContact(String jid) {
		boolean isContact = false;
		String columns[] = { "xmpp_jid" };
		String where = "is_voxox > 0 AND xmpp_jid = ? COLLATE NOCASE";
		String whereArgs[] = { org.jxmpp.util.XmppStringUtils.parseBareJid(jid) };

		Cursor cursor = DatabaseHelper.getInstance().query("phone_number",
                columns, where, whereArgs, null, null, null, "1");

        if (cursor != null) {
            isContact = cursor.getCount() > 0;
            cursor.close();
        }

		return isContact;
	}

    /**
     * Counts inbound messages still NEW for one conversation, where the conversation id is a
     * cm_group reached through contact_did = number. The joins can repeat a message, so
     * count(DISTINCT m._id) counts each once.
     */
    public int getNewMessageCount(int conversationId) {
        String query = "SELECT count(DISTINCT m._id) FROM message m "
                + "LEFT JOIN phone_number pn ON ( m.contact_did = pn.number ) "
                + "LEFT JOIN group_message_group g ON m.to_group_id = g.group_id "
                + " WHERE cm_group = " + conversationId
                + " AND m.direction = " + MessageDirection.INBOUND.ordinal()
                + " AND m.status = " + MessageStatus.NEW.ordinal();

        return DatabaseHelper.getInstance().queryForLong(query, null);
    }

	/**
	 * Counts NEW inbound messages for a contact by whatever identifiers it has. With both, a row
	 * matches by contact_did or by JID; with one, only by that one; with neither, the count is 0.
	 * The JID is reduced to its localpart and wrapped in %, so alice@host gives %alice%.
	 */
	public int getUnreadCount(String did, String jid) {
		int unreadCount = 0;
		String normalizedDid = AlertUtils.normalizeNumber(did);
		boolean hasDid = !TextUtils.isEmpty(normalizedDid);
		boolean hasJid = !TextUtils.isEmpty(jid);
		String query = "";

		if (hasDid && hasJid) {
			query = "SELECT count(*) "
                  + " FROM message"
                  + " WHERE ( contact_did"
                  + " = ? OR from_jid LIKE ? ) "
                  + " AND direction"
                  + " = " + MessageDirection.INBOUND.ordinal()
                  + " AND status = "
                  + MessageStatus.NEW.ordinal();
			String escapedJid = org.jxmpp.util.XmppStringUtils.parseLocalpart(jid);
			String whereArgs[] = {normalizedDid, "%" + escapedJid + "%"};

			unreadCount = DatabaseHelper.getInstance().queryForLong(query, whereArgs);
		} else if (hasDid) {
			query = "SELECT count(*) "
                  + " FROM message"
                  + " WHERE contact_did"
                  + " = ?"
                  + " AND direction"
                  + " = " + MessageDirection.INBOUND.ordinal()
                  + " AND status = "
                  + MessageStatus.NEW.ordinal();

			String whereArgs[] = { normalizedDid };

			unreadCount = DatabaseHelper.getInstance().queryForLong(query, whereArgs);
		} else if (hasJid) {
			query = "SELECT count(*) "
                  + " FROM message"
                  + " WHERE from_jid LIKE ? "
                  + " AND direction"
                  + " = " + MessageDirection.INBOUND.ordinal()
                  + " AND status = "
                  + MessageStatus.NEW.ordinal();
			String escapedJid = org.jxmpp.util.XmppStringUtils.parseLocalpart(jid);
			String whereArgs[] = {"%" + escapedJid + "%"};

			unreadCount = DatabaseHelper.getInstance().queryForLong(query, whereArgs);
		}

		return unreadCount;
	}

    public Cursor getConversationCursor() {
        ConversationCursor conversationCursor = null;
        // Runs DbQueries.conversationsQuery and wraps the result in a ConversationCursor. The
        // caller owns the cursor; null is returned when the query gives none.
        Cursor cursor = DatabaseHelper.getInstance().rawQuery2(DbQueries.conversationsQuery, (String[]) null);

        if (cursor != null) {
            conversationCursor = new ConversationCursor(cursor);
        }

        return conversationCursor;
    }

    /**
     * Counts a group's messages with direction 0 and status 0, written as literals rather than
     * enum ordinals, via DatabaseUtils.longForQuery on the readable database. The joins can repeat
     * rows, so DISTINCT m._id counts each message once.
     */
    public int getGroupMessageCount(String mucGroupId) {
        int messageCount = 0;
        SQLiteDatabase database = DatabaseHelper.getInstance().getReadableDatabase();
        String query = "SELECT count(DISTINCT m._id) FROM message m "
                + "LEFT JOIN phone_number pn ON ( m.contact_did = pn.number ) "
                + "LEFT JOIN group_message_group g ON m.to_group_id = g.group_id "
                + " WHERE m.to_group_id = ?"
                + " AND m.direction = 0 "
                + " AND m.status = 0 ";
        String whereArgs[] = { String.valueOf(mucGroupId) };
        messageCount = (int) DatabaseUtils.longForQuery(database, query, whereArgs);

        return messageCount;
    }

    /********************************************************
     Translation support
     *********************************************************/

    public MessageTranslationProperties getTranslationProperties(String did, String jid) {
        // Reads the first translation row matching the did or JID into a new properties object.
        // With no row, or with both arguments null, the default object is returned. The
        // phone_number column goes through setOriginalText and jid through setTranslatedText, the
        // same fields saveTranslationProperties reads them from.
        MessageTranslationProperties messageTranslationProperties = new MessageTranslationProperties();
        Cursor cursor = queryTranslations(did, jid);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int scopeKey = cursor.getColumnIndex("translate_message_direction");
                    int idKey = cursor.getColumnIndex("_id");
                    int enabledKey = cursor.getColumnIndex("enabled");
                    int contactIdKey = cursor.getColumnIndex("contact_id");
                    int userLanguageKey = cursor.getColumnIndex("user_language");
                    int partnerLanguageKey = cursor.getColumnIndex("contact_language");
                    int phoneNumberKey = cursor.getColumnIndex("phone_number");
                    int jidKey = cursor.getColumnIndex("jid");

                    int type = cursor.getInt(scopeKey);
                    // translate_message_direction is decoded by indexing
                    // MessageDirection.values(), so it must hold an ordinal of that enum, as
                    // saveTranslationProperties writes.
                    MessageDirection scope = MessageDirection.values()[type];
                    messageTranslationProperties.setSourceId(cursor.getInt(idKey));
                    messageTranslationProperties.setEnabled(cursor.getInt(enabledKey) != 0);
                    messageTranslationProperties.setTargetId(cursor.getInt(contactIdKey));
                    messageTranslationProperties.setUserLanguage(cursor.getString(userLanguageKey));
                    messageTranslationProperties.setPartnerLanguage(cursor.getString(partnerLanguageKey));
                    messageTranslationProperties.setScope(scope);
                    messageTranslationProperties.setOriginalText(cursor.getString(phoneNumberKey));
                    messageTranslationProperties.setTranslatedText(cursor.getString(jidKey));
                }
            } finally {
                cursor.close();
            }
        }

        return messageTranslationProperties;
    }

    private String normalizeNumber(String number) {
        return AlertUtils.normalizeNumber(number);
    }

    /**
     * Returns null for null and the bare JID otherwise, so stored and queried values share one
     * form.
     */
    private String encodeJid(String jid) {
        return (jid == null) ? null : org.jxmpp.util.XmppStringUtils.parseBareJid(jid);
    }

    /**
     * Keeps the normalized number when it has at least three characters and otherwise returns the
     * input unchanged.
     */
    private String normalizeShortNumber(String number) {
        String normalizedNumber = AlertUtils.normalizeNumber(number);
        return (normalizedNumber.length() >= 3) ? normalizedNumber : number;
    }

    /**
     * Builds a selection from whichever of did and JID are non-null, binding each: did alone gives
     * phone_number=?, and both give phone_number=? OR jid=?. The argument array is cut to the
     * count used, because the query needs exactly one value per ?. With both null, null is
     * returned without a query.
     */
    private Cursor queryTranslations(String did, String jid) {
        Cursor cursor = null;

        if (did != null || jid != null) {
            String[] whereArgs = new String[2];
            String where = "";
            int i = 0;

            // Use did if available
            if (did != null) {
                String normalizedNumber = normalizeNumber(did);
                where = "phone_number=?";
                whereArgs[i++] = normalizedNumber;
            }

            // Use jid if it was passed
            if (jid != null) {
                where = (i > 0) ? where + " OR " : where;
                String encodedJid = encodeJid(jid);
                where += "jid=?";
                whereArgs[i++] = encodedJid;
            }

            String[] newWhereArgs = new String[i];

            for (int pos = 0; pos < i; ++pos)
                newWhereArgs[pos] = whereArgs[pos];

            cursor = DatabaseHelper.getInstance().query("translation", DbQueries.contactColumns,
                                                        where, newWhereArgs, null, null, null, null);
        }

        return cursor;
    }

	/**
	 * Inserts a new row when getSourceId is 0 or less; otherwise updates that row. Success means a
	 * positive result: the update returns the number of rows changed and the insert returns the
	 * new row id. For example, an update whose id matches no row returns 0, and the method returns
	 * false.
	 */
	public boolean saveTranslationProperties(MessageTranslationProperties messageTranslationProperties) {
		boolean success = true;
		ContentValues values = new ContentValues();
        values.put("contact_id", messageTranslationProperties.getTargetId());
        values.put("enabled", messageTranslationProperties.isEnabled());
		values.put("user_language", messageTranslationProperties.getUserLanguage());
        values.put("contact_language", messageTranslationProperties.getPartnerLanguage());
       	values.put("phone_number", normalizeNumber(messageTranslationProperties.getOriginalText()));
        values.put("jid", encodeJid(messageTranslationProperties.getTranslatedText()));

        MessageDirection scope = messageTranslationProperties.getScope();

        values.put("translate_message_direction", scope.ordinal());

		long id = 0;

        if (messageTranslationProperties.getSourceId() > 0) {
			String where = "_id = " + messageTranslationProperties.getSourceId();
            id = DatabaseHelper.getInstance().update("translation", values, where, null);
        } else {
            id = DatabaseHelper.getInstance().insert("translation", values);
        }

        if (id <= 0) {
            success = false;
        }

		return success;
	}

	/**
	 * The plain messages broadcast: the shared messages action with no extras.
	 */
	private void broadcastMessagesUpdated() {
		Intent intent = new Intent();
		intent.setAction("com.belrorix.voxox.internal.DatabaseManager.MESSAGES_DATASET_UPDATE_COMPLETE");
		LocalBroadcastManager.getInstance(VoxoxApp.getInstance()).sendBroadcast(intent);
	}

    private void broadcastMessageStatusChange(int status) {
        Intent intent = new Intent();
        // Same action as the plain update, with the status ordinal added so receivers can react to
        // the status change.
        intent.putExtra("com.belrorix.voxox.internal.DatabaseManager.MESSAGE_STATUS_CHANGE", status);
        intent.setAction("com.belrorix.voxox.internal.DatabaseManager.MESSAGES_DATASET_UPDATE_COMPLETE");
        LocalBroadcastManager.getInstance(VoxoxApp.getInstance()).sendBroadcast(intent);
    }

	private void broadcastNumberOfMessages(List<Message2> messages) {
		Intent intent = new Intent();
		// Same messages action, carrying the batch size in NUMBER_OF_MESSAGES; the value is 0 for
		// an empty batch.
		intent.putExtra("com.belrorix.voxox.internal.DatabaseManager.NUMBER_OF_MESSAGES", messages.size());
		intent.setAction("com.belrorix.voxox.internal.DatabaseManager.MESSAGES_DATASET_UPDATE_COMPLETE");
		LocalBroadcastManager.getInstance(VoxoxApp.getInstance()).sendBroadcast(intent);
	}

    /**
     * Sends the messages action with NUMBER_OF_MESSAGES set to 1; the message argument is not
     * read.
     */
    private void broadcastMessageAdded(Message2 message) {
        Intent intent = new Intent();
        intent.putExtra("com.belrorix.voxox.internal.DatabaseManager.NUMBER_OF_MESSAGES", 1);
        intent.setAction("com.belrorix.voxox.internal.DatabaseManager.MESSAGES_DATASET_UPDATE_COMPLETE");
        LocalBroadcastManager.getInstance(VoxoxApp.getInstance()).sendBroadcast(intent);
    }

	private void broadcastContactsUpdated() {
		broadcastContactsUpdated(-1);
	}

	/**
	 * Contacts broadcast carrying a VOXOX_ID extra; the no-argument form sends -1.
	 */
	private void broadcastContactsUpdated(int voxoxId) {
		Intent intent = new Intent();
		intent.setAction("com.belrorix.voxox.internal.DatabaseManager.CONTACTS_DATASET_UPDATE_COMPLETE");
		intent.putExtra("com.belrorix.voxox.internal.DatabaseManager.VOXOX_ID", voxoxId);
		LocalBroadcastManager.getInstance(VoxoxApp.getInstance()).sendBroadcast(intent);
	}

	/**
	 * Group broadcast carrying the group id and the action name from toString, for example ADD or
	 * DELETE.
	 */
	private void broadcastGroupAction(String groupId, GroupAction groupAction) {
		Intent intent = new Intent();
		intent.setAction("com.belrorix.voxox.internal.DatabaseManager.GROUP_MESSAGING_DATASET_UPDATE_COMPLETE");
		intent.putExtra("com.belrorix.voxox.internal.DatabaseManager.GROUP_MESSAGING_GROUP_ID", groupId);
		intent.putExtra("com.belrorix.voxox.internal.DatabaseManager.GROUP_MESSAGING_EDIT", groupAction.toString());
		LocalBroadcastManager.getInstance(VoxoxApp.getInstance()).sendBroadcast(intent);
	}

	private void broadcastGroupEmpty(String groupId) {
		broadcastGroupAction(groupId, GroupAction.EMPTY);
	}

	/**
	 * Public way to send the general groups broadcast: EMPTY with a null group id.
	 */
	public void broadcastGroupsUpdated() {
		broadcastGroupEmpty(null);
	}

	/********************************************************
	MUC GROUP SUPPORT
	*********************************************************/

	public String getDisplayNumberByJid(String jid){
        // Reads the display number of the first row with the bare JID, compared without case.
        // Returns null for a null JID or no match.
        String displayNumber = null;

        if (jid != null) {
            String columns[] = { "display_number" };
            String where = org.jxmpp.util.XmppStringUtils.parseBareJid(jid);
            Cursor cursor = DatabaseHelper.getInstance().query("phone_number",
                    columns, "xmpp_jid = ? COLLATE NOCASE", new String[] { where },
                    null, null, null, "1");

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    displayNumber = cursor.getString(0);
                }

                cursor.close();
            }
        }

        return displayNumber;
    }

    /**
     * Counts rows with the group id; saveGroup uses the result to choose between insert and
     * update.
     */
    private boolean groupExists(String groupId) {
        String query = "SELECT count() "
                + " FROM group_message_group"
                + " WHERE group_id"
                + " = ? ";

        if (DatabaseHelper.getInstance().queryForLong(query, new String[] { String.valueOf(groupId) }) > 0) {
            return true;
        }

        return false;
    }

    /**
     * Values sent as the GROUP_MESSAGING_EDIT extra of the group broadcast.
     */
    public enum GroupAction {ADD, EDIT, DELETE, EMPTY}

    /**
     * Builds a GroupInfo from the separate fields and hands it to saveGroup(GroupInfo); no avatar
     * is set here.
     */
    public void saveGroup(String groupId, String groupName, GroupStatus groupStatus,
                          int inviteType, boolean announceMembers, String confirmationCode) {
        GroupInfo groupInfo = new GroupInfo.GroupInfoBuilder()
                .setGroupId(groupId)
                .setName(groupName)
                .setStatus(groupStatus)
                .setInviteType(inviteType)
                .setAnnounceMembers(announceMembers)
                .setConfirmationCode(confirmationCode)
                .build();

        this.saveGroup(groupInfo);
    }

	/**
	 * Inserts or updates a MUC group.
	 * @param groupInfo Group info.
	 */
    public void saveGroup(GroupInfo groupInfo) {
		// Upserts the group row by group_id, with announce_members written from a boolean. The ADD
		// broadcast goes out whether the row was inserted or updated.
		ContentValues values = new ContentValues();
        values.put("group_id", groupInfo.getGroupId());
        values.put("name", groupInfo.getName());
        values.put("status", groupInfo.getStatus().ordinal());
        values.put("invite_type", groupInfo.getInviteType());
        values.put("announce_members", groupInfo.isAnnounceMembers());
        values.put("confirmation_code", groupInfo.getConfirmationCode());
        values.put("avatar", groupInfo.getAvatar());

        if (groupExists(groupInfo.getGroupId())) {
            String whereArgs[] = { groupInfo.getGroupId() };
            DatabaseHelper.getInstance().update("group_message_group", values, "group_id = ? ", whereArgs);
        } else {
    		DatabaseHelper.getInstance().insert("group_message_group", values);
        }

		broadcastGroupAction(groupInfo.getGroupId(), GroupAction.ADD);
    }

    /**
     * Either marks the group INACTIVE, which sends an EDIT broadcast, or removes its messages,
     * then its members, then the group row itself. In both cases a DELETE broadcast follows.
     */
    public void deleteGroup(String groupId, boolean deactivateOnly) {
        if (deactivateOnly) {
            // Make group inactive
            deactivateGroup(groupId);
        } else {
            DatabaseHelper.getInstance().delete("message", "to_group_id=?", new String[] { groupId });
            DatabaseHelper.getInstance().delete("group_message_member", "group_id=?", new String[] { groupId });
            DatabaseHelper.getInstance().delete("group_message_group", "group_id=?", new String[] { groupId });
        }

        // Update status change.
        broadcastGroupAction(groupId, GroupAction.DELETE);
	}

    public void activateGroup(String groupId) {
        setGroupStatus(groupId, GroupStatus.ACTIVE);
    }
    
    public void deactivateGroup(String groupId) {
        setGroupStatus(groupId, GroupStatus.INACTIVE);
	}

    /**
     * An empty or null group id does nothing and sends no broadcast. Otherwise only the status
     * column changes in effect, since group_id is rewritten with the same value.
     */
    private void setGroupStatus(String groupId, GroupStatus groupStatus) {
        if (!TextUtils.isEmpty(groupId)) {
            ContentValues values = new ContentValues();
            values.put("group_id", groupId);
            values.put("status", groupStatus.ordinal());
            String whereArgs[] = { groupId };
            DatabaseHelper.getInstance().update("group_message_group", values, "group_id = ?", whereArgs);
            broadcastGroupAction(groupId, GroupAction.EDIT);
        }
    }
    
	/**
	 * Renames without checking the id; the EDIT broadcast is sent even when no row matched.
	 */
	public void renameGroup(String groupId, String groupName) {
		ContentValues values = new ContentValues();
		values.put("group_id", groupId);
		values.put("name", groupName);
		String whereArgs[] = { groupId };
		DatabaseHelper.getInstance().update("group_message_group", values, "group_id = ?", whereArgs);
		broadcastGroupAction(groupId, GroupAction.EDIT);
	}

    /**
     * Returns true when at least one member row has this group id and user id, and false for a
     * null cursor.
     */
    public boolean isGroupMember(String groupId, int userId) {
        Cursor cursor = DatabaseHelper.getInstance().query("group_message_member", new String[] { "group_id" },
                "group_id = ? AND user_id = ? ",
                new String[] {groupId, Integer.toString(userId)}, null, null, null, null);

        if (cursor == null) {
            return false;
        }

        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

	/**
	 * Upserts a member row keyed by group id and user id. On update, the flags and nickname change
	 * while color, group and user stay the same. On insert, the value from
	 * SyncManager.resolveSessionKey is stored as color. The notify column is written from
	 * isHidden. A groups broadcast follows only when fireEvent is set.
	 */
	public void saveGroupMember(GroupMember groupMember, boolean fireEvent) {
		ContentValues values = new ContentValues();
		values.put("nickname", groupMember.getNickname());
        values.put("is_admin", (groupMember.isAdmin() ? 1 : 0));
        values.put("is_invited", (groupMember.isInvited() ? 1 : 0));
        values.put("has_confirmed", (groupMember.hasConfirmed() ? 1 : 0));
        values.put("opt_out", (groupMember.isOptOut() ? 1 : 0));
        values.put("notify", (groupMember.isHidden() ? 1 : 0));

        if (isGroupMember(groupMember.getGroupId(), groupMember.getUserId())) {
            String[] whereArgs = { groupMember.getGroupId(), Integer.toString(groupMember.getUserId()) };
            DatabaseHelper.getInstance().update("group_message_member", values,
                    "group_id = ? AND user_id = ? ", whereArgs);
        } else {
            VoxoxApp voxoxApp = VoxoxApp.getInstance();
            String color = SyncManager.INSTANCE.resolveSessionKey(groupMember.getGroupId(), voxoxApp, null);
            values.put("group_id", groupMember.getGroupId());
            values.put("user_id", groupMember.getUserId());
            values.put("color", color);
            DatabaseHelper.getInstance().insert("group_message_member", values);
        }

		if (fireEvent) {
			broadcastGroupsUpdated();
		}
	}

    /**
     * Deletes the member row and sends a DELETE broadcast for the group, even when no row existed.
     */
    public void removeGroupMember(String groupId, int userId) {
        DatabaseHelper.getInstance().delete("group_message_member", "group_id = ? AND user_id = ? ",
                new String[] {groupId, Integer.toString(userId)});
        broadcastGroupAction(groupId, GroupAction.DELETE);
    }

    /**
     * Returns the group's members other than the given user id, for the caller to close, or null
     * for a null group id. Members matched to a phone row with a positive cm_group collapse to one
     * row per cm_group; others collapse to one row per user id. display_name joins that cm_group's
     * distinct names with |||.
     */
    public Cursor getGroupMembers(String mucGroupId, String userVoxoxId) {
        GroupMemberCursor groupMemberCursor = null;

        if (mucGroupId != null) {
            String groupMembersSql = "SELECT gmm._id, gmm.user_id, gmm.nickname, "
                                   + "  (SELECT replace(group_concat(distinct name) , \",\", \"|||\") FROM phone_number pn2 WHERE pn.cm_group = pn2.cm_group ) AS display_name "
                                   + " FROM group_message_member gmm LEFT OUTER JOIN phone_number pn ON gmm.user_id = pn.voxox_userid WHERE gmm.group_id = ? "
                                   + "  AND gmm.user_id <> ? GROUP BY "
                                   + "  CASE "
                                   + "WHEN pn.cm_group > 0 "
                                   + "  THEN pn.cm_group "
                                   + "  ELSE gmm.user_id "
                                   + "  END ORDER BY name";

            Cursor cursor = DatabaseHelper.getInstance().rawQuery2(groupMembersSql,
                            new String[] { String.valueOf(mucGroupId), String.valueOf(userVoxoxId) });
            groupMemberCursor = new GroupMemberCursor(cursor);
        }

        return groupMemberCursor;
    }

    /**
     * Lists phone rows with is_voxox = 1 whose voxox_userid has no member row in the group,
     * leaving out one fixed number, optionally narrowed by name or number. Results have one row
     * per cm_group and number, ordered by the combined display name. cm_group_voxox_count counts
     * the distinct is_voxox 1 numbers in the row's cm_group. Returns null for a null group id.
     */
    public Cursor getContactsNotInGroup(String filter, String mucGroupId) {
        ContactCursor2 contactCursor = null;

        if (mucGroupId != null) {
            String groupsNotInQuery = "SELECT pn._id, android_id, cm_group, name, number, display_number, label, "
                    + "voxox_userid, xmpp_jid, xmpp_status, xmpp_presence, xmpp_group, "
                    + "  (SELECT replace(group_concat(distinct name) , \",\", \"|||\") FROM phone_number pn2 WHERE pn.cm_group = pn2.cm_group ) AS display_name "
                    + ", \t(SELECT Count() FROM phone_number pn2 "
                    + " WHERE pn.android_id = pn2.android_id AND pn2.is_voxox > 0 ) "
                    + " AS voxox_count, \t(SELECT Count( DISTINCT number ) FROM phone_number pn2 "
                    + " WHERE pn.cm_group = pn2.cm_group AND pn2.is_voxox = 1 ) "
                    + " AS cm_group_voxox_count FROM phone_number pn WHERE NOT EXISTS ( SELECT 'x' FROM "
                    + "group_message_member g WHERE pn.voxox_userid = g.user_id "
                    + "  AND g.group_id = ?  ) "
                    + "  AND pn.is_voxox = 1   AND pn.number != '5555550100' "
                    + ((!TextUtils.isEmpty(filter)) ? " AND ((pn.name"
                    + "   "
                    + "LIKE '%' || '" + DatabaseHelper.escapeSql(filter) + "' || '%') "
                    + "  OR  "
                    + "(pn.number "
                    + "LIKE '%' || '" + DatabaseHelper.escapeSql(filter) + "' || '%') ) " : "");

            groupsNotInQuery += "GROUP BY pn.cm_group, pn.number "
                    + "ORDER BY display_name COLLATE NOCASE";

            Cursor cursor = DatabaseHelper.getInstance().rawQuery2(groupsNotInQuery, new String[] { String.valueOf(mucGroupId) });
            contactCursor = (cursor != null) ? new ContactCursor2(cursor) : null;
        }

        return contactCursor;
    }

    /**
     * Returns the user id of an admin member of the group, or 0. longForQuery throws
     * SQLiteDoneException when the query yields no row, and the catch keeps 0. With several
     * admins, the first row returned wins. The group id is escaped and quoted into the query text.
     */
    public int getGroupAdminId(String mucGroupId) {
        int adminUserId = 0;

        if (mucGroupId != null) {
            String query = "SELECT user_id FROM group_message_member WHERE is_admin = 1 "
                    + "  AND group_id = '"
                    + DatabaseHelper.escapeSql(mucGroupId) + "'";
            SQLiteDatabase database = DatabaseHelper.getInstance().getReadableDatabase();
            try {
                adminUserId = (int) DatabaseUtils.longForQuery(database, query, null);
            } catch (SQLiteDoneException e) {
                // no admin row: keep 0
            }
        }

        return adminUserId;
    }

	/**
	 * Gets MUC group information.
	 * @param mucGroupId MUC group id.
	 * @return Group information.
	 */
    public GroupInfo getGroup(String mucGroupId) {
        // Loads one group with its member count. admin_userid holds the current user's id only
        // when that user is an admin member of the group; otherwise the subquery yields no value.
        // That column becomes the owner id. Returns null for a null id or an unknown group.
        GroupInfo group = null;

        if (mucGroupId != null) {
            String countQuery = "( SELECT user_id FROM group_message_member m WHERE m.group_id = g.group_id "
                              + "  AND m.is_admin = 1   AND m.user_id = " + SyncManager.INSTANCE.currentId() + " ) AS admin_userid";
            String query = "SELECT g._id, g.group_id, g.name, g.status, g.invite_type, "
                         + "g.announce_members, g.confirmation_code, g.avatar, "
                         + "( SELECT count() FROM group_message_member m WHERE m.group_id = g.group_id ) AS member_count, "
                         + countQuery
                         + " FROM group_message_group g "
                         + "WHERE g.group_id = '" + DatabaseHelper.escapeSql(mucGroupId) + "'";
            Cursor cursor = DatabaseHelper.getInstance().rawQuery2(query, (String[]) null);

            if (cursor != null) {
                GroupCursor groupCursor = new GroupCursor(cursor);

                if (groupCursor.moveToFirst()) {
                    group = new GroupInfo.GroupInfoBuilder()
                            .setRowId(groupCursor.getId())
                            .setGroupId(groupCursor.getGroupId())
                            .setName(groupCursor.getName())
                            .setStatus(groupCursor.getGroupStatus())
                            .setInviteType(groupCursor.getInviteType())
                            .setAnnounceMembers(groupCursor.isAnnounceMembers())
                            .setConfirmationCode(groupCursor.getConfirmationCode())
                            .setAvatar(groupCursor.getAvatar())
                            .setOwnerId(groupCursor.getAdminUserId())
                            .build();
                }

                groupCursor.close();
            }
        }

        return group;
    }

    /**
     * Returns true when any message row still carries the DELETED status set by
     * markMessagesDeleted.
     */
    public boolean hasDeletedMessages() {
        String messageQuery = "SELECT count()  "
                            + "FROM message WHERE "
                            + "status = "
                            + MessageStatus.DELETED.ordinal();

        if (DatabaseHelper.getInstance().queryForLong(messageQuery, null) > 0) {
            return true;
        }

        return false;
    }

    /**
     * Removes messages for sync items reported as synced, keyed by message_id and type; unsynced
     * items stay marked. One messages broadcast is sent, and only when at least one row was
     * deleted.
     */
    public void deleteMessages(Collection<ContactSyncTask.SyncItem> syncItems) {
        int numDeleted = 0;

        for (ContactSyncTask.SyncItem syncItem : syncItems) {
            if (syncItem.isSynced()) {
                numDeleted += deleteMessage(syncItem.getId(), syncItem.getType());
            }
        }

        if (numDeleted > 0) {
            broadcastMessagesUpdated();
        }
    }

    /**
     * Returns the number of rows deleted for this message_id and type.
     */
    private int deleteMessage(String messageId, MessageType type) {
        String where = "message_id = ? AND type = ? ";
        String whereArgs[] = { messageId, Integer.toString(type.ordinal())};
        return DatabaseHelper.getInstance().delete("message", where, whereArgs);
    }

    /**
     * Fills last_color with the given value on every group whose last_color is null, leaving
     * values already set alone. A null database falls back to the helper's writable database, so a
     * caller that already holds a database handle can pass it in. A groups broadcast follows only
     * when rows changed.
     */
    public void setLastColor(String hexColor, SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        values.put("last_color", hexColor);
        database = (database == null) ?
            DatabaseHelper.getInstance().getWritableDatabase() : database;
        int rowsAffected = database.update("group_message_group", values, "last_color ISNULL ", null);

        if (rowsAffected > 0) {
            broadcastGroupsUpdated();
        }
    }

    /**
     * Finds member rows with no color and calls SyncManager.ensureKey for each group and user,
     * passing the same database along. Nothing happens if the group_id or user_id column is
     * missing from the cursor.
     */
    public void assignMemberColors(SQLiteDatabase database) {
        String columns[] = { "group_id", "user_id", "color" };
        String where = "color IS NULL ";
        database = (database == null) ? DatabaseHelper.getInstance().getWritableDatabase() : database;
        Cursor cursor = database.query("group_message_member", columns, where, null, null, null, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    VoxoxApp voxoxApp = VoxoxApp.getInstance();
                    int groupKey = cursor.getColumnIndex("group_id");
                    int userKey = cursor.getColumnIndex("user_id");

                    if (groupKey > -1 && userKey > -1) {
                        while (!cursor.isAfterLast()) {
                            String groupId = cursor.getString(groupKey);
                            int userId = cursor.getInt(userKey);
                            SyncManager.INSTANCE.ensureKey(groupId, userId, voxoxApp, database);
                            cursor.moveToNext();
                        }
                    }
                }
            } finally {
                if (cursor != null) cursor.close();
            }
        }
    }

    /**
     * Reads one group's last_color, or null when the group or the value is missing; a null
     * database uses the readable one.
     */
    public String getLastColor(String mucGroupId, SQLiteDatabase database) {
        String lastColor = null;
        String columns[] = { "last_color" };
        String where = "group_id = ? ";
        String whereArgs[] = { mucGroupId };
        database = (database == null) ? DatabaseHelper.getInstance().getReadableDatabase() : database;
        Cursor cursor = database.query("group_message_group", columns, where, whereArgs, null, null, null, "1");

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int colorKey = cursor.getColumnIndex("last_color");

                    if (colorKey > -1) {
                        lastColor = cursor.getString(colorKey);
                    }
                }
            } finally {
                if (cursor != null) cursor.close();
            }
        }

        return lastColor;
    }

    /**
     * Sets last_color for one group; the broadcast is sent only when the group row exists.
     */
    public void setLastColor(String mucGroupId, String hexColor, SQLiteDatabase database) {
        String whereArgs[] = { mucGroupId };
        ContentValues values = new ContentValues();
        database = (database == null) ? DatabaseHelper.getInstance().getWritableDatabase() : database;
        values.put("last_color", hexColor);
        int rowsAffected = database.update("group_message_group", values, "group_id = ? ", whereArgs);

        if (rowsAffected > 0) {
            broadcastGroupsUpdated();
        }
    }

    /**
     * Reads one member's color, or null when none is found; a null database uses the writable one.
     */
    public String getMemberColor(String mucGroupId, int userId, SQLiteDatabase database) {
        String memberColor = null;
        String columns[] = { "color" };
        String where = "group_id = ? AND user_id = ? ";
        String whereArgs[] = { mucGroupId, Integer.toString(userId) };
        database = (database == null) ? DatabaseHelper.getInstance().getWritableDatabase() : database;
        Cursor cursor = database.query("group_message_member", columns, where, whereArgs, null, null, null, "1");

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int colorKey = cursor.getColumnIndex("color");

                    if (colorKey > -1) {
                        memberColor = cursor.getString(colorKey);
                    }
                }
            } finally {
                if (cursor != null) cursor.close();
            }
        }

        return memberColor;
    }

    /**
     * Sets one member's color; the groups broadcast goes out only when the member row exists.
     */
    public void setMemberColor(String mucGroupId, int userId, String hexColor, SQLiteDatabase database) {
        String whereArgs[] = { mucGroupId, Integer.toString(userId) };
        ContentValues values = new ContentValues();
        database = (database == null) ? DatabaseHelper.getInstance().getWritableDatabase() : database;
        values.put("color", hexColor);
        int rowsAffected = database.update("group_message_member", values, "group_id = ? AND user_id = ? ", whereArgs);

        if (rowsAffected > 0) {
            broadcastGroupsUpdated();
        }
    }
}
