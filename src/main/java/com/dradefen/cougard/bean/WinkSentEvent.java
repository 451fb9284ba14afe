package com.dradefen.cougard.bean;

/**
 * EventBus payload posted after a wink was sent; {@code to} is the receiver's user id.
 */
public class WinkSentEvent {

    public String to;

    public WinkSentEvent(String to) {
        this.to = to;
    }
}
