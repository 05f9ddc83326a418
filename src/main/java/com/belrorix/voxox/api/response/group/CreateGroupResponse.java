/*
 * Holds the id of the group that createGroup made, or null if the reply had no groupId.
 */
package com.belrorix.voxox.api.response.group;

import com.belrorix.voxox.api.response.ApiResponse;

public class CreateGroupResponse extends ApiResponse {
    private String groupId;

    public String getGroupId() {
        return this.groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
