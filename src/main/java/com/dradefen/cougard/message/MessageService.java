/*
 * Sets up and drives the chat connection. It builds a ChatConnectionListener and two stanza
 * listeners, and runs connection work on its own HandlerThread so that network calls do not block
 * the caller. start subscribes to EventBus, creates the connection if needed and, when the socket
 * is not connected, attaches listeners and IQ/extension providers, opens the connection and
 * requests contacts if conversations are not loaded yet. stop unsubscribes and then closes on the
 * worker thread. After authentication, ChatConnectionListener calls initListeners to re-attach
 * everything. The EventBus handlers keep AppChatManager's in-memory conversations in step with
 * new, resent and failed messages.
 */
package com.dradefen.cougard.message;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.bean.ChatMessage;
import com.dradefen.cougard.bean.Conversation;
import com.dradefen.cougard.event.ContactChangeEvent;
import com.dradefen.cougard.event.LoadAllConversationEvent;
import com.dradefen.cougard.event.MessageResendEvent;
import com.dradefen.cougard.event.MessageSentFailEvent;
import com.dradefen.cougard.event.NewMessageEvent;
import com.dradefen.cougard.message.handler.IQStanzaListener;
import com.dradefen.cougard.message.handler.MessageStanzaListener;
import com.dradefen.cougard.message.provider.ContactIQProvider;
import com.dradefen.cougard.message.provider.HistoryMessageIQProvider;
import com.dradefen.cougard.message.provider.LastMessageIQProvider;
import com.dradefen.cougard.message.provider.PlainTextElementProvider;
import com.dradefen.cougard.message.tcp.XMPPSocketConnection;
import com.dradefen.cougard.tool.CommonUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.ProviderManager;

public class MessageService {

    public static final String XMLNS_FRIENDSHIP = "urn:xmpp:friendship";

    public static final String TAG_CONTACT = "contact";
    public static final String TAG_USERID = "userid";
    public static final String TAG_UNREAD = "unread";
    public static final String TAG_LAST_MSG = "lastmsg";
    public static final String TAG_MSG_TYPE = "msg_type";
    public static final String TAG_WIDTH = "width";
    public static final String TAG_HEIGHT = "height";
    public static final String TAG_HISTORY = "history";

    public static final int NUM_CONTACT_PER_PAGE = 30;

    public static final String TAG_LAT = "latitude";
    public static final String TAG_LONG = "longitude";

    public static final String XMLNS_ARCHIVE = "urn:xmpp:archive";
    public static final String XMLNS_PROPERTY = "urn:xmpp:property";
    public static final String TAG_MESSAGE_ID = "messageid";
    public static final String TAG_ADDRESS = "address";
    public static final String TAG_X = "x";
    public static final String TAG_FRIEND = "friend";
    public static final String TAG_EXT_INFO = "ext-info";
    public static final String TAG_VOICE_LENGTH = "voice_length";

    private static final String TAG = "MessageService";

    private ChatConnectionListener connectionListener;
    private StanzaListener messageStanzaListener;
    private StanzaListener iqStanzaListener;
    /**
     * Routes Message stanzas to messageStanzaListener and IQ stanzas to iqStanzaListener.
     */
    private StanzaTypeFilter messageFilter = new StanzaTypeFilter(Message.class);
    private StanzaTypeFilter iqFilter = new StanzaTypeFilter(IQ.class);

    private HandlerThread handlerThread;
    private Handler mHandler;

    /**
     * Starts at 1. Reads and writes go through the synchronized accessors below, so different
     * threads see one consistent value.
     */
    private int lastContactLoaded = 1;

    public MessageService(){
        initService();
        //init send status manager
        MessageSendStatusManager.getInstance();
    }


    public void initService() {
        // Passes this service so the listener can call initListeners once the connection
        // authenticates.
        connectionListener = new ChatConnectionListener(this);
        messageStanzaListener = new MessageStanzaListener();
        iqStanzaListener = new IQStanzaListener();
        initWorkerThread();
    }


