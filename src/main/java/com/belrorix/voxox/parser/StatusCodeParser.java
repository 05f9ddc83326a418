/*
 * Reads a result block into a ResponseStatus. After the inherited handler declines an element,
 * success, userId, faultString and faultCode are matched ignoring case, and the buffer is cleared
 * on that path.
 */
package com.belrorix.voxox.parser;

import com.belrorix.voxox.api.response.ResponseStatus;

public class StatusCodeParser extends ResponseParser<ResponseStatus> {
    @Override
    protected void createResponse() {
        this.response = new ResponseStatus();
    }

    @Override
    public boolean handleElement(String localName) {
        boolean handled = super.handleElement(localName);
        if (!handled) {
            if (localName.equalsIgnoreCase("success")) {
                // True only when the trimmed text is exactly 1; true, 0 or empty text all give
                // false.
                this.response.setSuccess(getBuffer().toString().trim().equals("1"));
                handled = true;
            } else if (localName.equalsIgnoreCase("userId")) {
                this.response.setUserId(getBuffer().toString());
                handled = true;
            } else if (localName.equalsIgnoreCase("faultString")) {
                this.response.setFaultString(getBuffer().toString());
                handled = true;
            } else if (localName.equalsIgnoreCase("faultCode")) {
                String errorCode = getBuffer().toString();
                // The text is not trimmed, so Integer.valueOf throws NumberFormatException on
                // empty or non-numeric text, and on input such as 12 with a leading space.
                this.response.setFaultCode(Integer.valueOf(errorCode).intValue());
                handled = true;
            }
            clearBuffer();
        }
        return handled;
    }
}
