/*
 * Creates a fresh ActionResponse whenever createResponse runs and passes each closing element
 * straight to the inherited handleElement, adding no fields of its own.
 */
package com.belrorix.voxox.parser;

import com.belrorix.voxox.api.response.ActionResponse;

public class ActionResultParser extends ResponseParser<ActionResponse> {
    @Override
    protected void createResponse() {
        this.response = new ActionResponse();
    }

    @Override
    public boolean handleElement(String localName) {
        return super.handleElement(localName);
    }
}