    private void initWorkerThread() {
        handlerThread = new HandlerThread("MessageServiceBackend");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
    }


    public void start() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A thread that has quit cannot be started again, so a new HandlerThread and Handler
        // replace it.
        if (!handlerThread.isAlive()) {
            initWorkerThread();
        }
        Log.i(TAG, "Current connection status " + XmppConnection.getInstance().status);

        // Runs on the worker thread. If createConnection throws, the task returns without
        // attaching anything or opening a connection.
        mHandler.post(() -> {
            if (XmppConnection.getInstance().getConnection() == null) {
                try {
                    XmppConnection.getInstance().createConnection();
                } catch (Exception e) {
                    Log.e(TAG, "Create connection failed", e);
                    return;
                }
            }

            if (XmppConnection.getInstance().getConnection() != null
                    && !isConnected()) {
                Log.i(TAG, "Initializing IM connection...");
                // Removing before adding leaves a single registration of this listener, even when
                // start is called repeatedly.
                XmppConnection.getInstance().getConnection().removeConnectionListener(connectionListener);
                XmppConnection.getInstance().getConnection().addConnectionListener(connectionListener);
                unregisterStanzaListeners();
                registerStanzaListeners();
                registerProviders();
                XmppConnection.getInstance().openConnection();
                doInitTask();
            }
        });
    }

    public void stop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The EventBus subscription ends at once, but closing happens on the worker thread after
        // any tasks already queued there.
        mHandler.post(() -> {
            unregisterStanzaListeners();
            XmppConnection.getInstance().closeConnection();
        });
    }

    /**
     * Called from ChatConnectionListener.authenticated. It uses the same unregister-then-register
     * order as start, so a reconnect does not attach the stanza listeners twice.
     */
    public void initListeners(){
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        unregisterStanzaListeners();
        registerStanzaListeners();
        registerProviders();
    }

    public boolean isConnected() {
        XMPPSocketConnection conn = XmppConnection.getInstance().getConnection();
        // Looks only at the socket; an open socket that has not authenticated yet still counts as
        // connected.
        return (conn != null) && conn.isSocketConnected();
    }

    private void registerStanzaListeners() {
        if (XmppConnection.getInstance().getConnection() != null) {
            Log.i(TAG, "Register IM listeners");
            XmppConnection.getInstance().getConnection().addAsyncStanzaListener(messageStanzaListener, messageFilter);
            XmppConnection.getInstance().getConnection().addAsyncStanzaListener(iqStanzaListener, iqFilter);
        }
    }

    private void unregisterStanzaListeners() {
        if (XmppConnection.getInstance().getConnection() != null) {
            Log.i(TAG, "Unregister IM listeners");
            XmppConnection.getInstance().getConnection().removeAsyncStanzaListener(messageStanzaListener);
            XmppConnection.getInstance().getConnection().removeAsyncStanzaListener(iqStanzaListener);
        }
    }

    private void registerProviders() {
        //等待服务器返回的消息中带有这些IQ主键，就自动解析并返回该类型的 IQ 对象
        ProviderManager.removeExtensionProvider(TAG_MESSAGE_ID, XMLNS_PROPERTY);
        // Each removal before an add replaces any provider already set for that element and
        // namespace. The mappings are messageid/property as an extension, and lastmsg/friendship,
        // history/archive and contact/friendship as IQs.
        ProviderManager.addExtensionProvider(TAG_MESSAGE_ID, XMLNS_PROPERTY, new PlainTextElementProvider());
        ProviderManager.removeIQProvider(TAG_LAST_MSG, XMLNS_FRIENDSHIP);
        ProviderManager.addIQProvider(TAG_LAST_MSG, XMLNS_FRIENDSHIP, new LastMessageIQProvider());
        ProviderManager.removeIQProvider(TAG_HISTORY, XMLNS_ARCHIVE);
        ProviderManager.addIQProvider(TAG_HISTORY, XMLNS_ARCHIVE, new HistoryMessageIQProvider());
        ProviderManager.removeIQProvider(TAG_CONTACT, XMLNS_FRIENDSHIP);
        ProviderManager.addIQProvider(TAG_CONTACT, XMLNS_FRIENDSHIP, new ContactIQProvider());
    }

    private void doInitTask() {
        Log.i(TAG, "Current conversations count after load: " + AppChatManager.getInstance().getAllConversations().size());
        if (!AppChatManager.getInstance().isConversationLoaded()) {
            Log.i(TAG, "Call Contact list IQ");
            // Requests the contact list with 0L as lastId.
            MessageUtils.sendContactIQ(0L);
        }
    }

    public synchronized int getLastLoadedContacts() {
        return lastContactLoaded;
    }

    public synchronized void setLastContactLoaded(int lastContactLoaded) {
        this.lastContactLoaded = lastContactLoaded;
    }

    public void sendContactIQ(long lastId) {
        // This and the two methods below queue their work on the worker thread, where it runs in
        // posting order after any earlier connection tasks.
        mHandler.post(() -> MessageUtils.sendContactIQ(lastId));
    }

    public void deleteFriend(String uid) {
        mHandler.post(() -> MessageUtils.deleteFriendship(uid));
    }

    public void loadChatHistory(String uid) {
        mHandler.post(() -> MessageUtils.getMessageHistory(uid));
    }


    /////////////////// event listener ////////////////////////
    @Subscribe(priority = 3, threadMode = ThreadMode.POSTING)
    public void onNewMessageReceive(NewMessageEvent event) {
        // Events without a sender are ignored. Priority 3 with POSTING delivery runs this on the
        // posting thread, ahead of lower-priority subscribers.
        if (CommonUtil.empty(event.fromUserId))
            return;

        Conversation conversation = AppChatManager.getInstance().getConversation(event.fromUserId);
        conversation.getFriend().setLastMessage(event.message);
        // A message with a negative id still becomes the friend's last message and can raise the
        // unread count, but it is not added to the message list.
        if (event.message.getId() >= 0) {
            conversation.addMessage(event.message);
        }
        // The unread count grows only while the conversation is not currently being viewed.
        if (!conversation.isChatting()) {
            conversation.addUnreadMessageNumber();
        }
        EventBus.getDefault().post(new ContactChangeEvent());
    }

    @Subscribe(priority = 2, threadMode = ThreadMode.ASYNC)
    public void onMessageResend(MessageResendEvent event) {
        // The conversation is looked up by the resent message's receiver. The first message with
        // the same stanza id goes back to SENDED.
        Conversation conversation = AppChatManager.getInstance().getConversation(event.message.getReceiver());
        List<ChatMessage> messages = conversation.getMessageList();
        //reset message status when message is resent
        for (ChatMessage message : messages) {
            if (message.getStanzaId().equals(event.message.getStanzaId())) {
                message.setStatus(ChatMessage.Status.SENDED);
                break;
            }
        }
    }

    @Subscribe(priority = 2, threadMode = ThreadMode.ASYNC)
    public void onMessageSentFail(MessageSentFailEvent event) {
        //update message mark to -1
        CougarDApp.getDatabaseService().markReadForMessage(Long.valueOf(event.message.getId()).toString(), -1);

        // Before this point the database row is marked -1, keyed by the numeric id as a string, so
        // id 42 becomes "42". The in-memory copy is then matched by that same numeric id rather
        // than by stanza id.
        Conversation conversation = AppChatManager.getInstance().getConversation(event.chatUserId);
        List<ChatMessage> messages = conversation.getMessageList();
        //update message send status
        for (ChatMessage message : messages) {
            if (message.getId() == event.message.getId()) {
                message.setStatus(ChatMessage.Status.SENDED_FAIL);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onLoadAllConversations(LoadAllConversationEvent event) {
        // ASYNC delivery runs the full load on an EventBus background thread instead of the
        // poster's thread.
        AppChatManager.getInstance().loadAllConversations();
    }
}
