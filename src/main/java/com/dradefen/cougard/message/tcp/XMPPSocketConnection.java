package com.dradefen.cougard.message.tcp;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * The app's XMPP connection: a Smack TCP connection built from an XMPPSocketConnectionConfiguration.
 */
public class XMPPSocketConnection extends XMPPTCPConnection {

    public XMPPSocketConnection(XMPPSocketConnectionConfiguration config) {
        super(config.getTcpConfiguration());
    }

    /**
     * True while the stream to the server is open, whether or not the user is logged in.
     */
    public boolean isSocketConnected() {
        return isConnected();
    }
}
