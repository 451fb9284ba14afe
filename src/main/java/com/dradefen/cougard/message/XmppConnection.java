/*
 * Holds the app's single XMPP connection and its lifecycle. getConnection lazily builds a client
 * connection that requires TLS, and openConnection connects it. login authenticates with the
 * profile id and an MD5 digest of the stored password, and closeConnection disconnects. Stanzas
 * that cannot go out yet are queued by postStanza and sent oldest first by sendDelayStanzas once
 * the connection is authenticated.
 */
package com.dradefen.cougard.message;

import android.util.Log;

import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.message.tcp.XMPPSocketConnection;
import com.dradefen.cougard.message.tcp.XMPPSocketConnectionConfiguration;
import com.dradefen.cougard.tool.MD5Util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jxmpp.stringprep.XmppStringprepException;

public class XmppConnection {
    private static final String TAG = "XmppConnection";
    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static XmppConnection instance = new XmppConnection();

    static final String XMPP_DOMAIN = "im.chat.example";
    /**
     * The host and port can be overridden through the cougard.xmpp.host and cougard.xmpp.port
     * system properties; otherwise the defaults shown are used.
     */
    private static final String SERVER_HOST = System.getProperty("cougard.xmpp.host", "im.chat.example");
    private static final String SERVER_NAME = "chatserver";
    private static final int SERVER_PORT = Integer.getInteger("cougard.xmpp.port", 5222);

    private XMPPSocketConnection connection = null;
    public Status status = Status.DISCONNECTED;

    public static XmppConnection getInstance() {
        return instance;
    }

    /**
     * FIFO of stanzas waiting for an authenticated connection, filled by postStanza and drained by
     * sendDelayStanzas.
     */
    private Deque<Stanza> delayStanzaList = new ConcurrentLinkedDeque<>();

    /**
     * If creation fails the error is logged and null is returned, so callers must null-check the
     * result.
     */
    public XMPPSocketConnection getConnection() {
        if (connection == null) {
            try {
                createConnection();
            } catch (Exception e) {
                Log.e(TAG, "Create xmpp connection failed.", e);
            }
        }

        return connection;
    }

    /**
     * Resolves SERVER_HOST right away, so a DNS failure surfaces here as UnknownHostException.
     * Initial presence is not sent on login (sendOnlinePresence sends it), and replies wait up to
     * 60000 ms.
     */
    void createConnection() throws UnknownHostException, XmppStringprepException {
        // Raw stanza debugging stays off: it would log the login credentials
        SmackConfiguration.DEBUG = false;
        XMPPSocketConnectionConfiguration.Builder builder = XMPPSocketConnectionConfiguration.builder()
                .setHostAddress(InetAddress.getByName(SERVER_HOST))
                .setPort(SERVER_PORT)
                .setXmppDomain(XMPP_DOMAIN)
                .setResource("android")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setCompressionEnabled(false)
                .setSendPresence(false)
                .setCompressionEnabled(false)
                .setDebuggerEnabled(false);

        XMPPSocketConnectionConfiguration config = builder.build();

        connection = new XMPPSocketConnection(config);
        connection.setPacketReplyTimeout(60000);
    }

    /**
     * On failure the connection is reset to null, so the next getConnection builds a fresh one.
     */
    boolean openConnection() {
        try {
            getConnection().connect();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Open connection failed: " + e.getMessage());
            connection = null;
            return false;
        }
    }

    /**
     * Logs in only when both a profile and an auth token exist; the password is sent as
     * MD5Util.getMD5_32 of the stored password, and any exception is only logged.
     */
    void login() {
        try {
            if (connection == null) {
                openConnection();
            }
            if (UserInfoHolder.getInstance().getProfile() != null && CougarDApp.getAuthenManager().getAuthToken() != null) {
                String password = CougarDApp.getAuthenManager().getAuthToken().getPwd();
                String username = UserInfoHolder.getInstance().getProfile().getId();
                connection.login(username, MD5Util.getMD5_32(password));
            }
        } catch (Exception e) {
            Log.e(TAG, "Xmpp Login failed", e);
        }
    }

    /**
     * Status becomes DISCONNECTED before disconnecting, and exceptions are swallowed; the
     * connection object is kept, so a later getConnection returns the same instance.
     */
    void closeConnection() {
        try {
            status = Status.DISCONNECTED;
            if (connection != null) {
                connection.disconnect();
            }
            Log.i(TAG, "XMPP Connection is closed!");
        } catch (Exception e) {

        }
    }

    void sendOnlinePresence() {
        if (connection != null) {
            try {
                Log.i(TAG, "Sending online presence.");
                connection.sendStanza(new Presence(Presence.Type.available));
            } catch (Exception e) {
                Log.e(TAG, "Send online presence failed.", e);
            }
        }
    }

    public synchronized void postStanza(Stanza stanza) {
        delayStanzaList.offer(stanza);
    }

    /**
     * Nothing is sent unless the connection is authenticated. A stanza whose send throws is logged
     * and not requeued, and stanzas queued during the loop go out in the same pass.
     */
    public void sendDelayStanzas() {
        if (connection != null && connection.isAuthenticated()) {
            Stanza stanza = delayStanzaList.poll();
            while (stanza != null) {
                try {
                    connection.sendStanza(stanza);
                } catch (Exception e) {
                    Log.e(TAG, "Send delay stanza failed", e);
                }
                stanza = delayStanzaList.poll();
            }
        }
    }

    public enum Status {
        DISCONNECTED,
        CONNECTED,
        AUTHENTICATED
    }
}
