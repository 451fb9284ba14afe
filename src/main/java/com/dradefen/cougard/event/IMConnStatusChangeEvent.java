package com.dradefen.cougard.event;

import com.dradefen.cougard.message.XmppConnection;

/**
 * {@code reason} is 0 on first connect or authentication, 1 after an error close or a reconnect
 * attempt, and 2 on a stream conflict.
 */
public class IMConnStatusChangeEvent {

    public XmppConnection.Status status;
    public int reason;

    public IMConnStatusChangeEvent(XmppConnection.Status status, int reason) {
        this.status = status;
        this.reason = reason;
    }
}
