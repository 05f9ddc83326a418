/*
 * Represents one group chat entry, either a chat message or a membership notice, whose raw body is
 * the wire JSON holding a group message object. Instances come from fromJson,
 * fromJsonWithTimestamp or a GroupChatMessageBuilder. Each build() forces type GROUP_MESSAGE,
 * fills in defaults, constructs the message (which parses its body into a GroupMessagePayload) and
 * then validates it. The payload drives the is* queries, the payload getters and
 * formatPayloadText, each of which answers false, -1, null or an empty string when the body did
 * not parse. The with* and copyWith* methods return new messages built through the builder's copy
 * constructor.
 */
package com.belrorix.voxox.internal.datatypes;

import android.content.Context;
import android.util.Log;

import com.belrorix.voxox.internal.SyncManager;

import java.io.File;

public final class GroupChatMessage extends Message2 {
    
    private final String groupId;
    /**
     * Sender id taken from the payload's from value for chat messages, or -2 for membership
     * notices; it is 0 when no setter ran on the builder.
     */
    private final int userId;
    private final String threadId;

    /**
     * Parsed from the raw body in the constructor and null when the body is not group message
     * JSON. It is not final because attachPayload replaces it on a freshly built instance.
     */
    private GroupMessagePayload payload;

    @Override
    public Message2 withStatusAndAttachment(MessageStatus s, Attachment att) {

        return this.copyWithAttachment(s, att);
    }

    @Override
    public Message2 withStatusAndBody(MessageStatus s, String body) {

        return this.copyWithBody(s, body);
    }

    /**
     * Reached only from GroupChatMessageBuilderBase.build(). The payload comes from parsing
     * getBody(), so a body that is not group message JSON leaves it null.
     */
    private GroupChatMessage(GroupChatMessageBuilderBase<?> b) {

        super(b);

        this.groupId = b.groupId;
        this.userId = b.userId;
        this.threadId = b.threadId;
        this.payload = GroupMessagePayload.fromJson(getBody());
    }

    public String getGroupId() {

        return this.groupId;
    }

    public int getUserId() {

        return this.userId;
    }

    public String getThreadId() {

        return this.threadId;
    }

    public GroupMessagePayload getPayload() {

        return this.payload;
    }

    @Override
    public Message2 withStatus(MessageStatus s) {

        // The copy keeps body, translation, attachment and ids. When the copied attachment is
        // non-null, build() then refreshes the payload from it.
        return new GroupChatMessageBuilder(this).setStatus(s).build();
    }

    /**
     * Rebuilds the wire JSON with the new attachment and stores it as the raw body. The payload
     * takes the attachment and the inner body of that JSON.
     */
    public GroupChatMessage copyWithAttachment(MessageStatus s, Attachment attachment) {

        // Serialised before building, so the new body combines this message's display body, ids
        // and timestamp with the new attachment.
        String json = toJsonString(attachment);

        GroupChatMessage mi = new GroupChatMessageBuilder(this).setBody(json).setStatus(s).setAttachment(attachment).build();
        // build() has already refreshed the payload from its own serialisation. This call replaces
        // it again, using the same json that is stored as the body.
        mi.attachPayload(attachment, json);

        return mi;
    }

    /**
     * The given text goes into the translation; the raw body and the payload stay as they were.
     */
    public GroupChatMessage copyWithBody(MessageStatus s, String body) {

        return new GroupChatMessageBuilder(this).setTranslation(body).setStatus(s).build();
    }

    /**
     * Does nothing when the body did not parse into a payload. json is the whole wire JSON.
     */
    private void attachPayload(Attachment attachment, String json) {

        // Only the attachment and the inner body change; type, ids and timestamp carry over.
        // extractBody is called without slash unescaping.
        if (payload != null)
            payload = payload.withAttachmentAndBody(attachment, GroupMessagePayload.extractBody(json, false));
    }

    @Override
    public Attachment getAttachment() {

        return super.getAttachment();
    }

