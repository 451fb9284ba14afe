/*
 * Handles incoming IQ stanzas, choosing a branch by the packet's concrete class: history results,
 * last-message results or contact-list results. Each branch acts only on IQ results. History and
 * last-message lists are marked read and written to the database, and history is also merged into
 * the peer's conversation. Contact results are reconciled one by one with in-memory conversations,
 * missing contacts are fetched or stored, each contact's last message is archived, and one
 * ContactChangeEvent is posted at the end so listeners refresh once.
 */
package com.dradefen.cougard.message.handler;

import android.util.Log;

import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.bean.ChatMessage;
import com.dradefen.cougard.bean.Conversation;
import com.dradefen.cougard.bean.Friend;
import com.dradefen.cougard.event.ChatHistoryEvent;
import com.dradefen.cougard.event.ContactChangeEvent;
import com.dradefen.cougard.message.AppChatManager;
import com.dradefen.cougard.message.MessageUtils;
import com.dradefen.cougard.message.packet.ContactItems;
import com.dradefen.cougard.message.packet.HistoryMessageItems;
import com.dradefen.cougard.message.packet.LastMessageItems;
import com.dradefen.cougard.tool.CommonUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;

public class IQStanzaListener implements StanzaListener {
    private static final String TAG = "IQStanzaListener";

    @Override
    public void processStanza(Stanza packet) {
        if (packet instanceof HistoryMessageItems) {
            HistoryMessageItems items = (HistoryMessageItems) packet;
            // Error or other IQ types carry no usable items, so the branch stops before touching
            // storage or conversations.
            if (items.getType() != IQ.Type.result) {
                return;
            }
            List<ChatMessage> messages = items.getMessages();
            // The packet's list field stays null until a message is added, so this check must come
            // before the loop.
            if (CommonUtil.empty(messages)) {
                return;
            }
            for (ChatMessage item : messages) {
                // History is persisted with READED status, one message at a time.
                item.setStatus(ChatMessage.Status.READED);
                CougarDApp.getDatabaseService().storeMessage(item);
            }
            // The same messages are also appended to the in-memory conversation for the peer named
            // by with.
            Conversation mConversation = AppChatManager.getInstance().getConversation(items.getWith());
            mConversation.addAllMessages(messages);
            // The refresh event is posted only while that conversation is currently open.
            if (mConversation.isChatting()) {
                EventBus.getDefault().post(new ChatHistoryEvent());
            }
            // Sets the "history_mark" preference for this peer to "true" once its history has been
            // handled.
            CougarDApp.getSharedPreferenceUtils().updatePreference("history_mark", items.getWith(), "true");
        } else if (packet instanceof LastMessageItems) {
            LastMessageItems items = (LastMessageItems) packet;
            if (items.getType() != IQ.Type.result) {
                return;
            }
            List<ChatMessage> messages = items.getMessages();
            if (CommonUtil.empty(messages)) {
                return;
            }
            // Last messages are only persisted here; no conversation is updated and no event is
            // posted.
            for (ChatMessage item : messages) {
                item.setStatus(ChatMessage.Status.READED);
                CougarDApp.getDatabaseService().storeMessage(item);
            }
        } else if (packet instanceof ContactItems) {
            // Logged before the type check, so error responses also appear in the log.
            Log.i(TAG, "Recv Contact response IQ packet: " + packet.toXML());
            ContactItems items = (ContactItems) packet;
            if (items.getType() != IQ.Type.result) {
                return;
            }
            // ContactItems starts with an empty list, so an empty result skips the loop but still
            // posts the change event.
            List<Friend> contacts = items.getFriends();
            for (Friend contact : contacts) {
                final Friend temp = contact;
                // For a known peer, only nickname and head image are compared; if either differs,
                // both are copied onto the local friend and the server copy is written to the
                // database.
                if (AppChatManager.getInstance().isConversationExists(temp.getId())) {
                    Conversation conversation = AppChatManager.getInstance().getConversation(temp.getId());
                    if (conversation != null && conversation.getFriend() != null) {
                        Friend localContact = conversation.getFriend();
                        if (!CommonUtil.isObjectEquals(temp.getNickname(), localContact.getNickname()) ||
                                !CommonUtil.isObjectEquals(temp.getHeadImage(), localContact.getHeadImage())) {
                            localContact.setNickname(temp.getNickname());
                            localContact.setHeadImage(temp.getHeadImage());
                            CougarDApp.getDatabaseService().updateFriend(temp);
                        }
                    }
                } else {
                    // No conversation yet; fetch the contact when nickname or avatar is missing
                    if (CommonUtil.empty(temp.getNickname()) || CommonUtil.empty(temp.getHeadImage())) {
                        // For an unknown peer with an incomplete profile, the contact is fetched
                        // with the server's status and match time. The callback then copies the
                        // server's last message onto the conversation's friend, if one exists by
                        // then.
                        MessageUtils.getAndSaveContact(temp.getId(), null, temp.getStatus(), temp.getMatchTime(), () -> {
                            Conversation conversation1 = AppChatManager.getInstance().getConversation(temp.getId());
                            if (conversation1 != null && conversation1.getFriend() != null) {
                                // find temp conversation after load friend
                                conversation1.getFriend().setLastMessage(temp.getLastMessage());
                            }
                        });
                    } else {
                        // With a complete profile, the friend is stored directly. getConversation
                        // is called with the Friend and its result is ignored, so only its side
                        // effects matter.
                        CougarDApp.getDatabaseService().storeFriend(temp);
                        AppChatManager.getInstance().getConversation(temp);
                    }
                }
                // Runs on all three paths, so every contact's last message reaches the archive
                // manager.
                CougarDApp.getMessageArchiveManager().storeMessage(temp.getLastMessage());
            }
            EventBus.getDefault().post(new ContactChangeEvent());
        }
    }
}
