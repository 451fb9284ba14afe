/*
 * Event carrying a user id together with the nickname and avatar strings that go with it.
 */
package com.dradefen.cougard.event;

public class DoSuperLikeEvent {

    public String userId;
    public String nick;
    public String avatar;

    public DoSuperLikeEvent(String userId, String nick, String avatar) {
        this.userId = userId;
        this.nick = nick;
        this.avatar = avatar;
    }
}
