/*
 * Parses, represents and serialises the group message object found under the voxoxgroupmessage key
 * of a message body. fromJson reads the wire fields, picks the id key from the messageType string,
 * and builds a payload whose type is derived from that string. The is* predicates and
 * formatInfoMessage then branch on that type. extractBody and normalizeJson work on raw JSON text,
 * and toJsonString produces the outgoing chat form with messageType "im". Payloads change only by
 * building a copy, as withAttachmentAndBody does.
 */
package com.belrorix.voxox.internal.datatypes;

import android.content.Context;

import com.belrorix.voxox.R;
import com.belrorix.voxox.utils.AlertUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable view of a "voxoxgroupmessage" JSON object. It is built only through
 * GroupMessagePayloadBuilder; a messageType it does not know gives type UNKNOWN.
 */
public class GroupMessagePayload {

    // parsed types of group messaging from received messages
    private enum GroupMessageType {

        UNKNOWN, MSG, GROUP_CREATE, GROUP_DISSOLVED, MEMBER_ADDED, MEMBER_REMOVED, MEMBER_LEFT
    }

    /**
     * Raw wire string, which GroupChatMessage logs when the type is unknown.
     */
    private String messageType;
    private String groupId;
    private String body;
    private String nickname;
    private String messageId;
    /**
     * Result of AlertUtils.parseTimestamp on the wire timestamp string.
     */
    private long timestamp;
    /**
     * Sender id for "im", "groupcreated" and "groupdissolved" payloads; fromJson leaves it at -1
     * for other types.
     */
    private int from;
    /**
     * Affected member for member added, removed and left payloads; fromJson leaves it at -1 for
     * every other type.
     */
    private int userId;
    private Attachment attachment;
    private GroupMessageType type;

    /**
     * type is always recomputed from messageType by parseType, so it matches the wire string.
     */
    private GroupMessagePayload(GroupMessagePayloadBuilder builder) {

        messageType = builder.messageType;
        groupId = builder.groupId;
        body = builder.body;
        nickname = builder.nickname;
        messageId = builder.messageId;
        timestamp = builder.timestamp;
        from = builder.from;
        userId = builder.userId;
        attachment = builder.attachment;
        type = parseType(messageType);
    }

    /**
     * The copy keeps messageType, so type, ids and timestamp are unchanged; only the attachment
     * and the body are replaced.
     */
    public GroupMessagePayload withAttachmentAndBody(Attachment att, String newBody) {

        return new GroupMessagePayloadBuilder(this).setAttachment(att).setBody(newBody).build();
    }

    public String getMessageType() {

        return messageType;
    }

    public String getGroupId() {

        return groupId;
    }

    public String getBody() {

        return body;
    }

    public String getNickname() {

        return nickname;
    }

    public String getMessageId() {

        return messageId;
    }

    public long getTimestamp() {

        return timestamp;
    }

    public int getFrom() {

        return from;
    }

    public int getUserId() {

        return userId;
    }

    public Attachment getAttachment() {

        return attachment;
    }

    public GroupMessageType getType() {

        return type;
    }

    boolean isGroupDissolved() {

        return (getType() == GroupMessageType.GROUP_DISSOLVED);
    }

    boolean isGroupCreated() {

        return (getType() == GroupMessageType.GROUP_CREATE);
    }

    boolean isMemberAdded() {

        return (getType() == GroupMessageType.MEMBER_ADDED);
    }

    boolean isMemberRemoved() {

        return (getType() == GroupMessageType.MEMBER_REMOVED);
    }

    boolean isMemberLeft() {

        return (getType() == GroupMessageType.MEMBER_LEFT);
    }

    boolean isMessage() {

        return (getType() == GroupMessageType.MSG);
    }

    boolean isUnknown() {

        return (getType() == GroupMessageType.UNKNOWN);
    }

    boolean isKnown() {

        return !isUnknown();
    }

    /**
     * GROUP_CREATE and GROUP_DISSOLVED count as membership changes along with the three member
     * events.
     */
    boolean isMembershipChange() {

        return (isGroupCreated() || isGroupDissolved() || isMemberAdded() || isMemberRemoved() || isMemberLeft());
    }

    /**
     * These string tests serve both parseType and fromJson, which needs the type before the
     * payload exists in order to pick the id key.
     */
    static boolean isGroupCreatedType(String pMsgType) {

        return "groupcreated".equals(pMsgType);
    }

    static boolean isGroupDissolvedType(String pMsgType) {

        return "groupdissolved".equals(pMsgType);
    }

    static boolean isMemberAddedType(String pMsgType) {

        return "newmember".equals(pMsgType);
    }

    static boolean isMemberRemovedType(String pMsgType) {

        return "memberremoved".equals(pMsgType);
    }

    static boolean isMemberLeftType(String pMsgType) {

        return "memberleft".equals(pMsgType);
    }

    static boolean isMessageType(String pMsgType) {

        return "im".equals(pMsgType);
    }

