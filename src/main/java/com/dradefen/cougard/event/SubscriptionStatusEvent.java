/*
 * Holds one public int status, set by the constructor and never checked.
 */
package com.dradefen.cougard.event;

public class SubscriptionStatusEvent {

    public int status;

    public SubscriptionStatusEvent(int status) {
        this.status = status;
    }
}
