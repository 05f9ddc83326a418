/*
 * Reads one row of the conversation list and derives what the list shows: the title, the
 * description line, the avatar color and the formatted time. A row counts as a group conversation
 * when to_group_id is non-empty. Otherwise the peer address is picked by direction: from_did for
 * inbound rows and to_did for the rest. Type and direction codes are turned into enums through
 * Message2's ordinal lookups, and a missing column gives code 0.
 */
package com.belrorix.voxox.internal.database.cursors;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.text.TextUtils;

import com.belrorix.voxox.R;
import com.belrorix.voxox.internal.PhoneNumberFormatter;
import com.belrorix.voxox.internal.brand.BrandManager;
import com.belrorix.voxox.internal.datatypes.GroupMessagePayload;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.Message2.MessageDirection;
import com.belrorix.voxox.internal.datatypes.Message2.MessageType;
import com.belrorix.voxox.utils.AlertUtils;
import com.belrorix.voxox.utils.CursorMapper;
import com.belrorix.voxox.utils.MessageHints;

/**
 * Wrapper class that provides easy access to various getData from the cursor iterating
 * over conversations.
 */
public class ConversationCursor extends CursorWrapper {

    /**
     * Each index is looked up after super(cursor) has set the wrapped cursor, and is -1 when the
     * query did not select that column.
     */
    private final int androidIdIndex = getColumnIndex("android_id");
    private final int cmGroupIndex = getColumnIndex("cm_group");
    private final int displayNameIndex = getColumnIndex("display_name");
    private final int numberIndex = getColumnIndex("number");
    private final int displayNumberIndex = getColumnIndex("display_number");
    private final int xmppJidIndex = getColumnIndex("xmpp_jid");

    private final int toGroupIdIndex = getColumnIndex("to_group_id");
    private final int nameIndex = getColumnIndex("name");
    private final int statusIndex = getColumnIndex("status");
    private final int bodyIndex = getColumnIndex("body");
    private final int translatedIndex = getColumnIndex("translated");
    private final int serverTimestampIndex = getColumnIndex("server_timestamp");
    private final int directionIndex = getColumnIndex("direction");
    private final int typeIndex = getColumnIndex("type");
    private final int toDidIndex = getColumnIndex("to_did");
    private final int fromDidIndex = getColumnIndex("from_did");
    private final int toJidIndex = getColumnIndex("to_jid");
    private final int fromJidIndex = getColumnIndex("from_jid");

    public ConversationCursor(Cursor cursor) {
        super(cursor);
    }

    public int getAndroidId() {
        return (androidIdIndex > -1) ? getInt(androidIdIndex) : 0;
    }

    /**
     * Groups use the name column as stored. One-to-one rows try the formatted display name, then
     * the display number, then the peer DID, and each step is skipped when the previous value is
     * empty. Only a null result falls back to the info_voxox_user string, with the brand's app
     * name as its format argument. An empty peer DID is returned as an empty string.
     */
    public String getDisplayName(Context context) {
        String name = null;
        if (isGroup()) {
            name = getName();
        } else {
            name = CursorMapper.formatName(context, getRawDisplayName());
            if (TextUtils.isEmpty(name)) {
                name = getDisplayNumber();
                if (TextUtils.isEmpty(name)) {
                    name = getPeerDid();
                }
            }
        }
        if (name == null) {
            return context.getString(R.string.info_voxox_user, BrandManager.INSTANCE.getConfig().getAppName(context));
        }
        return name;
    }

    public String getDisplayNumber() {
        return (displayNumberIndex > -1) ? getString(displayNumberIndex) : "";
    }

    /**
     * The translation is shown as it is only when it is non-empty and the direction is inbound. In
     * every other case MessageHints builds the text from the decoded body and the message type.
     * For example, an outbound row whose translation is "hola" still gets the hint.
     */
    public String getDescription(Context context) {
        MessageDirection direction = getDirectionType();
        MessageType type = getMessageKind();
        String translation = getTranslatedText();
        String description = getBodyText();
        // Incoming messages with a translation show the translation as is
        return (translation == null || translation.equals("") || !Message2.isInbound(direction))
                ? MessageHints.getMessageHint(description, type, context) : translation;
    }

