/*
 * Holds the message history as a list of Message2 entries, empty until the parser adds to it or
 * replaces it.
 */
package com.belrorix.voxox.api.response;

import com.belrorix.voxox.internal.datatypes.Message2;

import java.util.ArrayList;
import java.util.List;

public class MessagesHistoryResponse extends ApiResponse {
    private List<Message2> messages = new ArrayList<Message2>();

    public List<Message2> getMessages() {
        return this.messages;
    }

    /**
     * Replaces the list reference itself, so the caller's list becomes this reply's list.
     */
    public void setMessages(List<Message2> messages) {
        this.messages = messages;
    }
}
