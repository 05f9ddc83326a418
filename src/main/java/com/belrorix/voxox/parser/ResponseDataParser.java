/*
 * Creates a ResponseData in createResponse and leaves element handling to the inherited
 * handleElement unchanged, so this class adds no mapping.
 */
package com.belrorix.voxox.parser;

import com.belrorix.voxox.api.response.ResponseData;

public class ResponseDataParser extends ResponseParser<ResponseData> {
    @Override
    protected void createResponse() {
        this.response = new ResponseData();
    }

    @Override
    public boolean handleElement(String localName) {
        return super.handleElement(localName);
    }
}
