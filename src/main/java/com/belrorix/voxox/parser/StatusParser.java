/*
 * Relies on the inherited handleElement to fill a plain ApiResponse, and getStatus reads the
 * status string back from it after parsing.
 */
package com.belrorix.voxox.parser;

import com.belrorix.voxox.api.response.ApiResponse;

public class StatusParser extends ResponseParser<ApiResponse> {
    @Override
    protected void createResponse() {
        this.response = new ApiResponse();
    }

    @Override
    public boolean handleElement(String localName) {
        return super.handleElement(localName);
    }

    public String getStatus() {
        return this.response.getStatus();
    }
}
