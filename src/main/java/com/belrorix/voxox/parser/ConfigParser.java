/*
 * Works like the other thin parsers: each createResponse call makes a new GenericResponse, and
 * element handling is left wholly to the inherited handleElement.
 */
package com.belrorix.voxox.parser;

import com.belrorix.voxox.api.response.GenericResponse;

public class ConfigParser extends ResponseParser<GenericResponse> {
    @Override
    protected void createResponse() {
        this.response = new GenericResponse();
    }

    @Override
    public boolean handleElement(String localName) {
        return super.handleElement(localName);
    }
}
