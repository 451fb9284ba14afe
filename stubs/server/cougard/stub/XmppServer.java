package cougard.stub;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.jivesoftware.smack.util.PacketParserUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for the app's XMPP chat server (im.chat.example:5222), which can't be had here: an XMPP
 * server on 127.0.0.1 that takes the connection that message/XmppConnection makes. The stream asks
 * for STARTTLS (with a certificate for im.chat.example made at start, which the runs trust through
 * javax.net.ssl.trustStore), then SASL PLAIN with a user id and the MD5 password of an account of
 * the REST stand-in, then binds the resource. It routes chat messages between connected users,
 * keeps them in ChatApi's records, adds the message id and the sender's name and avatar, and
 * confirms each to its sender with a receipt (messageid). It answers pings, the roster request and
 * the app's own IQs from what it keeps: the contact list, history and its clearing, ending and
 * unlocking a friendship, marking messages read. It sends the control messages (block, delete,
 * unlock, wink, super_like) that the REST stand-in asks for through RestApi.control.
 * {@link #start()} points the app at it with the system properties cougard.xmpp.host and
 * cougard.xmpp.port.
 */
public class XmppServer {

    public static final String DOMAIN = "im.chat.example";
    private static final String PASSWORD = "changeit";
    private static final String KEYS = "cougard.xmpp.keystore";
    private static final String STREAMS = "http://etherx.jabber.org/streams";
    private static final String PROPERTY = "urn:xmpp:property";

    private final RestApi api;
    private final ServerSocket server;
    private final SSLContext tls;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "xmpp-stand-in");
        thread.setDaemon(true);
        return thread;
    });

    public XmppServer(RestApi api) throws Exception {
        this.api = api;
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        tls = SSLContext.getInstance("TLS");
        tls.init(keys(), null, null);
    }

    /** Starts the server and points the app at it. */
    public XmppServer start() {
        synchronized (api) {
            api.control = (kind, from, to, text) -> threads.execute(() -> control(kind, from, to, text));
        }
        threads.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Session session = new Session(server.accept());
                    threads.execute(session::run);
                } catch (Exception e) {
                    // closed
                }
            }
        });
        use();
        return this;
    }

    /**
     * Points the app at this server (again, when another test sandbox's server took the settings
     * meanwhile).
     */
    public void use() {
        System.setProperty("cougard.xmpp.host", "127.0.0.1");
        System.setProperty("cougard.xmpp.port", String.valueOf(server.getLocalPort()));
        trust();
    }

    /** The default trust store is ours (before any TLS use: the TLS provider keeps the first it reads). */
    private static void trust() {
        System.setProperty("javax.net.ssl.trustStore", new File(new File(System.getProperty(KEYS)).getParentFile(), "trust.p12").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public int port() {
        return server.getLocalPort();
    }

    /**
     * A key and a self-signed certificate for the domain, made once for the JVM by the JDK's
     * keytool (the system property cougard.xmpp.keystore names it), and a trust store beside it
     * holding the certificate.
     */
    private static javax.net.ssl.KeyManager[] keys() throws Exception {
        if (System.getProperty(KEYS) == null) {
            File dir = Files.createTempDirectory("xmpp-stand-in").toFile();
            File keyFile = new File(dir, "server.p12");
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
                    "-alias", "xmpp", "-keyalg", "EC", "-validity", "3650", "-dname", "CN=" + DOMAIN, "-ext", "SAN=dns:" + DOMAIN,
                    "-keystore", keyFile.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry(DOMAIN, load(keyFile).getCertificate("xmpp"));
            File trustFile = new File(dir, "trust.p12");
            try (OutputStream out = new FileOutputStream(trustFile)) {
                trust.store(out, PASSWORD.toCharArray());
            }
            for (File file : new File[] {dir, keyFile, trustFile}) {
                file.deleteOnExit();
            }
            System.setProperty(KEYS, keyFile.getPath());
        }
        trust();
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(load(new File(System.getProperty(KEYS))), PASSWORD.toCharArray());
        return factory.getKeyManagers();
    }

    private static KeyStore load(File file) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        return keyStore;
    }

    // ------------------------------------------------------------------ delivery

    private static String jid(String uid) {
        return uid + "@" + DOMAIN;
    }

    /** The user id in a JID (its localpart), or null. */
    private static String local(String jid) {
        return jid == null || jid.indexOf('@') < 0 ? null : jid.substring(0, jid.indexOf('@'));
    }

    /** Sends a stanza to every bound session of the user; nothing when they are offline. */
    private void deliver(String uid, String stanza) {
        for (Session session : sessions) {
            if (uid.equals(session.uid) && session.resource != null) {
                session.send(stanza);
            }
        }
    }

    private void control(String kind, String from, String to, String text) {
        String content;
        synchronized (api) {
            JSONObject sender = api.users.get(from);
            if (sender == null || !api.users.containsKey(to)) {
                return;
            }
            if ("super_like".equals(kind)) {
                content = "<super_like><from>" + esc(sender.optString("nickname")) + "</from><headimg>"
                        + esc(sender.optString("headimg")) + "</headimg></super_like>";
            } else if ("wink".equals(kind)) {
                content = "<wink-message xmlns='urn:xmpp:archive'><nickname>" + esc(sender.optString("nickname")) + "</nickname><avatar>"
                        + esc(sender.optString("headimg")) + "</avatar><content>" + esc(text) + "</content></wink-message>";
                if (api.chat.friend(to, from) == null) {
                    api.chat.befriend(to, from, ChatApi.WINK);
                }
            } else {
                content = "<" + kind + " xmlns='" + PROPERTY + "'/>";
            }
        }
        deliver(to, "<message type='normal' from='" + jid(from) + "' to='" + jid(to) + "' id='" + UUID.randomUUID() + "'>" + content + "</message>");
    }

    /** Ends the user's connections at once, as a network loss would. */
    public void drop(String uid) {
        for (Session session : sessions) {
            if (uid.equals(session.uid)) {
                session.close();
            }
        }
    }

    // ------------------------------------------------------------------ one connection

    private class Session {
        private volatile Socket socket;
        private XmlPullParser parser;
        private Writer out;
        private final String streamId = UUID.randomUUID().toString();
        private volatile String uid;
        private volatile String resource;

        Session(Socket socket) throws Exception {
            this.socket = socket;
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        void run() {
            sessions.add(this);
            try {
                open(socket.getInputStream(), "<starttls xmlns='urn:ietf:params:xml:ns:xmpp-tls'><required/></starttls>");
                Node starttls = next();
                if (starttls == null || !"starttls".equals(starttls.name)) {
                    return;
                }
                send("<proceed xmlns='urn:ietf:params:xml:ns:xmpp-tls'/>");
                SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(socket, socket.getInetAddress().getHostAddress(), socket.getPort(), true);
                secure.setUseClientMode(false);
                secure.startHandshake();
                socket = secure;
                out = new OutputStreamWriter(secure.getOutputStream(), StandardCharsets.UTF_8);
                open(secure.getInputStream(), "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>");
                Node auth = next();
                while (auth != null && "auth".equals(auth.name) && !login(auth)) {
                    send("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
                    auth = next();
                }
                if (auth == null || uid == null) {
                    return;
                }
                send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
                open(secure.getInputStream(), "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>");
                for (Node stanza = next(); stanza != null; stanza = next()) {
                    if ("iq".equals(stanza.name)) {
                        iq(stanza);
                    } else if ("message".equals(stanza.name) && resource != null) {
                        message(stanza);
                    }
                }
            } catch (Exception e) {
                // the connection ended
            } finally {
                send("</stream:stream>");
                close();
            }
        }

        void close() {
            sessions.remove(this);
            try {
                socket.close();
            } catch (Exception e) {
                // already closed
            }
        }

        /** Reads the client's stream header and answers with ours and the features. */
        private void open(InputStream in, String features) throws Exception {
            parser = PacketParserUtils.newXmppParser(new InputStreamReader(in, StandardCharsets.UTF_8));
            while (parser.next() != XmlPullParser.START_TAG) {
                // the XML declaration, if any
            }
            if (!"stream".equals(parser.getName()) || !STREAMS.equals(parser.getNamespace())) {
                throw new EOFException();
            }
            send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client' xmlns:stream='" + STREAMS + "' from='" + DOMAIN
                    + "' id='" + streamId + "' version='1.0' xml:lang='en'><stream:features>" + features + "</stream:features>");
        }

        /** The next top-level element of the stream, or null at its end. */
        private Node next() throws Exception {
            while (true) {
                int event = parser.next();
                if (event == XmlPullParser.START_TAG) {
                    return Node.read(parser);
                }
                if (event == XmlPullParser.END_TAG || event == XmlPullParser.END_DOCUMENT) {
                    return null;
                }
            }
        }

        void send(String xml) {
            try {
                synchronized (this) {
                    out.write(xml);
                    out.flush();
                }
            } catch (Exception e) {
                close();
            }
        }

        /** SASL PLAIN: authzid NUL user NUL password, the user being an account id of the REST stand-in. */
        private boolean login(Node auth) {
            if (!"PLAIN".equals(auth.attr("mechanism"))) {
                return false;
            }
            String[] parts = new String(Base64.getDecoder().decode(auth.text.toString().trim()), StandardCharsets.UTF_8).split("\u0000", -1);
            if (parts.length != 3) {
                return false;
            }
            synchronized (api) {
                String password = api.passwords.get(parts[1]);
                if (password == null || !password.equalsIgnoreCase(parts[2])) {
                    return false;
                }
            }
            uid = parts[1];
            return true;
        }

        // -------------------------------------------------------------- IQs

        private void iq(Node iq) {
            String type = iq.attr("type");
            if (!"get".equals(type) && !"set".equals(type)) {
                return;
            }
            Node query = iq.children.isEmpty() ? null : iq.children.get(0);
            String answer = null;
            if (query != null && query.name.equals("bind") && resource == null) {
                answer = bind(query);
            } else if (query != null && resource != null) {
                synchronized (api) {
                    switch (query.ns + " " + query.name) {
                        case "urn:xmpp:ping ping":
                            answer = "";
                            break;
                        case "jabber:iq:roster query":
                            answer = "<query xmlns='jabber:iq:roster'/>";
                            break;
                        case "urn:xmpp:friendship contact":
                            answer = query.attr("timepoint") != null ? lastMessages(query) : contacts(query);
                            break;
                        case "urn:xmpp:archive history":
                            answer = history(query);
                            break;
                        case "urn:xmpp:friendship friend":
                            answer = friendship(query);
                            break;
                        case "urn:xmpp:archive unread":
                            api.chat.markRead(uid, query.attr("sender"), query.attr("messageid"));
                            answer = "";
                            break;
                        default:
                            break;
                    }
                }
            }
            String to = resource != null ? " to='" + jid(uid) + "/" + esc(resource) + "'" : "";
            if (answer == null) {
                send("<iq type='error' id='" + esc(iq.attr("id")) + "' from='" + DOMAIN + "'" + to + "><error type='cancel'>"
                        + "<service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
            } else {
                send("<iq type='result' id='" + esc(iq.attr("id")) + "' from='" + DOMAIN + "'" + to + ">" + answer + "</iq>");
            }
        }

        /** Binds the asked resource; a session of the same user and resource ends with a conflict. */
        private String bind(Node bind) {
            Node asked = bind.child("resource");
            String name = asked != null && asked.text.length() > 0 ? asked.text.toString() : UUID.randomUUID().toString();
            for (Session other : sessions) {
                if (other != this && uid.equals(other.uid) && name.equals(other.resource)) {
                    other.send("<stream:error><conflict xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
                    other.close();
                }
            }
            resource = name;
            return "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + jid(uid) + "/" + esc(name) + "</jid></bind>";
        }

        /** A page ("page", "num") of my friends, each with the unread count and the last message. */
        private String contacts(Node query) {
            List<String> contacts = api.chat.contacts(uid);
            int num = Math.max(1, parseInt(query.attr("num"), 30));
            int page = Math.max(1, parseInt(query.attr("page"), 1));
            StringBuilder xml = new StringBuilder("<contact xmlns='urn:xmpp:friendship'>");
            for (int i = (page - 1) * num; i < Math.min(contacts.size(), page * num); i++) {
                String other = contacts.get(i);
                JSONObject user = api.users.get(other);
                JSONObject friend = api.chat.friend(uid, other);
                List<JSONObject> talk = api.chat.between(uid, other);
                xml.append("<friend><userid>").append(other).append("</userid><nickname>").append(esc(user.optString("nickname")))
                        .append("</nickname><headimg>").append(esc(user.optString("headimg"))).append("</headimg><gender>")
                        .append(user.optInt("gender")).append("</gender><vip_status>").append(user.optInt("vip_status"))
                        .append("</vip_status><active>").append(friend.optInt("active")).append("</active><match_time>")
                        .append(esc(friend.optString("match_time"))).append("</match_time><unread>").append(api.chat.unread(uid, other))
                        .append("</unread>");
                if (!talk.isEmpty()) {
                    xml.append("<lastmsg>").append(messageFields(talk.get(talk.size() - 1))).append("</lastmsg>");
                }
                xml.append("</friend>");
            }
            return xml.append("</contact>").toString();
        }

        /** My messages after the message id "timepoint", at most "num", oldest first. */
        private String lastMessages(Node query) {
            List<JSONObject> messages = api.chat.since(uid, parseInt(query.attr("timepoint"), 0));
            StringBuilder xml = new StringBuilder("<lastmsg xmlns='urn:xmpp:friendship'>");
            for (int i = 0; i < Math.min(messages.size(), Math.max(1, parseInt(query.attr("num"), 30))); i++) {
                xml.append("<x>").append(messageFields(messages.get(i))).append("</x>");
            }
            return xml.append("</lastmsg>").toString();
        }

        /** The last "count" messages with "with", oldest first; with clear="1", forgets them for me. */
        private String history(Node query) {
            String with = query.attr("with");
            if ("1".equals(query.attr("clear"))) {
                api.chat.clear(uid, with);
                return "";
            }
            List<JSONObject> talk = api.chat.between(uid, with);
            StringBuilder xml = new StringBuilder("<history xmlns='urn:xmpp:archive' with='" + esc(with) + "'>");
            for (int i = Math.max(0, talk.size() - parseInt(query.attr("count"), 100)); i < talk.size(); i++) {
                xml.append("<x>").append(messageFields(talk.get(i))).append("</x>");
            }
            return xml.append("</history>").toString();
        }

        /** action delete ends the friendship both ways, unlock makes it active both ways; the other user is told. */
        private String friendship(Node query) {
            Node user2 = query.child("user2");
            String other = user2 != null ? user2.text.toString() : "";
            String action = query.attr("action");
            if ("delete".equals(action)) {
                api.chat.unfriend(uid, other);
            } else if ("unlock".equals(action)) {
                api.chat.befriend(uid, other, ChatApi.ACTIVE);
                api.chat.befriend(other, uid, ChatApi.ACTIVE);
            } else {
                return null;
            }
            api.control.send(action, uid, other, null);
            return "";
        }

        // -------------------------------------------------------------- messages

        private void message(Node message) {
            String to = local(message.attr("to"));
            if (to == null) {
                return;
            }
            Node wink = message.child("wink-message");
            if ("chat".equals(message.attr("type"))) {
                chat(message, to);
            } else if (wink != null) {
                api.control.send("wink", uid, to, wink.child("content") != null ? wink.child("content").text.toString() : "");
            }
        }

        /**
         * Keeps a chat message and passes it on with its id and the sender's name and avatar; the
         * receiver gets the sender as a friend (a wink, or locked when the sender doesn't unlock).
         * Messages between users where one blocked the other go nowhere and get no receipt.
         */
        private void chat(Node message, String to) {
            Node body = message.child("body");
            Node extInfo = message.child("ext-info");
            JSONObject ext = new JSONObject();
            String record;
            String nickname, headimg;
            synchronized (api) {
                if (!api.users.containsKey(to) || api.chat.blocked(uid, to)) {
                    return;
                }
                try {
                    if (extInfo != null) {
                        for (Node value : extInfo.children) {
                            ext.put(value.name, value.text.toString());
                        }
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                boolean wink = "4".equals(ext.optString("msg_type"));
                boolean unlock = !"0".equals(ext.optString("unlock"));
                JSONObject receiverFriend = api.chat.friend(to, uid);
                if (receiverFriend == null) {
                    api.chat.befriend(to, uid, wink ? ChatApi.WINK : unlock ? ChatApi.ACTIVE : ChatApi.TEMP);
                } else if (unlock && !wink) {
                    api.chat.befriend(to, uid, ChatApi.ACTIVE);
                }
                if (api.chat.friend(uid, to) == null) {
                    api.chat.befriend(uid, to, wink ? ChatApi.WINK : ChatApi.ACTIVE);
                }
                record = api.chat.store(uid, to, body != null ? body.text.toString() : "", ext).optString("messageid");
                nickname = api.users.get(uid).optString("nickname");
                headimg = api.users.get(uid).optString("headimg");
            }
            String id = esc(message.attr("id"));
            StringBuilder forward = new StringBuilder("<message type='chat' id='" + id + "' from='" + jid(uid) + "/" + esc(resource)
                    + "' to='" + jid(to) + "'>");
            for (Node child : message.children) {
                child.write(forward, "jabber:client");
            }
            forward.append("<messageid xmlns='" + PROPERTY + "'>").append(record).append("</messageid><sender_nick xmlns='" + PROPERTY + "'>")
                    .append(esc(nickname)).append("</sender_nick><sender_headimg xmlns='" + PROPERTY + "'>").append(esc(headimg))
                    .append("</sender_headimg></message>");
            deliver(to, forward.toString());
            send("<message type='normal' id='" + id + "' from='" + jid(to) + "' to='" + jid(uid) + "/" + esc(resource) + "'><messageid xmlns='"
                    + PROPERTY + "'>" + record + "</messageid></message>");
        }
    }

    /** The children of a kept message as the app's providers read them. */
    private static String messageFields(JSONObject message) {
        StringBuilder xml = new StringBuilder();
        xml.append("<messageid>").append(message.optString("messageid")).append("</messageid><sender>").append(message.optString("sender"))
                .append("</sender><receiver>").append(message.optString("receiver")).append("</receiver><body>")
                .append(esc(message.optString("body"))).append("</body><time>").append(message.optString("time")).append("</time><ext-info>");
        JSONObject ext = message.optJSONObject("ext");
        for (Iterator<String> keys = ext.keys(); keys.hasNext(); ) {
            String key = keys.next();
            xml.append('<').append(key).append('>').append(esc(ext.optString(key))).append("</").append(key).append('>');
        }
        return xml.append("</ext-info>").toString();
    }

    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static String esc(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }

    /** An element read from the stream, with its attributes (those without a namespace), children and text. */
    static final class Node {
        final String name;
        final String ns;
        final Map<String, String> attrs = new LinkedHashMap<>();
        final List<Node> children = new ArrayList<>();
        final StringBuilder text = new StringBuilder();

        private Node(String name, String ns) {
            this.name = name;
            this.ns = ns;
        }

        /** Reads the element the parser is at, up to its end tag. */
        static Node read(XmlPullParser parser) throws Exception {
            Node node = new Node(parser.getName(), parser.getNamespace());
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                String namespace = parser.getAttributeNamespace(i);
                if (namespace == null || namespace.isEmpty()) {
                    node.attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                }
            }
            int depth = parser.getDepth();
            while (true) {
                int event = parser.next();
                if (event == XmlPullParser.START_TAG) {
                    node.children.add(read(parser));
                } else if (event == XmlPullParser.TEXT) {
                    node.text.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                    return node;
                } else if (event == XmlPullParser.END_DOCUMENT) {
                    throw new EOFException();
                }
            }
        }

        String attr(String name) {
            return attrs.get(name);
        }

        Node child(String name) {
            for (Node child : children) {
                if (child.name.equals(name)) {
                    return child;
                }
            }
            return null;
        }

        void write(StringBuilder out, String parentNs) {
            out.append('<').append(name);
            if (!ns.equals(parentNs)) {
                out.append(" xmlns='").append(esc(ns)).append('\'');
            }
            for (Map.Entry<String, String> attr : attrs.entrySet()) {
                out.append(' ').append(attr.getKey()).append("='").append(esc(attr.getValue())).append('\'');
            }
            out.append('>').append(esc(text.toString()));
            for (Node child : children) {
                child.write(out, ns);
            }
            out.append("</").append(name).append('>');
        }
    }
}