    public boolean isMembershipChange() {

        return (payload == null) ? false : payload.isMembershipChange();
    }

    public boolean isGroupDissolved() {

        return (payload == null) ? false : payload.isGroupDissolved();
    }

    public boolean isGroupCreated() {

        return (payload == null) ? false : payload.isGroupCreated();
    }

    public boolean isMemberAdded() {

        return (payload == null) ? false : payload.isMemberAdded();
    }

    public boolean isMemberRemoved() {

        return (payload == null) ? false : payload.isMemberRemoved();
    }

    public boolean isMemberLeft() {

        return (payload == null) ? false : payload.isMemberLeft();
    }

    public boolean isMessage() {

        return (payload == null) ? false : payload.isMessage();
    }

    public String getPayloadNickname() {

        return (payload == null) ? null : payload.getNickname();
    }

    /**
     * -1 covers both a missing payload and a payload type that records no affected user.
     */
    public int getPayloadUserId() {

        return (payload == null) ? -1 : payload.getUserId();
    }

    /**
     * Empty for chat messages and unknown types as well as when there is no payload. The argument
     * fills the placeholder of the chosen resource string.
     */
    public String formatPayloadText(String formatArg, Context context) {

        return (payload == null) ? "" : payload.formatInfoMessage(formatArg, context);
    }

    /**
     * Keeps the payload's inner body and send time, and uses its user id as the sender.
     */
    public String toJsonString(Attachment attachment) {

        // The JSON's from field is this message's userId. The server timestamp is used only when
        // the body never parsed.
        return GroupMessagePayload.toJsonString(getGroupId(), getUserId(), getDisplayBody(), attachment, getMessageId(),
                (payload == null) ? getServerTimestamp() : payload.getTimestamp());
    }

    @Override
    public String toString() {

        String rv = null;

        StringBuffer sb = new StringBuffer();

        Attachment attachment = getAttachment();

        // Rich data stays null for every type other than LOCATION, IMAGE and VIDEO, including the
        // NONE attachment that build() supplies by default.
        if (null != attachment) {
            if (attachment.getType() == Attachment.AttachmentType.LOCATION) {
                rv = attachment.getType() + ": lat=" +
                     attachment.getLatitude() + ", lon=" +
                     attachment.getLongitude() + ", address=" +
                     attachment.getLocationText();
            }
            else if (attachment.getType() == Attachment.AttachmentType.IMAGE || attachment.getType() == Attachment.AttachmentType.VIDEO) {
                // Either local file may be absent; its path then prints as null.
                File file = attachment.getMediaFile();
                File fileThumb = attachment.getThumbnailFile();
                rv = attachment.getType() + ": url=" +
                         attachment.getFile() + ", thumbnail url=" +
                         attachment.getThumbnail() + ", path=" +
                         ((file == null) ? null : file.getAbsolutePath()) + ", thumbnail path=" +
                         ((fileThumb == null) ? null : fileThumb.getAbsolutePath());
            }
        }

        sb.append("{ {type : " +
                      ((getType() != null) ? getType().toString() : "null") +
                  "} " +
                  "{to groupId : " +
                      getGroupId() +
                  "} " +
                  "{from userId : " +
                      getUserId() +
                  "} " +
                  "{thread : " +
                      getThreadId() +
                  "} " +
                  "{body : " +
                      getBody() +
                  "} " +
                  "{translate : " +
                      getTranslation() +
                  "} " +
                  "{creation time stamp local : " +
                      getCreated() +
                  "} " +
                  "{direction : " +
                      ((getDirection() != null) ? getDirection().toString() : "null") +
                  "} " +
                  "{rich data : " +
                      ((rv == null) ? "null" : rv) +
                  "} " +
                  "{status : " +
                      ((getStatus() != null) ? getStatus().toString() : "null") +
                  "} } ");

        return sb.toString();

    }

