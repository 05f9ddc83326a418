/*
 * Creates a MessageAck in createResponse and delegates each closing element to the inherited
 * handleElement unchanged, so its fields come only from there.
 */
package com.belrorix.voxox.parser;

import com.belrorix.voxox.api.response.MessageAck;

public class MessageAckParser extends ResponseParser<MessageAck> {
    @Override
    protected void createResponse() {
        this.response = new MessageAck();
    }

    @Override
    public boolean handleElement(String localName) {
        return super.handleElement(localName);
    }
}
