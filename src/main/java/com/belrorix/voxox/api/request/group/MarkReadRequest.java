/*
 * Supplies a MarkReadResponse for the deleteGroup reply; the inherited parsing fills only its
 * envelope.
 */
package com.belrorix.voxox.api.request.group;

import com.belrorix.voxox.api.response.group.MarkReadResponse;

/**
 * Reply to deleteGroup: the envelope only.
 */
public class MarkReadRequest extends ApiRequest<MarkReadResponse> {
    @Override
    protected void createResponse() {
        this.response = new MarkReadResponse();
    }
}
