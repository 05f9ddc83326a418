package com.belrorix.voxox.parser;

import com.belrorix.voxox.api.response.CreditsResult;

public class KeyValueParser extends ResponseParser<CreditsResult> {
    @Override
    protected void createResponse() {
        this.response = new CreditsResult();
    }

    @Override
    public boolean handleElement(String localName) {
        boolean handled = super.handleElement(localName);
        // Every key_N is stored under its lowercase name. Any other element is dropped but still
        // reported handled.
        if (!handled) {
            if (localName.toLowerCase().startsWith("key_")) {
                this.response.addValue(localName.toLowerCase(), getBuffer().toString());
            }
            clearBuffer();
            handled = true;
        }
        return handled;
    }
}
