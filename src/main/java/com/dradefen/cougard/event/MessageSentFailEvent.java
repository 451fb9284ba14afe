/*
 * Event carrying a ChatMessage together with the id of the chat user it was addressed to.
 */
package com.dradefen.cougard.event;

import com.dradefen.cougard.bean.ChatMessage;

public class MessageSentFailEvent {

    public String chatUserId;
    public ChatMessage message;

    public MessageSentFailEvent(String chatUserId, ChatMessage message) {
        this.chatUserId = chatUserId;
        this.message = message;
    }
}
