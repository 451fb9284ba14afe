/*
 * Holds one public user id string, set by the constructor.
 */
package com.dradefen.cougard.event;

public class UserFlirtEvent {

    public String userId;

    public UserFlirtEvent(String userId) {
        this.userId = userId;
    }
}
