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
     * True when the status the base handler stored reads success.
     */
    public boolean checkStatus() {
        return this.response.isSuccess();
    }
}
