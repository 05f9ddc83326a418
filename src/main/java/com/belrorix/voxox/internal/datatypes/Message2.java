/*
 * Abstract base for messages that holds fields copied from a self-typed MessageBuilder, while
 * subclasses supply with* methods that produce copies with a new status, body or attachment. The
 * constructor fills defaults for a missing status, timeout and creation time. Static helpers
 * translate between the enums and plain values. typeFromCode and codeForType map the string codes
 * "1" to "5", the *ByOrdinal methods rebuild enums from int positions, and the label helpers give
 * display text, partly from string resources.
 */
package com.belrorix.voxox.internal.datatypes;

import android.content.Context;

import com.belrorix.voxox.R;
import com.belrorix.voxox.utils.AlertUtils;

public abstract class Message2 {

    /**
     * directionByOrdinal and the *Index helpers map ints back by position, with 0 as INBOUND, so
     * this order must stay fixed.
     */
    public enum MessageDirection {
        INBOUND, OUTBOUND, ALL
    }

    /**
     * typeByOrdinal rebuilds types from these positions, so reordering changes what a given int
     * decodes to; GROUP_MESSAGE is last, at ordinal 7.
     */
    public enum MessageType {
        ALL, SMS, CHAT, VOICEMAIL, FAX, RECORDCALLS,UNKNOWN, GROUP_MESSAGE
    }

    /**
     * statusLabel and statusByOrdinal compare against these positions, so reordering changes what
     * a given int decodes to.
     */
    public enum MessageStatus {
        NEW, READ, PENDING, PENDING_WIFI, INTRANSITION, SENT, FAILED, RETRY, UPLOADING, DELETED,
        DELIVERED, TRANSLATING, SCHEDULED, ALL, UNKNOWN
    }

    private final String from;
    private final String to;
    private final String body;
    private final String subject;
    private final long timeout;
    private final String threadId;
    private final MessageDirection direction;
    private final int extra;
    private final MessageStatus status;
    private final MessageType type;
    private final long created;
    private final Attachment attachment;
    private final long position;
    private final String messageId;
    private final long serverTimestamp;
    private final String translation;

    /**
     * Subclasses return a new message with the changed values, since the fields here are final.
     */
    public abstract Message2 withStatus(MessageStatus status);

    public abstract Message2 withStatusAndBody(MessageStatus status, String body);

    public abstract Message2 withStatusAndAttachment(MessageStatus status, Attachment attachment);

    protected Message2(MessageBuilder<?> builder) {
        this.type = builder.type;
        this.from = builder.from;
        this.to = builder.to;
        this.body = builder.body;
        this.subject = builder.subject;
        this.threadId = builder.threadId;
        this.direction = builder.direction;
        // A builder that never set a status yields NEW.
        this.status = builder.status == null ? Message2.MessageStatus.NEW : builder.status;
        this.extra = builder.extra;
        // A timeout of 0 means unset and is replaced by AlertUtils.now() plus 2000, so an explicit
        // 0 cannot be kept.
        this.timeout = builder.timeout == 0L ? AlertUtils.now() + 2000L : builder.timeout;
        // A timestamp of 0 means unset and becomes the current wall-clock time in milliseconds at
        // construction.
        this.created = builder.time == 0L ? System.currentTimeMillis() : builder.time;
        this.attachment = builder.attachment;
        this.position = builder.position;
        this.messageId = builder.messageId;
        this.serverTimestamp = builder.serverTimestamp;
        this.translation = builder.translation;
    }

