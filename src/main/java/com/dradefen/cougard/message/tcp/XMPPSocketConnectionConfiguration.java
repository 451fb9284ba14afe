/*
 * Collects the settings for the app's XMPP connection through a chained builder and hands the
 * resulting Smack TCP configuration to XMPPSocketConnection. Each Builder setter forwards its
 * value to a Smack XMPPTCPConnectionConfiguration.Builder created along with the Builder, then
 * returns the same Builder so calls chain. build() produces the Smack configuration and wraps it
 * in an instance of this class.
 */
package com.dradefen.cougard.message.tcp;

import java.net.InetAddress;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * Configuration of the app's XMPP connection. It wraps Smack's TCP configuration, which is what
 * XMPPSocketConnection is built on.
 */
public final class XMPPSocketConnectionConfiguration {

    /**
     * Holds the finished Smack configuration; it is set once at construction and never replaced.
     */
    private final XMPPTCPConnectionConfiguration tcpConfiguration;

    private XMPPSocketConnectionConfiguration(XMPPTCPConnectionConfiguration tcpConfiguration) {
        this.tcpConfiguration = tcpConfiguration;
    }

    /**
     * Package-private, so only classes in this package, such as XMPPSocketConnection, can read the
     * Smack configuration.
     */
    XMPPTCPConnectionConfiguration getTcpConfiguration() {
        return tcpConfiguration;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        /**
         * Each Builder owns one Smack builder, and every setter below writes into it.
         */
        private final XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();

        private Builder() {
        }

        public Builder setHostAddress(InetAddress address) {
            builder.setHostAddress(address);
            return this;
        }

        public Builder setPort(int port) {
            builder.setPort(port);
            return this;
        }

        /**
         * Throws XmppStringprepException when jxmpp cannot prepare the string as an XMPP domain.
         */
        public Builder setXmppDomain(String domain) throws XmppStringprepException {
            builder.setXmppDomain(domain);
            return this;
        }

        public Builder setResource(CharSequence resource) throws XmppStringprepException {
            builder.setResource(resource);
            return this;
        }

        public Builder setSecurityMode(ConnectionConfiguration.SecurityMode securityMode) {
            builder.setSecurityMode(securityMode);
            return this;
        }

        public Builder setCompressionEnabled(boolean compressionEnabled) {
            builder.setCompressionEnabled(compressionEnabled);
            return this;
        }

        public Builder setSendPresence(boolean sendPresence) {
            builder.setSendPresence(sendPresence);
            return this;
        }

        public Builder setDebuggerEnabled(boolean debuggerEnabled) {
            builder.setDebuggerEnabled(debuggerEnabled);
            return this;
        }

        /**
         * The only way to get an instance, since the constructor is private.
         */
        public XMPPSocketConnectionConfiguration build() {
            return new XMPPSocketConnectionConfiguration(builder.build());
        }
    }
}
