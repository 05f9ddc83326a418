/*
 * Supplies a RenameGroupResponse for the renameGroup reply; the inherited parsing fills only its
 * envelope fields.
 */
package com.belrorix.voxox.api.request.group;

import com.belrorix.voxox.api.response.group.RenameGroupResponse;

/**
 * Reply to renameGroup: the envelope only.
 */
public class RenameGroupRequest extends ApiRequest<RenameGroupResponse> {
    @Override
    protected void createResponse() {
        this.response = new RenameGroupResponse();
    }
}
