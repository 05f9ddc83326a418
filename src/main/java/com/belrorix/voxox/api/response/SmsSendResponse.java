/*
 * Holds the reply to an SMS send: the envelope plus a message id and a timestamp.
 */
package com.belrorix.voxox.api.response;

public class SmsSendResponse extends ApiResponse {
    /**
     * Stays 0 until the parser sets it; messageId stays null.
     */
    private long timestamp;
    private String messageId;

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getMessageId() {
        return this.messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
