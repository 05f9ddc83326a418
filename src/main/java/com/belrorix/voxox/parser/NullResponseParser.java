/*
 * Produces no response object: createResponse stores null, getResponse returns null,
 * isEmptyResponse always reports true and handleElement declines every element.
 */
package com.belrorix.voxox.parser;

import com.belrorix.voxox.api.response.ApiResponse;

public class NullResponseParser extends ResponseParser<ApiResponse> {
    @Override
    protected void createResponse() {
        this.response = null;
    }

    @Override
    public ApiResponse getResponse() {
        return null;
    }

    @Override
    public boolean isEmptyResponse() {
        return true;
    }

    @Override
    public boolean handleElement(String localName) {
        return false;
    }
}
