package com.dradefen.cougard.chat;

import com.dradefen.cougard.AppRunner;
import com.dradefen.cougard.tool.MD5Util;

import cougard.stub.DiscoveryApi;
import cougard.stub.XmppServer;

import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;
import org.jxmpp.jid.impl.JidCreate;

/**
 * The other user's side of a chat: an account of the REST stand-in (with an avatar) and a plain
 * Smack client logged in to the XMPP stand-in, which sends messages the way the app does and keeps
 * what it receives.
 */
final class ChatPeer {

    final String uid;
    final BlockingQueue<Message> received = new LinkedBlockingQueue<>();
    private XMPPTCPConnection connection;

    ChatPeer(String nickname, int gender) throws Exception {
        JSONObject account = AppRunner.rest().api.createAccount(nickname.toLowerCase() + System.nanoTime() + "@example.com",
                AppRunner.PASSWORD, nickname, gender);
        uid = account.getJSONObject("user").getString("uid");
        DiscoveryApi.user(AppRunner.rest().api, uid).put("headimg", nickname.toLowerCase() + ".jpg");
    }

    ChatPeer online() throws Exception {
        connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHostAddress(InetAddress.getByName("127.0.0.1"))
                .setPort(AppRunner.xmpp().port())
                .setXmppDomain(XmppServer.DOMAIN)
                .setResource("peer")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setSendPresence(false)
                .build());
        connection.addAsyncStanzaListener(stanza -> received.add((Message) stanza), new StanzaTypeFilter(Message.class));
        connection.connect();
        connection.login(uid, MD5Util.getMD5_32(AppRunner.PASSWORD));
        return this;
    }

    /** Sends a free wink to the user, as the app's wink dialog does. */
    void freeWink(String to, String content) throws Exception {
        Message message = new Message(JidCreate.entityBareFrom(to + "@" + XmppServer.DOMAIN), Message.Type.normal);
        message.addExtension(StandardExtensionElement.builder("wink-message", "urn:xmpp:archive")
                .addElement("nickname", "").addElement("avatar", "").addElement("content", content).build());
        connection.sendStanza(message);
    }

    /**
     * The first message received that is a chat message (or has the named child), waiting while
     * the app runs; the app then runs a little more, as it does once the message is out.
     */
    Message await(AppRunner runner, String child) {
        Message[] found = new Message[1];
        runner.followUntil(Duration.ofSeconds(30), () -> {
            for (Message message : received) {
                if (child == null ? message.getType() == Message.Type.chat : hasChild(message, child)) {
                    received.remove(message);
                    found[0] = message;
                    return true;
                }
            }
            return false;
        });
        runner.follow(Duration.ofMillis(300));
        return found[0];
    }

    private static boolean hasChild(Message message, String child) {
        for (ExtensionElement extension : message.getExtensions()) {
            if (extension.getElementName().equals(child)) {
                return true;
            }
        }
        return false;
    }

    void offline() {
        connection.disconnect();
    }

    /** Sends a chat message of this type to the user, with ext-info values as key, value pairs. */
    void send(String to, String body, int type, String... ext) throws Exception {
        Message message = new Message(JidCreate.entityBareFrom(to + "@" + XmppServer.DOMAIN), Message.Type.chat);
        message.setBody(body);
        StandardExtensionElement.Builder extInfo = StandardExtensionElement.builder("ext-info", "urn:xmpp:property")
                .addElement("msg_type", String.valueOf(type));
        for (int i = 0; i + 1 < ext.length; i += 2) {
            extInfo.addElement(ext[i], ext[i + 1]);
        }
        message.addExtension(extInfo.build());
        connection.sendStanza(message);
    }
}
