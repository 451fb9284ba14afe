/*
 * Event carrying the ChatMessage to be sent again, in its message field.
 */
package com.dradefen.cougard.event;

import com.dradefen.cougard.bean.ChatMessage;

public class MessageResendEvent {

    public ChatMessage message;

    public MessageResendEvent(ChatMessage message) {
        this.message = message;
    }
}
