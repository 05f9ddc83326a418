/*
 * Pairs each username with the phone element that follows it and records the pair in a
 * ContactLookupData.
 */
package com.belrorix.voxox.parser;

import com.belrorix.voxox.api.response.ContactLookupData;

/**
 * Reads the getPhonesByUsers reply: one key_N entry per user with username, then phone.
 */
public class ContactLookupParser extends ResponseParser<ContactLookupData> {
    /**
     * Carries the latest username over to the next phone element, so each phone maps to whichever
     * username came before it.
     */
    private String username;

    @Override
    protected void createResponse() {
        this.response = new ContactLookupData();
    }

    @Override
    public boolean handleElement(String localName) {
        boolean handled = super.handleElement(localName);
        if (!handled) {
            if (localName.equalsIgnoreCase("username")) {
                this.username = getBuffer().toString().trim();
                handled = true;
            } else if (localName.equalsIgnoreCase("phone")) {
                this.response.addMapping(this.username, getBuffer().toString().trim());
                handled = true;
            }
            // Also drops the text of other unhandled elements, such as the key_N wrappers.
            clearBuffer();
        }
        return handled;
    }
}
