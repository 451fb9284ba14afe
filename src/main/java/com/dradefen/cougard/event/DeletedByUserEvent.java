/*
 * Event holding a single user id string given to its constructor.
 */
package com.dradefen.cougard.event;

public class DeletedByUserEvent {

    public String userId;

    public DeletedByUserEvent(String userId) {
        this.userId = userId;
    }
}
