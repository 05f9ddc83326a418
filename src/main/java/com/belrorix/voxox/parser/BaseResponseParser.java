package com.belrorix.voxox.parser;

import com.belrorix.voxox.api.response.ApiResponse;

public class BaseResponseParser extends ResponseParser<ApiResponse> {
    @Override
    protected void createResponse() {
        this.response = new ApiResponse();
    }

    @Override
    public boolean handleElement(String localName) {
        return super.handleElement(localName);
    }

    /**
     * Converts the success text that the base handler stored into a boolean, via parseBoolean.
     */
    public boolean checkStatus() {
        return parseBoolean(this.response.getSuccess());
    }
}