    public MessageType getType() {
        return type;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getBody() {
        return body;
    }

    public String getDisplayBody() {
        // Group messages pass the raw body through GroupMessagePayload.extractBody; every other
        // type returns the body as is.
        return isGroupMessage() ? GroupMessagePayload.extractBody(getBody(), true) : getBody();
    }

    public String getSubject() {
        return subject;
    }

    public String getThreadId() {
        return threadId;
    }

    public MessageDirection getDirection() {
        return direction;
    }

    public int getExtra() {
        return extra;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public long getTimeout() {
        return timeout;
    }

    public long getCreated() {
        return created;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public long getPosition() {
        return position;
    }

    public String getMessageId() {
        return messageId;
    }

    public long getServerTimestamp() {
        return serverTimestamp;
    }

    public String getTranslation() {
        return translation;
    }

    public boolean isInbound() {
        return direction == MessageDirection.INBOUND;
    }

    public boolean isOutbound() {
        return direction == MessageDirection.OUTBOUND;
    }

    public boolean isChat() {
        return MessageType.CHAT == type;
    }

    public boolean isSms() {
        return MessageType.SMS == type;
    }

    public boolean isGroupMessage() {
        return MessageType.GROUP_MESSAGE == type;
    }

    public boolean isImageAttachment() {
        // These attachment checks call straight into the attachment, so they need a non-null one;
        // the builder leaves it null unless setAttachment was called.
        return getAttachment().isImage();
    }

    public boolean isVideoAttachment() {
        return getAttachment().isVideo();
    }

    public boolean isLocationAttachment() {
        return getAttachment().isLocation();
    }

    public boolean isContactAttachment() {
        return getAttachment().isContact();
    }

    public boolean isPdfAttachment() {
        return getAttachment().isPdf();
    }

    public boolean isCallRecord() {
        return MessageType.VOICEMAIL == type || MessageType.RECORDCALLS == type;
    }

    public boolean isVoicemail() {
        return MessageType.VOICEMAIL == type;
    }

    public boolean isFax() {
        return MessageType.FAX == type;
    }

    public String getAddress() {
        // Inbound gives the sender; OUTBOUND, ALL or a null direction all give the recipient.
        return isInbound() ? getFrom() : getTo();
    }

    // the remote party's number as digits only; null when the address holds no digits
    public String getNormalizedAddress() {
        final String normalized = AlertUtils.normalizeNumber(getAddress());
        return normalized.length() > 0 ? normalized : null;
    }

    public boolean isFileMessage() {
        // Depends on the runtime subclass, not on any field.
        return this instanceof FileMessage;
    }

    public static boolean isGroupMessageType(MessageType type) {
        return type == MessageType.GROUP_MESSAGE;
    }

    public static boolean isOutbound(MessageDirection direction) {
        return direction == MessageDirection.OUTBOUND;
    }

    public static boolean isInbound(MessageDirection direction) {
        return direction == MessageDirection.INBOUND;
    }

    public static boolean isOutboundIndex(int index) {
        // values()[index] throws ArrayIndexOutOfBoundsException outside 0 to 2; index 2 is ALL,
        // for which both helpers return false.
        return isOutbound(MessageDirection.values()[index]);
    }

    public static boolean isInboundIndex(int index) {
        return isInbound(MessageDirection.values()[index]);
    }

    /**
     * Maps the codes "1" to "5"; any other code, including null, gives UNKNOWN, and the assert
     * fires only when assertions are enabled.
     */
    public static MessageType typeFromCode(String code) {

        MessageType type = MessageType.UNKNOWN;

        if ("1".equals(code)) {
            type = MessageType.VOICEMAIL;
        } else if ("2".equals(code)) {
            type = MessageType.FAX;
        } else if ("3".equals(code)) {
            type = MessageType.RECORDCALLS;
        } else if ("4".equals(code)) {
            type = MessageType.SMS;
        } else if ("5".equals(code)) {
            type = MessageType.CHAT;
        } else {
            assert (false);
        }

        return type;
    }

    /**
     * Unmapped types such as GROUP_MESSAGE, ALL and UNKNOWN fall back to "5", so
     * codeForType(GROUP_MESSAGE) followed by typeFromCode gives CHAT, not the original type.
     */
    public static String codeForType(MessageType type) {

        String code = "5";

        if (type == MessageType.CHAT) {
            code = "5";
        } else if (type == MessageType.SMS) {
            code = "4";
        } else if (type == MessageType.VOICEMAIL) {
            code = "1";
        } else if (type == MessageType.FAX) {
            code = "2";
        } else if (type == MessageType.RECORDCALLS) {
            code = "3";
        } else {
            assert (false);
        }

        return code;
    }

    /**
     * Compares a long against ordinals, so statusLabel(5) returns "Sent". INTRANSITION maps to
     * null, and TRANSLATING, SCHEDULED, ALL, UNKNOWN and any out-of-range value get "Unknown".
     * These labels are fixed English text, unlike typeLabel, which uses string resources.
     */
    public static String statusLabel(long status) {

        String labelValue = null;

        if (MessageStatus.NEW.ordinal() == status) {
            labelValue = "New";
        } else if (MessageStatus.READ.ordinal() == status) {
            labelValue = "Read";
        } else if (MessageStatus.PENDING.ordinal() == status) {
            labelValue = "Pending";
        } else if (MessageStatus.PENDING_WIFI.ordinal() == status) {
            labelValue = "Pending WiFi";
        } else if (MessageStatus.INTRANSITION.ordinal() == status) {
            labelValue = null;
        } else if (MessageStatus.SENT.ordinal() == status) {
            labelValue = "Sent";
        } else if (MessageStatus.DELIVERED.ordinal() == status) {
            labelValue = "Delivered";
        } else if (MessageStatus.FAILED.ordinal() == status) {
            labelValue = "Failed";
        } else if (MessageStatus.RETRY.ordinal() == status) {
            labelValue = "Retry";
        } else if (MessageStatus.UPLOADING.ordinal() == status) {
            labelValue = "Uploading";
        } else if (MessageStatus.DELETED.ordinal() == status) {
            labelValue = "Deleted";
        } else {
            labelValue = "Unknown";
        }

        return labelValue;
    }

    /**
     * UNKNOWN and null fall through to the not-available label.
     */
    public static String typeLabel(Context context, MessageType type) {

        String label = null;

        if (MessageType.SMS == type) {
            label = context.getString(R.string.info_msg_type_sms);
        } else if (MessageType.ALL == type) {
            label = context.getString(R.string.info_msg_type_all);
        } else if (MessageType.CHAT == type) {
            label = context.getString(R.string.info_msg_type_chat);
        } else if (MessageType.GROUP_MESSAGE == type) {
            label = context.getString(R.string.info_msg_type_group_message);
        } else if (MessageType.FAX == type) {
            label = context.getString(R.string.info_msg_type_fax);
        } else if (MessageType.RECORDCALLS == type) {
            label = context.getString(R.string.info_msg_type_recording);
        } else if (MessageType.VOICEMAIL == type) {
            label = context.getString(R.string.info_msg_type_voicemail);
        } else {
            label = context.getString(R.string.info_msg_na);
        }

        return label;
    }

    /**
     * Checks every constant except UNKNOWN, whose ordinal 6 falls through to the same UNKNOWN
     * default as negative or too-large values; for example, 2 gives CHAT.
     */
    public static MessageType typeByOrdinal(int ordinal) {

        MessageType type = MessageType.UNKNOWN;

        if (MessageType.ALL.ordinal() == ordinal) {
            type = MessageType.ALL;
        } else if (MessageType.SMS.ordinal() == ordinal) {
            type = MessageType.SMS;
        } else if (MessageType.CHAT.ordinal() == ordinal) {
            type = MessageType.CHAT;
        } else if (MessageType.GROUP_MESSAGE.ordinal() == ordinal) {
            type = MessageType.GROUP_MESSAGE;
        } else if (MessageType.FAX.ordinal() == ordinal) {
            type = MessageType.FAX;
        } else if (MessageType.RECORDCALLS.ordinal() == ordinal) {
            type = MessageType.RECORDCALLS;
        } else if (MessageType.VOICEMAIL.ordinal() == ordinal) {
            type = MessageType.VOICEMAIL;
        }

        return type;
    }

    /**
     * Each constant maps to itself; negative or too-large values come back as UNKNOWN.
     */
    public static MessageStatus statusByOrdinal(int ordinal) {

        MessageStatus status = MessageStatus.UNKNOWN;

        if (MessageStatus.NEW.ordinal() == ordinal) {
            status = MessageStatus.NEW;
        } else if (MessageStatus.READ.ordinal() == ordinal) {
            status = MessageStatus.READ;
        } else if (MessageStatus.PENDING.ordinal() == ordinal) {
            status = MessageStatus.PENDING;
        } else if (MessageStatus.PENDING_WIFI.ordinal() == ordinal) {
            status = MessageStatus.PENDING_WIFI;
        } else if (MessageStatus.INTRANSITION.ordinal() ==ordinal) {
            status = MessageStatus.INTRANSITION;
        } else if (MessageStatus.SENT.ordinal() == ordinal) {
            status = MessageStatus.SENT;
        } else if (MessageStatus.FAILED.ordinal() == ordinal) {
            status = MessageStatus.FAILED;
        } else if (MessageStatus.RETRY.ordinal() == ordinal) {
            status =  MessageStatus.RETRY;
        } else if (MessageStatus.UPLOADING.ordinal() == ordinal) {
            status = MessageStatus.UPLOADING;
        } else if (MessageStatus.DELETED.ordinal() == ordinal) {
            status = MessageStatus.DELETED;
        } else if (MessageStatus.DELIVERED.ordinal() == ordinal) {
            status = MessageStatus.DELIVERED;
        } else if (MessageStatus.TRANSLATING.ordinal() == ordinal) {
            status = MessageStatus.TRANSLATING;
        } else if (MessageStatus.SCHEDULED.ordinal() == ordinal) {
            status = MessageStatus.SCHEDULED;
        } else if (MessageStatus.ALL.ordinal() == ordinal) {
            status = MessageStatus.ALL;
        }

        return status;
    }

    public static MessageDirection directionByOrdinal(int ordinal) {
        // Only 0 is INBOUND; every other value, including 2 (the ordinal of ALL) and negatives,
        // decodes as OUTBOUND, unlike isInboundIndex, which throws on out-of-range ints.
        return ordinal == 0 ? MessageDirection.INBOUND : MessageDirection.OUTBOUND;
    }

    /**
     * Self-typed builder so chained set* calls keep the subclass type; subclasses implement
     * self() to return this. Unset fields stay null or 0, and only status, timeout and time get
     * defaults in the Message2 constructor.
     */
    public abstract static class MessageBuilder<T extends MessageBuilder<T>> {
        /**
         * The private fields are still readable by the Message2 constructor because this class is
         * nested; the protected ones are also visible to subclasses and their builders.
         */
        protected MessageType type;
        protected MessageStatus status;
        private String from;
        private String to;
        private String body;
        private String subject;
        private long timeout;
        private String threadId;
        private MessageDirection direction;
        private int extra;
        protected long time;
        protected Attachment attachment;
        protected long position;
        private String messageId;
        private long serverTimestamp;
        private String translation;

        protected MessageBuilder(){

        }

        /**
         * Returns the concrete builder so every setter can return T and chains keep the subclass
         * type.
         */
        protected abstract T self();

        public T setType(MessageType type) {
            this.type = type;
            return self();
        }

        /**
         * Stored as time; leaving it 0 makes the constructor use the current time.
         */
        public T setTimestamp(long time) {
            this.time = time;
            return self();
        }

        public T setFrom(String from) {
            this.from = from;
            return self();
        }

        public T setTo(String to) {
            this.to = to;
            return self();
        }

        public T setBody(String body) {
            this.body = body;
            return self();
        }

        public T setSubject(String subject) {
            this.subject = subject;
            return self();
        }

        /**
         * Leaving it 0 makes the constructor apply its default of AlertUtils.now() plus 2000.
         */
        public T setTimeout(long timeout) {
            this.timeout = timeout;
            return self();
        }

        public T setThreadId(String threadId) {
            this.threadId = threadId;
            return self();
        }

        public T setDirection(MessageDirection direction) {
            this.direction = direction;
            return self();
        }

        public T setStatus(MessageStatus status) {
            this.status = status;
            return self();
        }

        public T setExtra(int extra) {
            this.extra = extra;
            return self();
        }

        public T setAttachment(Attachment attachment) {
            this.attachment = attachment;
            return self();
        }

        public T setPosition(long position) {
            this.position = position;
            return self();
        }

        public T setMessageId(String messageId) {
            this.messageId = messageId;
            return self();
        }

        public T setServerTimestamp(long serverTimestamp) {
            this.serverTimestamp = serverTimestamp;
            return self();
        }

        public T setTranslation(String translation) {
            this.translation = translation;
            return self();
        }
    }

}