    /**
     * Maps the wire strings "im", "newmember", "memberremoved", "memberleft", "groupcreated" and
     * "groupdissolved". Matching is exact and case-sensitive, and anything else, null included,
     * becomes UNKNOWN.
     */
    static GroupMessageType parseType(String pMsgType) {

        return (isMessageType(pMsgType)) ? GroupMessageType.MSG : (isMemberAddedType(pMsgType)) ? GroupMessageType.MEMBER_ADDED
                : (isMemberRemovedType(pMsgType)) ? GroupMessageType.MEMBER_REMOVED : (isMemberLeftType(pMsgType)) ? GroupMessageType.MEMBER_LEFT
                        : (isGroupDissolvedType(pMsgType)) ? GroupMessageType.GROUP_DISSOLVED
                        : (isGroupCreatedType(pMsgType)) ? GroupMessageType.GROUP_CREATE : GroupMessageType.UNKNOWN;
    }

    /**
     * Only the five membership types pick a string resource; MSG and UNKNOWN leave resId at -1 and
     * the result empty. Android resource ids are positive, so resId > 0 separates a chosen string
     * from none.
     */
    public String formatInfoMessage(String pFormatArg, Context pContext) {

        String rv = "";
        int resId = -1;
        if (isGroupDissolved())
            resId = R.string.info_gm_group_dissolved;
        else if (isGroupCreated())
            resId = R.string.info_gm_group_created;
        else if (isMemberAdded())
            resId = R.string.info_gm_member_added;
        else if (isMemberRemoved())
            resId = R.string.info_gm_member_removed;
        else if (isMemberLeft())
            resId = R.string.info_gm_member_left;

        if (resId > 0)
            rv = String.format(pContext.getString(resId), pFormatArg);

        return rv;
    }

    static public GroupMessagePayload fromJson(String pJson) {

        GroupMessagePayload rv = null;
        JSONObject obj = null;
        JSONObject gmPayload = null;
        // The substring test skips JSON parsing for bodies that cannot hold the object. It matches
        // the word anywhere, so the optJSONObject check below still decides.
        if (pJson != null && pJson.contains("voxoxgroupmessage")) {
            try {
                obj = new JSONObject(pJson);
                gmPayload = obj.optJSONObject("voxoxgroupmessage");
                if (gmPayload != null) {
                    // optString yields an empty string for absent keys, so these fields are never
                    // null. A missing messageType therefore parses as UNKNOWN.
                    String messageType = gmPayload.optString("messageType");
                    String groupId = gmPayload.optString("groupId");
                    String body = gmPayload.optString("body");
                    String nickname = gmPayload.optString("nickname");
                    String messageId = gmPayload.optString("messageId");
                    long timestamp = AlertUtils.parseTimestamp(gmPayload.optString("timestamp"));
                    // The body may itself hold an attachment's JSON, as toJsonString writes it;
                    // what Attachment.parse returns for plain text is decided there.
                    Attachment attachment = Attachment.parse(body);

                    int from = -1;
                    int userId = -1;

                    // The key holding the id depends on the type. Chat messages use "from". A
                    // create or dissolve reads "userId" but stores it as the sender. Member events
                    // store "userId" as the affected member. An absent or non-numeric id stays -1.
                    if (isMessageType(messageType))
                        from = gmPayload.optInt("from", -1);
                    else if (isGroupDissolvedType(messageType) || isGroupCreatedType(messageType))
                        from = gmPayload.optInt("userId", -1);
                    else if (isMemberRemovedType(messageType))
                        userId = gmPayload.optInt("userId", -1);
                    else if (isMemberAddedType(messageType))
                        userId = gmPayload.optInt("userId", -1);
                    else if (isMemberLeftType(messageType))
                        userId = gmPayload.optInt("userId", -1);

                    GroupMessagePayloadBuilder builder = new GroupMessagePayloadBuilder().setMessageType(messageType).setGroupId(groupId)
                            .setBody(body).setNickname(nickname).setMessageId(messageId).setFrom(from).setUserId(userId).setAttachment(attachment)
                            .setType(parseType(messageType)).setTimestamp(timestamp);
                    // An unrecognized messageType gives a payload of type UNKNOWN.
                    rv = builder.build();
                }
            } catch (JSONException e) {
                // Malformed JSON is only printed, and the method returns null.
                e.printStackTrace();
            }
        }

        return rv;
    }

