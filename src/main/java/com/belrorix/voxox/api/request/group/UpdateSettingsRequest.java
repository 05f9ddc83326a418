/*
 * Supplies an UpdateSettingsResponse for the removeMember reply; the inherited parsing fills only
 * its envelope fields.
 */
package com.belrorix.voxox.api.request.group;

import com.belrorix.voxox.api.response.group.UpdateSettingsResponse;

/**
 * Reply to removeMember: the envelope only.
 */
public class UpdateSettingsRequest extends ApiRequest<UpdateSettingsResponse> {
    @Override
    protected void createResponse() {
        this.response = new UpdateSettingsResponse();
    }
}
