package com.dradefen.cougard.message;

import android.util.Log;

import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.bean.ChatMessage;
import com.dradefen.cougard.bean.Conversation;
import com.dradefen.cougard.bean.Friend;
import com.dradefen.cougard.message.tcp.XMPPSocketConnection;
import com.dradefen.cougard.tool.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jxmpp.jid.impl.JidCreate;

/**
 * Keeps the in-memory conversations, one per contact uid, and sends chat messages over the shared
 * XMPP connection.
 */
public class AppChatManager {
    private static final String TAG = "AppChatManager";

    private static AppChatManager instance;

    private final Map<String, Conversation> conversations = new ConcurrentHashMap<>();
    private volatile boolean conversationLoaded;

    /**
     * Receives the outcome of a send: SENDED when the stanza went out, SENDED_FAIL otherwise.
     */
    public interface SendStatusCallback {
        void onStatus(ChatMessage.Status status);
    }

    private AppChatManager() {
    }

    public static synchronized AppChatManager getInstance() {
        if (instance == null) {
            instance = new AppChatManager();
        }
        return instance;
    }

    /**
     * Never null: a conversation not in memory yet is made from the stored friend, or from a bare
     * friend with only this uid (as for the notifications entry "-9999").
     */
    public synchronized Conversation getConversation(String uid) {
        Conversation conversation = conversations.get(uid);
        if (conversation == null) {
            Friend friend = CougarDApp.getDatabaseService().getFriend(uid);
            if (friend == null) {
                friend = new Friend();
                friend.setId(uid);
            }
            conversation = addConversation(friend);
        }
        return conversation;
    }

    /**
     * Returns the conversation already held for this friend's uid unchanged, or makes one around
     * the given friend.
     */
    public synchronized Conversation getConversation(Friend friend) {
        Conversation conversation = conversations.get(friend.getId());
        if (conversation == null) {
            conversation = addConversation(friend);
        }
        return conversation;
    }

    private Conversation addConversation(Friend friend) {
        if (friend.getLastMessage() == null) {
            friend.setLastMessage(CougarDApp.getDatabaseService().getLastMessage(friend.getId()));
        }
        Conversation conversation = new Conversation(friend);
        conversations.put(friend.getId(), conversation);
        return conversation;
    }

    public List<Conversation> getAllConversations() {
        return new ArrayList<>(conversations.values());
    }

    public boolean isConversationExists(String uid) {
        return uid != null && conversations.containsKey(uid);
    }

    /**
     * True once loadAllConversations has run.
     */
    public boolean isConversationLoaded() {
        return conversationLoaded;
    }

    /**
     * Adds a conversation, with its last stored message, for every stored friend that has none in
     * memory yet.
     */
    public void loadAllConversations() {
        for (Friend friend : CougarDApp.getDatabaseService().getAllFriends()) {
            getConversation(friend);
        }
        conversationLoaded = true;
    }

    /**
     * Sends the message as a chat stanza to its receiver, with threadId as the thread and an
     * ext-info element holding msg_type and every non-null entry of exts. A message without a
     * stanza id gets one. The send-status timer runs from just before the send; the message's
     * status is set to the outcome, which is also passed to callback (may be null), on the
     * calling thread. Nothing is sent while the connection is not authenticated.
     */
    public void sendMessage(ChatMessage chatMessage, String threadId, Map<String, String> exts, SendStatusCallback callback) {
        if (CommonUtil.empty(chatMessage.getStanzaId())) {
            chatMessage.setStanzaId(MessageUtils.createMessageStanzaId(chatMessage.getSender(), chatMessage.getReceiver()));
        }
        String stanzaId = chatMessage.getStanzaId();
        ChatMessage.Status status = ChatMessage.Status.SENDED_FAIL;
        XMPPSocketConnection connection = XmppConnection.getInstance().getConnection();
        if (connection != null && connection.isAuthenticated()) {
            MessageSendStatusManager statusManager = MessageSendStatusManager.getInstance();
            try {
                Message message = new Message(JidCreate.entityBareFrom(chatMessage.getReceiver() + "@" + XmppConnection.XMPP_DOMAIN), Message.Type.chat);
                message.setStanzaId(stanzaId);
                message.setThread(threadId);
                message.setBody(chatMessage.getMessage());
                StandardExtensionElement.Builder extInfo = StandardExtensionElement.builder(MessageService.TAG_EXT_INFO, MessageService.XMLNS_PROPERTY)
                        .addElement(MessageService.TAG_MSG_TYPE, String.valueOf(chatMessage.getType()));
                if (exts != null) {
                    for (Map.Entry<String, String> entry : exts.entrySet()) {
                        if (entry.getValue() != null) {
                            extInfo.addElement(entry.getKey(), entry.getValue());
                        }
                    }
                }
                message.addExtension(extInfo.build());

                // A resend may already have started the timer for this stanza id.
                if (!statusManager.taskMap.containsKey(stanzaId)) {
                    statusManager.submitStatusTimerTask(chatMessage.getReceiver(), stanzaId);
                }
                connection.sendStanza(message);
                status = ChatMessage.Status.SENDED;
            } catch (Exception e) {
                Log.e(TAG, "Send message " + stanzaId + " failed", e);
                statusManager.removeStatusTimerTask(stanzaId);
            }
        } else {
            Log.w(TAG, "Not authenticated, message " + stanzaId + " not sent");
        }
        chatMessage.setStatus(status);
        if (callback != null) {
            callback.onStatus(status);
        }
    }

    /**
     * Sets the status of the messages with this id in uid's conversation, if one is held.
     */
    public void markMessageRead(String uid, int messageId, ChatMessage.Status status) {
        Conversation conversation = conversations.get(uid);
        if (conversation == null) {
            return;
        }
        for (ChatMessage message : conversation.getMessageList()) {
            if (message.getId() == messageId) {
                message.setStatus(status);
            }
        }
    }

    /**
     * Drops uid's conversation from memory, deletes the stored friend and clears the stored chat
     * history, each as its flag says.
     */
    public void deleteConversation(String uid, boolean removeConversation, boolean deleteFriend, boolean clearHistory) {
        if (removeConversation) {
            conversations.remove(uid);
        }
        if (deleteFriend) {
            CougarDApp.getDatabaseService().deleteFriend(uid);
        }
        if (clearHistory) {
            CougarDApp.getDatabaseService().clearChatMessageHistory(uid);
        }
    }

    /**
     * Friends of the held conversations whose nickname contains key, ignoring case. Empty for an
     * empty key.
     */
    public List<Friend> searchFriend(String key) {
        List<Friend> result = new ArrayList<>();
        if (CommonUtil.empty(key)) {
            return result;
        }
        String lowerKey = key.toLowerCase(Locale.ROOT);
        for (Conversation conversation : conversations.values()) {
            Friend friend = conversation.getFriend();
            if (friend.getNickname() != null && friend.getNickname().toLowerCase(Locale.ROOT).contains(lowerKey)) {
                result.add(friend);
            }
        }
        return result;
    }

    public int getTotalUnreadMessageNumber() {
        int total = 0;
        for (Conversation conversation : conversations.values()) {
            total += conversation.getUnreadMessageNumber();
        }
        return total;
    }
}
