/*
 * Event carrying a ChatMessage together with the sender's user id and avatar, so receivers get all
 * three values from a single object.
 */
package com.dradefen.cougard.event;

import com.dradefen.cougard.bean.ChatMessage;

public class NewMessageEvent {

    public String fromUserId;
    public String fromUserAvatar;
    public ChatMessage message;

    public NewMessageEvent(String fromUserId, String fromUserAvatar, ChatMessage message) {
        this.fromUserId = fromUserId;
        this.fromUserAvatar = fromUserAvatar;
        this.message = message;
    }
}
