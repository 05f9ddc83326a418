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
        // Only key_0 to key_2 are stored, under lowercase names. Key_3 and any other element are
        // dropped but still reported handled.
        if (!handled) {
            if (localName.equalsIgnoreCase("key_0")) {
                this.response.addValue("key_0", getBuffer().toString());
            } else if (localName.equalsIgnoreCase("key_1")) {
                this.response.addValue("key_1", getBuffer().toString());
            } else if (localName.equalsIgnoreCase("key_2")) {
                this.response.addValue("key_2", getBuffer().toString());
            }
            clearBuffer();
            handled = true;
        }
        return handled;
    }
}