    public static GroupChatMessage fromJson(String pJson) {

        // the local timestamp defaults to the current system time when built; the server
        // timestamp is the payload's send time
        String expandedJson = GroupMessagePayload.normalizeJson(pJson);
        // Null when the text lacks a group message object or fails to parse.
        GroupMessagePayload payload = GroupMessagePayload.fromJson(expandedJson);
        GroupChatMessage rv = null;

        // Membership notices get no message id here, come from the system user and are stored
        // already READ. An unrecognised type is only logged and yields null.
        if (payload != null) {
            // Chat messages carry the payload's message id through setMessageId and its sender
            // through setUserId. They are always INBOUND here, and build() gives them status NEW.
            if (payload.isMessage()) {
                GroupChatMessageBuilder builder = new GroupChatMessageBuilder().setMessageId(payload.getMessageId()).setDirection(MessageDirection.INBOUND)
                        .setBody(expandedJson).setGroupId(payload.getGroupId()).setUserId(payload.getFrom()).setAttachment(payload.getAttachment())
                        .setServerTimestamp(payload.getTimestamp());
                rv = builder.build();
            } else if (payload.isMembershipChange())
                rv = new GroupChatMessageBuilder().setDirection(MessageDirection.INBOUND).setBody(expandedJson).setGroupId(payload.getGroupId())
                        .setSystemUserId().setStatus(MessageStatus.READ).setServerTimestamp(payload.getTimestamp()).build();
            else
                Log.d("GroupMessageMessage()", "fromJson(): unknown group message type: " + payload.getMessageType());
        }

        return rv;
    }

    public static GroupChatMessage fromJsonWithTimestamp(String pJson, long pTimestamp) {

        // only returns non-null value for messages and message members related to group messaging
        String expandedJson = GroupMessagePayload.normalizeJson(pJson);
        GroupMessagePayload payload = GroupMessagePayload.fromJson(expandedJson);
        GroupChatMessage rv = null;

        // Unlike fromJson, membership notices here keep the payload's message id.
        if (payload != null) {
            if (payload.isMessage()) {

                // When SyncManager reports the sender id as active, the message becomes OUTBOUND
                // with status SENT; otherwise it is INBOUND with status NEW.
                boolean isOutbound = SyncManager.INSTANCE.isActiveId(payload.getFrom());
                // pTimestamp becomes the server and local timestamp in both branches, as for the
                // other history messages.
                GroupChatMessageBuilder builder = new GroupChatMessageBuilder().setMessageId(payload.getMessageId())
                        .setDirection(isOutbound ? MessageDirection.OUTBOUND : MessageDirection.INBOUND).setStatus(isOutbound ? MessageStatus.SENT : MessageStatus.NEW)
                        .setBody(expandedJson).setGroupId(payload.getGroupId()).setUserId(payload.getFrom()).setAttachment(payload.getAttachment())
                        .setServerTimestamp(pTimestamp).setTimestamp(pTimestamp);
                rv = builder.build();
            } else if (payload.isMembershipChange())
                rv = new GroupChatMessageBuilder().setMessageId(payload.getMessageId()).setDirection(MessageDirection.INBOUND).setBody(expandedJson).setGroupId(payload.getGroupId()).setSystemUserId()
                        .setStatus(MessageStatus.READ).setServerTimestamp(pTimestamp).setTimestamp(pTimestamp).build();
            else
                Log.d("GroupMessageMessage()", "fromJson(): unknown group message type: " + payload.getMessageType());
        }
        return rv;
    }

    // quick check whether a string holds a group message payload
    public static boolean isGroupMessageJson(String pJson) {

        // True for any object under the voxoxgroupmessage key, unknown types included, so it can
        // accept strings that fromJson turns into null. It also skips normalizeJson.
        return (GroupMessagePayload.fromJson(pJson) != null);
    }

    public static class GroupChatMessageBuilder extends GroupChatMessageBuilderBase<GroupChatMessageBuilder> {