    /**
     * Falls back to the peer DID when the display number is null or empty.
     */
    public String getDisplayNumberOrAddress() {
        String displayNumber = getDisplayNumber();
        return (displayNumber == null || displayNumber.equals("")) ? getPeerDid() : displayNumber;
    }

    public String getXmppJid() {
        return (xmppJidIndex > -1) ? getString(xmppJidIndex) : "";
    }

    public String getFromJid() {
        return (fromJidIndex > -1) ? getString(fromJidIndex) : "";
    }

    public String getToGroupId() {
        return (toGroupIdIndex > -1) ? getString(toGroupIdIndex) : "";
    }

    /**
     * A null or empty group id both mean a one-to-one conversation.
     */
    public boolean isGroup() {
        String groupId = getToGroupId();
        return (groupId != null && !"".equals(groupId));
    }

    public String getName() {
        return (nameIndex > -1) ? getString(nameIndex) : "";
    }

    /**
     * Returns the avatar color based on the group id, if conversation is group mode,
     * or based on cm group or peer address if it is single user's conversation.
     */
    public int getAvatarColor() {
        // Stays 0 when no branch assigns a color.
        int color = 0;
        if (isGroup()) {
            String groupId = getToGroupId();
            if (!TextUtils.isEmpty(groupId)) {
                color = PhoneNumberFormatter.INSTANCE.getGroupColor(groupId);
            }
        } else {
            int cmGroup = getCmGroupValue();
            // A contact group above 0 takes priority over the address. With 0 or -1, the color
            // comes from the peer DID and from_jid.
            if (cmGroup > 0) {
                color = PhoneNumberFormatter.INSTANCE.getContactColor(cmGroup);
            } else if (getPeerDid() != null || getFromJid() != null) {
                color = PhoneNumberFormatter.INSTANCE.getAddressColor(getPeerDid(),getFromJid());
            }
        }
        return color;
    }

    public String getFormattedTime() {
        // A missing server_timestamp column passes 0 to the formatter.
        return AlertUtils.formatTime(getServerTimestampValue(), false);
    }

    public int getCmGroupValue() {
        return (cmGroupIndex > -1) ? getInt(cmGroupIndex) : 0;
    }

    private String getPeerDid() {
        // Inbound rows take the sender's DID and all other directions take the recipient's, so the
        // value is always the other party.
        return Message2.isInbound(getDirectionType()) ? getFromDid() : getToDid();
    }

    private String getRawDisplayName() {
        return (displayNameIndex > -1) ? getString(displayNameIndex) : "";
    }

    private long getServerTimestampValue() {
        return (serverTimestampIndex > -1) ? getLong(serverTimestampIndex) : 0L;
    }

    private MessageType getMessageKind() {
        // A missing type column gives ordinal 0.
        return Message2.typeByOrdinal(getTypeCode());
    }

    private MessageDirection getDirectionType() {
        // A missing direction column gives ordinal 0.
        return Message2.directionByOrdinal(getDirectionCode());
    }

    private int getDirectionCode() {
        return (directionIndex > -1) ? getInt(directionIndex) : 0;
    }

    private int getTypeCode() {
        return (typeIndex > -1) ? getInt(typeIndex) : 0;
    }

    private String getBodyText() {
        String body = (bodyIndex > -1) ? getString(bodyIndex) : "";
        // Only types that Message2.isGroupMessageType reports are decoded. Other bodies are returned
        // as stored.
        return Message2.isGroupMessageType(getMessageKind()) ?
                GroupMessagePayload.extractBody(body, true) : body;
    }

    private String getTranslatedText() {
        return (translatedIndex > -1) ? getString(translatedIndex) : "";
    }

    private String getToDid() {
        return (toDidIndex > -1) ? getString(toDidIndex) : "";
    }

    private String getFromDid() {
        return (fromDidIndex > -1) ? getString(fromDidIndex) : "";
    }
}
