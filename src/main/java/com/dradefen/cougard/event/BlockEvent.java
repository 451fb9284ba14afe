/*
 * Event carrying a single user id in its userId field.
 */
package com.dradefen.cougard.event;

public class BlockEvent {

    public String userId;

    public BlockEvent(String userId) {
        this.userId = userId;
    }
}