        @Override
        protected GroupChatMessageBuilder self2() {

            // self2 lets the base class, whose setters return T, reach this builder's self().
            return self();
        }

        protected GroupChatMessageBuilder self() {

            return this;
        }

        public GroupChatMessageBuilder() {

        }

        /**
         * Copying the status keeps build() from resetting it to NEW. Copying getCreated() as the
         * timestamp keeps the original local time unless that time is 0.
         */
        protected GroupChatMessageBuilder(GroupChatMessage pOtherMessage) {

            self().setType(pOtherMessage.getType()).setExtra(pOtherMessage.getExtra()).setPosition(pOtherMessage.getPosition()).setBody(pOtherMessage
                    .getBody()).setTranslation(pOtherMessage.getTranslation()).setMessageId(pOtherMessage.getMessageId()).setDirection(pOtherMessage.getDirection()).setStatus(pOtherMessage
                            .getStatus()).setTimestamp(pOtherMessage.getCreated()).setServerTimestamp(pOtherMessage.getServerTimestamp())
                    .setAttachment(pOtherMessage.getAttachment()).setGroupId(pOtherMessage.getGroupId()).setUserId(pOtherMessage
                            .getUserId()).setThreadId(pOtherMessage.getThreadId()).setPayload(pOtherMessage.getPayload());
        }
    }

    /**
     * Adds the group fields to MessageBuilder. T is the concrete builder, so chained setters keep
     * its type.
     */
    public static abstract class GroupChatMessageBuilderBase<T extends GroupChatMessageBuilderBase<T>> extends MessageBuilder<T> {

        private String groupId;
        private int userId;
        private String threadId;
        private GroupMessagePayload payload;

        protected GroupChatMessageBuilderBase() {

        }

        protected abstract T self2();

        public T setGroupId(String groupId) {

            this.groupId = groupId;
            // Unchecked cast, which matches as long as self2() returns the subclass instance, as
            // GroupChatMessageBuilder's does.
            return (T) this.self2();
        }

        public T setUserId(int userId) {

            this.userId = userId;
            return (T) this.self2();
        }

        public T setThreadId(String threadId) {

            this.threadId = threadId;
            return (T) this.self2();
        }

        public T setPayload(GroupMessagePayload payload) {

            this.payload = payload;
            return (T) this.self2();
        }

        // membership change notices come from the system user
        public T setSystemUserId() {
            return this.setUserId(-2);
        }
        
        public GroupChatMessage build() {

            // Recorded before the default attachment below is set, so the NONE attachment never
            // triggers the payload refresh.
            boolean hasAttachment = (this.attachment != null);

            // build() writes its defaults into this builder. Building again from the same builder
            // therefore sees them, including a non-null attachment.
            super.setType(MessageType.GROUP_MESSAGE);

            // A zero time counts as unset and is replaced by the current clock time.
            if (this.time == 0)
                super.setTimestamp(System.currentTimeMillis());

            if (this.status == null)
                super.setStatus(MessageStatus.NEW);

            if (this.attachment == null)
                super.setAttachment(new Attachment.AttachmentBuilder().setType(Attachment.AttachmentType.NONE).build());

            GroupChatMessage m = new GroupChatMessage(this);

            // With a caller-supplied attachment, the payload's attachment and inner body are
            // rebuilt from a fresh serialisation. The raw body itself is not rewritten.
            if (hasAttachment) {
                String json = m.toJsonString(this.attachment);
                m.attachPayload(this.attachment, json);
            }

            // Checked after construction, so the payload parse and the attachment refresh have
            // already run when this throws. Example: a builder that never called setGroupId fails
            // here with IllegalStateException, as does one whose direction is ALL.
            if (m.getDirection() == null ||
                m.getDirection() == MessageDirection.ALL ||
                m.getGroupId() == null ||
                m.getStatus() == null ||
                m.getBody() == null)
                throw new IllegalStateException();

            return m;
        }
    }
}