    /**
     * Returns pJson unchanged when it is null, lacks the group object or fails to parse. Otherwise
     * it returns the inner body, which is empty when the body key is absent.
     */
    static public String extractBody(String pJson, boolean pUnescapeSlashes) {

        String rv = pJson;
        JSONObject obj = null;
        JSONObject gmPayload = null;
        if (pJson != null && pJson.contains("voxoxgroupmessage")) {
            try {
                obj = new JSONObject(pJson);
                gmPayload = obj.optJSONObject("voxoxgroupmessage");
                if (gmPayload != null) {
                    rv = gmPayload.optString("body");
                    if (pUnescapeSlashes)
                        rv = unescapeSlashes(rv);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rv;
    }

    /**
     * Reparses and reserialises the JSON, then turns every \/ back into /, giving the form that
     * GroupChatMessage stores as its body. Text that does not contain the group key, or fails to
     * parse, comes back unchanged.
     */
    static public String normalizeJson(String pJson) {

        String rv = pJson;
        JSONObject obj = null;
        if (pJson != null && pJson.contains("voxoxgroupmessage")) {
            try {
                obj = new JSONObject(pJson);
                if (obj != null)
                    rv = unescapeSlashes(obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rv;
    }

    /**
     * Serializes an outgoing chat message. After slash unescaping, each JSON newline escape
     * becomes a real newline; escaped backslashes are kept as they are.
     */
    static public String toJsonString(String pGroupId, int pUserId, String pBody, Attachment pAttach, String pMsgId, long pTimestamp) {

        // The pattern matches \n only when an even number of backslashes precedes it, and $1 puts
        // those backslashes back. Example: a\nb becomes a, a newline and b; a\\nb has no match and
        // stays; a\\\nb becomes a\\ followed by a newline and b.
        return unescapeSlashes(buildJsonObject(pGroupId, pUserId, pBody, pAttach, pMsgId, pTimestamp).toString())
                .replaceAll("(?<!\\\\)((?:\\\\\\\\)*)\\\\n", "$1\n");
    }

    static private JSONObject buildJsonObject(String pGroupId, int pUserId, String pBody, Attachment pAttach, String pMsgId, long pTimestamp) {

        JSONObject rv = new JSONObject();

        try {
            JSONObject jsonGroup = null;
            // pAttach must not be null, since isNone() is called on it. A non-NONE attachment
            // replaces the text body with its own JSON, which is the same body field that fromJson
            // hands to Attachment.parse.
            String msgBody = (!pAttach.isNone()) ? pAttach.toJsonString() : pBody;
            String timestamp = AlertUtils.formatTimestamp(pTimestamp);

            jsonGroup = new JSONObject();
            jsonGroup.put("groupId", pGroupId);
            // Always the chat message type; membership notices are never produced here.
            jsonGroup.put("messageType", "im");
            jsonGroup.put("from", pUserId);
            jsonGroup.put("body", msgBody);
            jsonGroup.put("messageId", pMsgId);
            jsonGroup.put("timestamp", timestamp);

            rv.put("voxoxgroupmessage", jsonGroup);
        } catch (JSONException e) {
            // A failed put leaves the object partly filled, and that partial object is returned.
            e.printStackTrace();
        }

        return rv;
    }

    public static String unescapeSlashes(String pJson) {

        // Plain text replacement over the whole string, not a JSON-aware step. pJson must not be
        // null.
        return pJson.replace("\\/", "/");
    }

    /**
     * Unset fields stay null or 0. fromJson always sets from and userId explicitly, defaulting
     * them to -1.
     */
    public static class GroupMessagePayloadBuilder {

        private String messageType;
        private String groupId;
        private String body;
        private String nickname;
        private String messageId;
        private long timestamp;
        private int from;
        private int userId;
        private Attachment attachment;
        private GroupMessageType type;

        protected GroupMessagePayloadBuilder self() {

            return this;
        }

        public GroupMessagePayloadBuilder() {

        }

        /**
         * Copies every field, type included, as withAttachmentAndBody needs.
         */
        protected GroupMessagePayloadBuilder(GroupMessagePayload pOtherPayload) {

            this.self().setMessageType(pOtherPayload.getMessageType()).setGroupId(pOtherPayload.getGroupId()).setBody(pOtherPayload.getBody())
                    .setNickname(pOtherPayload.getNickname()).setMessageId(pOtherPayload.getMessageId()).setFrom(pOtherPayload.getFrom())
                    .setUserId(pOtherPayload.getUserId()).setAttachment(pOtherPayload.getAttachment()).setType(pOtherPayload.getType())
                    .setTimestamp(pOtherPayload.getTimestamp());
        }

        public GroupMessagePayloadBuilder setMessageType(String messageType) {

            this.messageType = messageType;
            return this;
        }

        public GroupMessagePayloadBuilder setGroupId(String groupId) {

            this.groupId = groupId;
            return this;
        }

        public GroupMessagePayloadBuilder setBody(String body) {

            this.body = body;
            return this;
        }

        public GroupMessagePayloadBuilder setNickname(String nickname) {

            this.nickname = nickname;
            return this;
        }

        public GroupMessagePayloadBuilder setMessageId(String messageId) {

            this.messageId = messageId;
            return this;
        }

        public GroupMessagePayloadBuilder setTimestamp(long timestamp) {

            this.timestamp = timestamp;
            return this;
        }

        public GroupMessagePayloadBuilder setFrom(int from) {

            this.from = from;
            return this;
        }

        public GroupMessagePayloadBuilder setUserId(int userId) {

            this.userId = userId;
            return this;
        }

        public GroupMessagePayloadBuilder setAttachment(Attachment attachment) {

            this.attachment = attachment;
            return this;
        }

        public GroupMessagePayloadBuilder setType(GroupMessageType type) {

            this.type = type;
            return this;
        }

        /**
         * Callers tell an unknown type by isKnown() on the result.
         */
        public GroupMessagePayload build() {

            GroupMessagePayload payload = new GroupMessagePayload(this);

            return payload;
        }
    }
}
