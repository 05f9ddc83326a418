/*
 * Turns a message-history reply into a list of Message2 objects. startElement watches for key_
 * tags and opens an entry by clearing the per-entry fields. While an entry is open, handleElement
 * bypasses the inherited handler and routes each closing element to parseField, which stores its
 * text. The closing key_ tag makes buildMessage pick a builder by messageType, appends any result
 * to the shared messages list and closes the entry. The list is attached to the response only when
 * a getMessageHistory element closes; without that element setMessages is never called.
 */
package com.belrorix.voxox.parser;

import android.text.TextUtils;
import android.util.Log;

import com.belrorix.voxox.api.response.MessagesHistoryResponse;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.datatypes.ChatMessage.ChatMessageBuilder;
import com.belrorix.voxox.internal.datatypes.FileMessage.FileMessageBuilder;
import com.belrorix.voxox.internal.datatypes.GroupChatMessage;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.SmsMessage.SmsMessageBuilder;
import com.belrorix.voxox.utils.AlertUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public final class MessagesHistoryParser extends ResponseParser<MessagesHistoryResponse> {
    /**
     * Reset in createResponse and incremented once per entry, including entries that build no
     * message.
     */
    private int messageCount = 0;
    private String body;
    /**
     * Read once from the session when the parser is constructed. Chat messages use it as the local
     * address: the displayed recipient of inbound chats and the displayed sender of outbound ones.
     */
    private String deviceId;
    /**
     * Set through AlertUtils.parseTimestamp and reset to 0 for each entry, so an entry with no
     * created element gets 0 for both timestamps.
     */
    private long created;
    private String to;
    /**
     * Stays null until an inbound element closes. It also decides the status value, so the order
     * of inbound and status inside an entry matters.
     */
    private com.belrorix.voxox.internal.datatypes.Message2.MessageDirection direction;
    private String messageId;
    private com.belrorix.voxox.internal.datatypes.Message2.MessageType messageType;
    private String fileName;
    /**
     * Kept as raw text and converted to a rounded number only in buildMessage.
     */
    private String duration;
    private String from;
    /**
     * True between an opening key_ tag and its closing tag; while it is set, handleElement never
     * consults the inherited handler.
     */
    private boolean inKeyEntry;
    /**
     * Grows across the whole parse. createResponse resets messageCount but not this list, so
     * messages from an earlier parse on the same instance remain in it.
     */
    private final List<Message2> messages = new ArrayList();
    /**
     * Derived from direction when the status element closes, not from the element's text.
     */
    private com.belrorix.voxox.internal.datatypes.Message2.MessageStatus status;

    /**
     * Constructing a parser queries SessionManager with the VoxoxApp instance, so both must be
     * usable at that point.
     */
    public MessagesHistoryParser() {
        this.deviceId = SessionManager.INSTANCE.getDid(VoxoxApp.getInstance());
    }

    @Override
    protected void createResponse() {
        // Only the counter and the response object are replaced here. Entry fields are reset per
        // key_ tag in startElement.
        messageCount = 0;
        this.response = new MessagesHistoryResponse();
    }

    // Each key_N element wraps one history entry
    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        // Any tag containing key_ opens an entry with empty fields, and every element until its
        // end tag goes to parseField.
        if (localName.contains("key_")) {
            this.inKeyEntry = true;
            // Clearing every field keeps an entry that omits an element from inheriting the
            // previous entry's value; for example, a CHAT entry without a body would otherwise
            // reuse the last body.
            this.body = this.to = this.from = this.messageId = this.fileName = this.duration = null;
            this.messageType = null;
            this.direction = null;
            this.status = null;
            this.created = 0;
        }
    }

    /**
     * Inside an entry, every closing element, unknown ones included, goes to parseField and is
     * reported handled. Outside an entry the inherited handler gets first refusal. The buffer is
     * cleared on every path except when the inherited handler claims the element, which returns
     * early.
     */
    public boolean handleElement(String localName) {
        boolean handled = false;
        // Skipping the inherited handler inside entries means a field element there can never be
        // claimed by it.
        if (!this.inKeyEntry) {
            handled = super.handleElement(localName);
        }
        if (handled) {
            return true;
        }
        if (this.inKeyEntry) {
            parseField(localName);
            // parseField's result is ignored, so an unrecognised field inside an entry still
            // counts as handled.
            handled = true;
        } else if (localName.equalsIgnoreCase("getMessageHistory")) {
            ((MessagesHistoryResponse) this.response).setMessages(this.messages);
            handled = true;
        } else {
            // Unrecognised elements outside an entry are only logged and return false.
            Log.i("MessagesHistoryResponseParser", "Node not handled: " + localName);
        }
        clearBuffer();
        return handled;
    }

    /**
     * Stores the buffered text of one closing element in the matching entry field. Names match
     * ignoring case, except key_, which is a substring test. Returns false for unknown names.
     */
    private boolean parseField(String localName) {
        boolean handled = false;
        // The closing key_ tag finishes the entry from whatever fields arrived before it, then
        // clears inKeyEntry so later elements go through the inherited handler again.
        if (localName.contains("key_")) {
            Message2 msg = buildMessage();
            if (msg != null) {
                this.messages.add(msg);
            }
            messageCount++;
            this.inKeyEntry = false;
            handled = true;
        } else if (localName.equalsIgnoreCase("messageType")) {
            // typeFromCode maps the raw code. A resulting type outside those buildMessage handles
            // makes the entry produce no message.
            this.messageType = Message2.typeFromCode(this.buffer.toString());
            handled = true;
        } else if (localName.equalsIgnoreCase("messageId")) {
            this.messageId = this.buffer.toString();
            handled = true;
        } else if (localName.equalsIgnoreCase("inbound")) {
            handled = true;
            // Only the text 1 means inbound; any other value, including 0 or empty text, means
            // outbound.
            this.direction = "1".equalsIgnoreCase(this.buffer.toString()) ? com.belrorix.voxox.internal.datatypes.Message2.MessageDirection.INBOUND : com.belrorix.voxox.internal.datatypes.Message2.MessageDirection.OUTBOUND;
        } else if (localName.equalsIgnoreCase("to")) {
            this.to = this.buffer.toString();
            handled = true;
        } else if (localName.equalsIgnoreCase("from")) {
            this.from = this.buffer.toString();
            handled = true;
        } else if (localName.equalsIgnoreCase("body")) {
            this.body = this.buffer.toString();
            handled = true;
        } else if (localName.equalsIgnoreCase("created")) {
            this.created = AlertUtils.parseTimestamp(this.buffer.toString());
            handled = true;
        } else if (localName.equalsIgnoreCase("filename")) {
            this.fileName = this.buffer.toString();
            handled = true;
        } else if (localName.equalsIgnoreCase("duration")) {
            this.duration = getBuffer().toString();
            handled = true;
        } else if (localName.equalsIgnoreCase("status")) {
            // The element's own text is ignored: status follows direction alone. Because direction
            // is read at this moment, a status element that precedes inbound, or an entry with no
            // inbound element, yields SENT.
            if (com.belrorix.voxox.internal.datatypes.Message2.MessageDirection.INBOUND == this.direction) {
                this.status = com.belrorix.voxox.internal.datatypes.Message2.MessageStatus.NEW;
            } else {
                this.status = com.belrorix.voxox.internal.datatypes.Message2.MessageStatus.SENT;
            }
            handled = true;
        }
        return handled;
    }

    /**
     * Returns null for any type other than SMS, CHAT, VOICEMAIL, FAX or RECORDCALLS.
     */
    private Message2 buildMessage() {
        Message2 message = null;
        // For SMS the sender and recipient are the raw from and to values, and both timestamps
        // take created.
        if (com.belrorix.voxox.internal.datatypes.Message2.MessageType.SMS == this.messageType) {
            message = ((SmsMessageBuilder)
                    ((SmsMessageBuilder)
                            ((SmsMessageBuilder)
                                    ((SmsMessageBuilder)
                                            ((SmsMessageBuilder)
                                                    ((SmsMessageBuilder)
                                                            ((SmsMessageBuilder) new SmsMessageBuilder().setMessageId(this.messageId))
                                                                    .setDirection(this.direction))
                                                            .setFrom(this.from))
                                                    .setTo(this.to))
                                            .setTimestamp(this.created).setServerTimestamp(this.created))
                                    .setBody(this.body))
                            .setStatus(this.status))
                    .build();
        } else if (com.belrorix.voxox.internal.datatypes.Message2.MessageType.CHAT == this.messageType) {
            // A chat with a non-empty messageId whose body is group-chat JSON is built only from
            // that JSON and created; from, to, direction and status are not applied to it.
            if (!TextUtils.isEmpty(messageId) && com.belrorix.voxox.internal.datatypes.GroupChatMessage.isGroupMessageJson(body)) {
                message = GroupChatMessage.fromJsonWithTimestamp(body, created);
            } else if (com.belrorix.voxox.internal.datatypes.Message2.MessageDirection.INBOUND == this.direction) {
                // Inbound one-to-one chat: from is kept as the sender JID and resolved through the
                // database into a display number, and the device id becomes the displayed
                // recipient while to stays the recipient JID.
                String addressFmt1 = DatabaseManager.INSTANCE.getDisplayNumberByJid(this.from);
                message = ((ChatMessageBuilder)
                        ((ChatMessageBuilder)
                                ((ChatMessageBuilder)
                                        ((ChatMessageBuilder)
                                                ((ChatMessageBuilder)
                                                        ((ChatMessageBuilder)
                                                                ((ChatMessageBuilder)
                                                                        ((ChatMessageBuilder)
                                                                                ((ChatMessageBuilder) new ChatMessageBuilder()
                                                                                        .setMessageId(this.messageId))
                                                                                        .setDirection(this.direction))
                                                                                .setFromJid(this.from))
                                                                        .setFrom(addressFmt1))
                                                                .setToJid(this.to))
                                                        .setTo(this.deviceId))
                                                .setTimestamp(this.created).setServerTimestamp(this.created))
                                        .setBody(this.body))
                                .setStatus(this.status))
                        .build();
            } else {
                // Outbound chat mirrors the inbound case: the device id becomes the displayed
                // sender, and the display number looked up from to becomes the displayed
                // recipient.
                String addressFmt2 = DatabaseManager.INSTANCE.getDisplayNumberByJid(this.to);
                message = ((ChatMessageBuilder)
                        ((ChatMessageBuilder)
                                ((ChatMessageBuilder)
                                        ((ChatMessageBuilder)
                                                ((ChatMessageBuilder)
                                                        ((ChatMessageBuilder)
                                                                ((ChatMessageBuilder)
                                                                        ((ChatMessageBuilder)
                                                                                ((ChatMessageBuilder) new ChatMessageBuilder()
                                                                                        .setMessageId(this.messageId))
                                                                                        .setDirection(this.direction))
                                                                                .setFromJid(this.from))
                                                                        .setFrom(this.deviceId))
                                                                .setToJid(this.to))
                                                        .setTo(addressFmt2))
                                                .setTimestamp(this.created).setServerTimestamp(this.created))
                                        .setBody(this.body))
                                .setStatus(this.status))
                        .build();
            }
        } else if (com.belrorix.voxox.internal.datatypes.Message2.MessageType.VOICEMAIL == this.messageType
                || com.belrorix.voxox.internal.datatypes.Message2.MessageType.FAX == this.messageType
                || com.belrorix.voxox.internal.datatypes.Message2.MessageType.RECORDCALLS == this.messageType) {
            // File messages are always marked inbound, whatever the inbound field says. Duration
            // is parsed as a float and rounded, so 2.6 becomes 3 and 2.4 becomes 2; a missing
            // duration gives 0 and non-numeric text throws.
            message = ((FileMessageBuilder)
                    ((FileMessageBuilder)
                            ((FileMessageBuilder)
                                    ((FileMessageBuilder)
                                            ((FileMessageBuilder)
                                                    ((FileMessageBuilder)
                                                            ((FileMessageBuilder)
                                                                    ((FileMessageBuilder)
                                                                            ((FileMessageBuilder)
                                                                                    ((FileMessageBuilder) new FileMessageBuilder().setMessageId(this.messageId))
                                                                                            .setType(this.messageType))
                                                                                    .setDirection(com.belrorix.voxox.internal.datatypes.Message2.MessageDirection.INBOUND))
                                                                            .setFrom(this.from))
                                                                    .setTo(this.to))
                                                            .setTimestamp(this.created).setServerTimestamp(this.created))
                                                    .setBody(this.body))
                                            .setStatus(this.status))
                                    .setFileName(this.fileName))
                            .setDuration(TextUtils.isEmpty(this.duration) ? 0 : Math.round(Float.valueOf(this.duration))))
                    .build();
        }
        // Null here is what makes parseField skip adding the entry.
        return message;
    }
}
