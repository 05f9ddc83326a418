/*
 * Collects the members of a group from getGroupMembers as GroupMember entries; they are stored and
 * read under the message names.
 */
package com.belrorix.voxox.api.response.group;

import com.belrorix.voxox.api.response.ApiResponse;
import com.belrorix.voxox.internal.datatypes.GroupMember;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The members of a group (getGroupMembers).
 */
public class FetchMessagesResponse extends ApiResponse {
    /**
     * Holds GroupMember entries in the order they were added; it starts empty.
     */
    private final Collection<GroupMember> messages = new ArrayList<GroupMember>();

    public void addMessage(GroupMember member) {
        this.messages.add(member);
    }

    public Collection<GroupMember> getMessages() {
        return this.messages;
    }
}
