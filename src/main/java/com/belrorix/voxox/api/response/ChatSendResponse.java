package com.belrorix.voxox.api.response;

/**
 * Reply to a group message send.
 */
public class ChatSendResponse extends ApiResponse {
    private long timestamp;

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
