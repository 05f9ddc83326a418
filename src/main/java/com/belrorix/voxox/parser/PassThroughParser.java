/*
 * Builds a plain ApiResponse through the inherited handleElement and overrides getResponse to
 * return that same object, the one made in createResponse.
 */
package com.belrorix.voxox.parser;

import com.belrorix.voxox.api.response.ApiResponse;

public class PassThroughParser extends ResponseParser<ApiResponse> {
    @Override
    protected void createResponse() {
        this.response = new ApiResponse();
    }

    @Override
    public ApiResponse getResponse() {
        return this.response;
    }

    @Override
    public boolean handleElement(String localName) {
        return super.handleElement(localName);
    }
}
