package com.belrorix.voxox.utils;

import android.content.Context;
import android.text.TextUtils;

import com.belrorix.voxox.internal.database.cursors.MessageCursor;
import com.belrorix.voxox.internal.database.cursors.PhoneNumberCursor;
import com.belrorix.voxox.internal.datatypes.ChatMessage;
import com.belrorix.voxox.internal.datatypes.Contact;
import com.belrorix.voxox.internal.datatypes.FileMessage;
import com.belrorix.voxox.internal.datatypes.GroupChatMessage;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.Message2.MessageType;
import com.belrorix.voxox.internal.datatypes.SmsMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds datatypes objects from database rows, and the small SQL and display helpers around them.
 */
public final class CursorMapper {

    private CursorMapper() {}

    /**
     * Builds the message of the current row: SMS, chat, group message, or a file message for
     * voicemail, recorded calls and faxes. Other types give null.
     */
    public static Message2 toMessage(MessageCursor cursor) {
        MessageType type = cursor.getMessageType();
        String fileLocal = cursor.getFileLocal();

        if (type == MessageType.SMS) {
            return new SmsMessage.SmsMessageBuilder().setType(type)
                    .setDirection(cursor.getDirection()).setStatus(cursor.getStatus())
                    .setFrom(cursor.getFromDid()).setTo(cursor.getToDid()).setBody(cursor.getBody())
                    .setTranslation(cursor.getTranslated()).setMessageId(cursor.getMessageId())
                    .setTimestamp(cursor.getTimestamp()).setServerTimestamp(cursor.getServerTimestamp())
                    .setAttachment(cursor.getContent()).build();
        } else if (type == MessageType.CHAT) {
            return new ChatMessage.ChatMessageBuilder().setType(type)
                    .setDirection(cursor.getDirection()).setStatus(cursor.getStatus())
                    .setFrom(cursor.getFromDid()).setTo(cursor.getToDid()).setBody(cursor.getBody())
                    .setFromJid(cursor.getFromJid()).setToJid(cursor.getToJid())
                    .setTranslation(cursor.getTranslated()).setMessageId(cursor.getMessageId())
                    .setTimestamp(cursor.getTimestamp()).setServerTimestamp(cursor.getServerTimestamp())
                    .setAttachment(cursor.getContent()).build();
        } else if (type == MessageType.GROUP_MESSAGE) {
            // The stored body is the group payload; the message parses its attachment from it.
            return new GroupChatMessage.GroupChatMessageBuilder()
                    .setDirection(cursor.getDirection()).setStatus(cursor.getStatus())
                    .setGroupId(cursor.getToGroupId()).setUserId(cursor.getFromUserId())
                    .setBody(cursor.getBody()).setTranslation(cursor.getTranslated())
                    .setMessageId(cursor.getMessageId()).setTimestamp(cursor.getTimestamp())
                    .setServerTimestamp(cursor.getServerTimestamp()).build();
        } else if (type == MessageType.VOICEMAIL || type == MessageType.RECORDCALLS || type == MessageType.FAX) {
            return new FileMessage.FileMessageBuilder().setType(type)
                    .setDirection(cursor.getDirection()).setStatus(cursor.getStatus())
                    .setFrom(cursor.getFromDid()).setTo(cursor.getToDid()).setBody(cursor.getBody())
                    .setTranslation(cursor.getTranslated()).setMessageId(cursor.getMessageId())
                    .setTimestamp(cursor.getTimestamp()).setServerTimestamp(cursor.getServerTimestamp())
                    .setAttachment(cursor.getContent())
                    .setFilePath(fileLocal).setFileName(TextUtils.isEmpty(fileLocal) ? null : new File(fileLocal).getName())
                    .setThumbnailPath(cursor.getThumbnailLocal()).setDuration(cursor.getDuration())
                    .setCname(cursor.getCname()).setIaccount(cursor.getIaccount()).setModified(cursor.getModified())
                    .build();
        }

        return null;
    }

    /**
     * Builds the contact of the current row, or from the number alone when there is no row. Rows
     * without a number or a JID (MUC groups) give null. Its entries are the Android contacts of
     * the rows that share its common group.
     */
    public static Contact toContact(String number, PhoneNumberCursor cursor) {
        if (cursor == null) {
            return TextUtils.isEmpty(number) ? null : new Contact.ContactBuilder()
                    .setNumber(number)
                    .setNormalizedNumber(AlertUtils.normalizeNumber(number))
                    .setDisplayName(AlertUtils.formatNumber(number))
                    .build();
        }

        String rowNumber = cursor.getDisplayNumber();
        String jid = cursor.getXmppJid();
        if (TextUtils.isEmpty(rowNumber) && TextUtils.isEmpty(jid)) {
            return null;
        }

        int favoriteIndex = cursor.getColumnIndex("is_favorite");
        int kindIndex = cursor.getColumnIndex("is_voxox");

        return new Contact.ContactBuilder()
                .setContactId(cursor.getAndroidId())
                .setNumber((number != null) ? number : rowNumber)
                .setNormalizedNumber(cursor.getNumber())
                .setDisplayName(cursor.getName())
                .setLabelColumn(cursor.getColumnIndex("label") > -1 ? cursor.getString(cursor.getColumnIndex("label")) : null)
                .setVoxoxUser(cursor.isVoxox())
                .setFavorite(favoriteIndex > -1 && cursor.getInt(favoriteIndex) > 0)
                .setType((kindIndex > -1) ? cursor.getInt(kindIndex) : 0)
                .setJid(jid)
                .setAvatarKey(TextUtils.isEmpty(jid) ? null : jid)
                .setPresence(cursor.getXmppStatus())
                .setStatusMessage(cursor.getXmppPresence())
                .setEntries(linkedContacts(cursor))
                .build();
    }

    /**
     * One entry { android_id } per distinct Android contact whose row is in the cursor's common
     * group; the cursor is put back on its row.
     */
    private static List<Integer[]> linkedContacts(PhoneNumberCursor cursor) {
        List<Integer[]> entries = new ArrayList<Integer[]>();
        List<Integer> seen = new ArrayList<Integer>();
        int position = cursor.getPosition();
        int cmGroup = cursor.getCmGroup();

        if (cursor.moveToFirst()) {
            do {
                int androidId = cursor.getAndroidId();
                if (androidId > 0 && cursor.getCmGroup() == cmGroup && !seen.contains(androidId)) {
                    seen.add(androidId);
                    entries.add(new Integer[] { androidId });
                }
            } while (cursor.moveToNext());
        }
        cursor.moveToPosition(position);

        return entries;
    }

    /**
     * "1,2,3"; "" for no ids.
     */
    public static String joinIds(int[] ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(id);
        }
        return sb.toString();
    }

    public static String joinIds(List<Integer> ids) {
        return TextUtils.join(",", ids);
    }

    /**
     * Turns the "|||"-joined names of a contact group into one display name, "Ann, Annie".
     */
    public static String formatName(Context context, String names) {
        if (TextUtils.isEmpty(names)) {
            return names;
        }
        return TextUtils.join(", ", names.split("\\|\\|\\|"));
    }

    /**
     * The number's type label as stored at the import (already in the phone's language).
     */
    public static String getLabel(Context context, String labelColumn) {
        return labelColumn;
    }
}
