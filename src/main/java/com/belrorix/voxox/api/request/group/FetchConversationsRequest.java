/*
 * Turns the getGroups reply into GroupInfo objects. startElement opens a builder for each key_N
 * element. handleElement fills that builder from the child elements the base parser does not take.
 * When handleElement gets the key_N name itself, it builds the group, adds it to the response and
 * clears the builder. The builder field is the state shared by the two callbacks, so an entry's
 * start must come before its fields.
 */
package com.belrorix.voxox.api.request.group;

import com.belrorix.voxox.api.response.group.FetchConversationsResponse;
import com.belrorix.voxox.internal.datatypes.GroupInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reply to getGroups: one key_N entry per group with groupId, name, inviteType, announceMembers
 * and confirmationCode. Every listed group is active.
 */
public class FetchConversationsRequest extends ApiRequest<FetchConversationsResponse> {
    /**
     * Null outside an entry; while it is null, every element the base parser leaves is reported
     * unhandled.
     */
    private GroupInfo.GroupInfoBuilder entry;

    @Override
    protected void createResponse() {
        this.response = new FetchConversationsResponse();
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        // A key_N start met while an entry is still open replaces that builder, so the earlier
        // entry is never added.
        if (localName.startsWith("key_")) {
            // Every group starts as ACTIVE, and no branch below changes the status.
            this.entry = new GroupInfo.GroupInfoBuilder().setStatus(GroupInfo.GroupStatus.ACTIVE);
        }
    }

    @Override
    public boolean handleElement(String localName) {
        boolean handled = super.handleElement(localName);
        if (!handled && this.entry != null) {
            String text = getBuffer().toString().trim();
            // Set to true first, then reset to false in the last branch, so an unknown element
            // inside an entry still reports unhandled.
            handled = true;
            if ("groupId".equalsIgnoreCase(localName)) {
                this.entry.setGroupId(text);
            } else if ("name".equalsIgnoreCase(localName)) {
                this.entry.setName(text);
            } else if ("inviteType".equalsIgnoreCase(localName)) {
                this.entry.setInviteType(parseInt(text));
            } else if ("announceMembers".equalsIgnoreCase(localName)) {
                this.entry.setAnnounceMembers(parseBoolean(text));
            } else if ("confirmationCode".equalsIgnoreCase(localName)) {
                this.entry.setConfirmationCode(text);
            } else if (localName.startsWith("key_")) {
                this.response.addGroup(this.entry.build());
                // With the builder cleared, a field after the entry or a second close of the same
                // name falls through unhandled.
                this.entry = null;
            } else {
                handled = false;
            }
        }
        return handled;
    }
}
