/*
 * Parses the timestamp element's text with AlertUtils.parseTimestamp and stores it in a
 * ChatSendResponse, while the base class handles status and message.
 */
package com.belrorix.voxox.parser.groupchat;

import com.belrorix.voxox.api.response.ChatSendResponse;
import com.belrorix.voxox.parser.ResponseParser;
import com.belrorix.voxox.utils.AlertUtils;

/**
 * Reads the server time of a sent group message (sendMessage): &lt;timestamp&gt;.
 */
public class ChatSendParser extends ResponseParser<ChatSendResponse> {
    @Override
    protected void createResponse() {
        this.response = new ChatSendResponse();
    }

    @Override
    public boolean handleElement(String localName) {
        boolean handled = super.handleElement(localName);
        // The buffer is not cleared here; the next start tag clears it.
        if (!handled && localName.equalsIgnoreCase("timestamp")) {
            this.response.setTimestamp(AlertUtils.parseTimestamp(getBuffer().toString()));
            handled = true;
        }
        return handled;
    }
}
