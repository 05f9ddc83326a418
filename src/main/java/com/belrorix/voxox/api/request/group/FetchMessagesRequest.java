/*
 * Turns the getGroupMembers reply into GroupMember objects, one per key_N element, and collects
 * them with addMessage. startElement opens a builder when a key_N element starts. handleElement
 * fills it with the trimmed text of each child element the base parser declines. handleElement for
 * the key_N name then builds the member, adds it and clears the builder.
 */
package com.belrorix.voxox.api.request.group;

import com.belrorix.voxox.api.response.group.FetchMessagesResponse;
import com.belrorix.voxox.internal.datatypes.GroupMember;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reply to getGroupMembers: one key_N entry per member with groupId, userId, nickname and the
 * flags admin, invited, confirmed and optout (1 or 0).
 */
public class FetchMessagesRequest extends ApiRequest<FetchMessagesResponse> {
    /**
     * Open entry's builder; null between entries, and then child elements are left unhandled.
     */
    private GroupMember.GroupMemberBuilder entry;

    @Override
    protected void createResponse() {
        this.response = new FetchMessagesResponse();
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        if (localName.startsWith("key_")) {
            // A new key_N start drops any builder still open, so that unfinished member is not
            // added.
            this.entry = new GroupMember.GroupMemberBuilder();
        }
    }

    @Override
    public boolean handleElement(String localName) {
        boolean handled = super.handleElement(localName);
        if (!handled && this.entry != null) {
            String text = getBuffer().toString().trim();
            // Assumed handled and reset to false in the final branch, so names outside the member
            // fields still report unhandled to the caller.
            handled = true;
            if ("groupId".equalsIgnoreCase(localName)) {
                this.entry.setGroupId(text);
            } else if ("userId".equalsIgnoreCase(localName)) {
                // The user id is the one numeric field; the flags below go through parseBoolean
                // instead.
                this.entry.setUserId(parseInt(text));
            } else if ("nickname".equalsIgnoreCase(localName)) {
                this.entry.setNickname(text);
            } else if ("admin".equalsIgnoreCase(localName)) {
                this.entry.setAdmin(parseBoolean(text));
            } else if ("invited".equalsIgnoreCase(localName)) {
                this.entry.setInvited(parseBoolean(text));
            } else if ("confirmed".equalsIgnoreCase(localName)) {
                this.entry.setConfirmed(parseBoolean(text));
            } else if ("optout".equalsIgnoreCase(localName)) {
                this.entry.setOptOut(parseBoolean(text));
            } else if (localName.startsWith("key_")) {
                // Adds the finished member to the response's collection, which keeps the reply
                // order.
                this.response.addMessage(this.entry.build());
                this.entry = null;
            } else {
                handled = false;
            }
        }
        return handled;
    }
}
