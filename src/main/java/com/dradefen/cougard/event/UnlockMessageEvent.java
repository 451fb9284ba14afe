/*
 * Holds one public friend id string, set by the constructor.
 */
package com.dradefen.cougard.event;

public class UnlockMessageEvent {

    public String friendId;

    public UnlockMessageEvent(String friendId) {
        this.friendId = friendId;
    }
}
