/*
 * Collects the user's groups from getGroups as GroupInfo entries, in the order the parser adds
 * them.
 */
package com.belrorix.voxox.api.response.group;

import com.belrorix.voxox.api.response.ApiResponse;
import com.belrorix.voxox.internal.datatypes.GroupInfo;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The user's groups (getGroups).
 */
public class FetchConversationsResponse extends ApiResponse {
    private final Collection<GroupInfo> groups = new ArrayList<GroupInfo>();

    public void addGroup(GroupInfo group) {
        this.groups.add(group);
    }

    /**
     * Returns the live collection, not a copy; groups come back in reply order and may repeat.
     */
    public Collection<GroupInfo> getGroups() {
        return this.groups;
    }
}
