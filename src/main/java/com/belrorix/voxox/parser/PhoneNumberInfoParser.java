/*
 * Fills a PhoneNumberInfo only through the inherited handleElement. Any element it declines is
 * reported handled anyway, and its buffered text is discarded.
 */
package com.belrorix.voxox.parser;

import com.belrorix.voxox.api.response.PhoneNumberInfo;

public class PhoneNumberInfoParser extends ResponseParser<PhoneNumberInfo> {
    @Override
    protected void createResponse() {
        this.response = new PhoneNumberInfo();
    }

    @Override
    public boolean handleElement(String localName) {
        boolean handled = super.handleElement(localName);
        if (!handled) {
            handled = true;
            clearBuffer();
        }
        return handled;
    }
}
