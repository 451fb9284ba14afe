/*
 * Event carrying one user id string, set at construction.
 */
package com.dradefen.cougard.event;

public class BlockedByUserEvent {

    public String userId;

    public BlockedByUserEvent(String userId) {
        this.userId = userId;
    }
}
