/*
 * Parses the createGroup reply into a CreateGroupResponse, taking the new group's id from the
 * groupId element after the base parser has declined it.
 */
package com.belrorix.voxox.api.request.group;

import com.belrorix.voxox.api.response.group.CreateGroupResponse;

/**
 * Reply to createGroup: &lt;groupId&gt; of the new group.
 */
public class CreateGroupRequest extends ApiRequest<CreateGroupResponse> {
    @Override
    protected void createResponse() {
        this.response = new CreateGroupResponse();
    }

    @Override
    public boolean handleElement(String localName) {
        boolean handled = super.handleElement(localName);
        if (!handled && "groupId".equalsIgnoreCase(localName)) {
            // Surrounding whitespace is trimmed, so element text of " 42 " is stored as "42".
            this.response.setGroupId(getBuffer().toString().trim());
            handled = true;
        }
        return handled;
    }
}
