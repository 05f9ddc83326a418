/*
 * Reads an SMS send reply into an SmsSendResponse. Once the inherited handler declines an element,
 * the timestamp is converted through AlertUtils.parseTimestamp and the messageId is kept as raw
 * text.
 */
package com.belrorix.voxox.parser;

import com.belrorix.voxox.api.response.SmsSendResponse;
import com.belrorix.voxox.utils.AlertUtils;

public class TimestampParser extends ResponseParser<SmsSendResponse> {
    @Override
    protected void createResponse() {
        this.response = new SmsSendResponse();
    }

    @Override
    public boolean handleElement(String localName) {
        boolean handled = super.handleElement(localName);
        if (!handled) {
            if (localName.equalsIgnoreCase("timestamp")) {
                this.response.setTimestamp(AlertUtils.parseTimestamp(getBuffer().toString()));
                handled = true;
            } else if (localName.equalsIgnoreCase("messageId")) {
                this.response.setMessageId(getBuffer().toString());
                handled = true;
            }
            // Cleared after matched and unknown names alike; elements the inherited handler claims
            // return without reaching this.
            clearBuffer();
        }
        return handled;
    }
}
