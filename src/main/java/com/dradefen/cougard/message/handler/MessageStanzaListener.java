/*
 * Handles incoming stanzas but acts only on Message stanzas, using the local part of the sender
 * JID as the user id. A body-less message with a super_like extension becomes a SuperLikeEvent.
 * Chat messages take msg_type and unlock from an ext-info extension and go to parseMessage.
 * parseMessage filters winks, creates or unlocks the sender's contact and passes the message to
 * MessageUtils.receiveMessage. Normal messages are control signals: the first recognised extension
 * is acted on and the rest are ignored.
 */
package com.dradefen.cougard.message.handler;

import android.util.Log;

import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.ChatMessage;
import com.dradefen.cougard.bean.Conversation;
import com.dradefen.cougard.bean.Friend;
import com.dradefen.cougard.event.BlockedByUserEvent;
import com.dradefen.cougard.event.ContactChangeEvent;
import com.dradefen.cougard.event.DeletedByUserEvent;
import com.dradefen.cougard.event.SuperLikeEvent;
import com.dradefen.cougard.event.SuperLikeEventService;
import com.dradefen.cougard.event.UnlockMessageEvent;
import com.dradefen.cougard.message.AppChatManager;
import com.dradefen.cougard.message.MessageSendStatusManager;
import com.dradefen.cougard.message.MessageUtils;
import com.dradefen.cougard.tool.CommonUtil;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.packet.Stanza;
import org.jxmpp.jid.Jid;

public class MessageStanzaListener implements StanzaListener {
    private static final String TAG = "MessageListener";

    @Override
    public void processStanza(Stanza packet) {
        // The whole stanza is logged before any filtering.
        Log.i(TAG, "Recv Message packet: " + packet.toXML());
        if (!(packet instanceof Message)) {
            return;
        }
        Message message = (Message) packet;
        Jid fromJid = message.getFrom();
        String from = null;
        // For "user@host/res" the id is "user". A bare domain JID has no local part, so from stays
        // null and the message is dropped below.
        if (fromJid != null && fromJid.getLocalpartOrNull() != null) {
            from = fromJid.getLocalpartOrNull().toString();
        }

        if (CommonUtil.empty(from)) {
            return;
        }

        // A super like arrives without a body
        if (CommonUtil.empty(message.getBody()) && parseSuperLike(message, from)) {
            return;
        }
        if (message.getType() == Message.Type.chat) {
            // These defaults apply when there is no ext-info, when a child is absent, or when
            // msg_type is not numeric, which keeps 1 after a warning.
            int msgType = 1;
            boolean unlock = true;
            for (ExtensionElement node : message.getExtensions()) {
                if ("ext-info".equals(node.getElementName())) {
                    if (node instanceof StandardExtensionElement) {
                        StandardExtensionElement extensionNode = (StandardExtensionElement) node;
                        StandardExtensionElement unlockNode = extensionNode.getFirstElement("unlock");
                        StandardExtensionElement msgTypeNode = extensionNode.getFirstElement("msg_type");
                        if (msgTypeNode != null) {
                            try {
                                msgType = Integer.parseInt(msgTypeNode.getText());
                            } catch (NumberFormatException e) {
                                Log.w(TAG, "Invalid msg_type in message from " + from, e);
                            }
                        }
                        // Only the exact text "0" locks; any other value or a missing node leaves
                        // unlock true.
                        if (unlockNode != null && "0".equals(unlockNode.getText())) {
                            unlock = false;
                        }
                    }
                    // Only the first ext-info element is examined.
                    break;
                }
            }

            parseMessage(message, from, msgType, unlock);
        } else if (message.getType() == Message.Type.normal) {
            // Extensions are checked in order. The first one parseNormalMessage recognises ends
            // the loop, so a message carrying both block and delete acts only on whichever comes
            // first.
            for (ExtensionElement node : message.getExtensions()) {
                if (parseNormalMessage(message, node, from)) {
                    break;
                }
            }
        }
    }

    /**
     * Derives the status of a new contact: WINK for msg_type 4, otherwise ACTIVE when unlocked and
     * TEMP when not. For example, msg_type 1 with unlock "0" gives TEMP.
     */
    private void parseMessage(Message message, String from, int msgType, boolean unlock) {
        // msg_type 4 is a wink
        if (msgType == 4 && !UserInfoHolder.getInstance().getProfile().isWinkAccept()) {
            return;
        }
        // sender info for received message
        String sender_nickname = null;
        // The nickname stays null and the head image stays "" when their urn:xmpp:property
        // extensions are absent or not standard elements.
        ExtensionElement nickname = message.getExtension("sender_nick", "urn:xmpp:property");
        if (nickname instanceof StandardExtensionElement) {
            sender_nickname = ((StandardExtensionElement) nickname).getText();
        }
        String sender_headimg = "";
        ExtensionElement headimg = message.getExtension("sender_headimg", "urn:xmpp:property");
        if (headimg instanceof StandardExtensionElement) {
            sender_headimg = ((StandardExtensionElement) headimg).getText();
        }
        // store and notify
        if (!CougarDApp.getDatabaseService().isFriend(from)) {
            Friend.Status status = msgType == 4 ? Friend.Status.WINK : (unlock ? Friend.Status.ACTIVE : Friend.Status.TEMP);
            // With no nickname, the contact is fetched and the message is passed along with it.
            // The early return means receiveMessage is not called from here for that message.
            if (CommonUtil.empty(sender_nickname)) {
                MessageUtils.getAndSaveContact(from, message, status, null, null);
                return;
            } else {
                // Otherwise the contact is built from the message properties with 0 as the fourth
                // argument, stored, and its conversation obtained.
                Friend contact = new Friend(from, sender_nickname, sender_headimg, 0);
                contact.setStatus(status);
                CougarDApp.getDatabaseService().storeFriend(contact);
                AppChatManager.getInstance().getConversation(contact);
            }
        } else if (unlock) {
            unlockConversation(from);
        }
        // Reached for existing friends and for new senders who supplied a nickname.
        MessageUtils.receiveMessage(from, sender_headimg, message);
    }

    /**
     * Returns false only when no standard super_like element exists in the jabber:client
     * namespace; false tells the caller to process the message normally.
     */
    private boolean parseSuperLike(Message message, String from) {
        ExtensionElement superlike = message.getExtension("super_like", "jabber:client");
        if (!(superlike instanceof StandardExtensionElement)) {
            return false;
        }
        // A missing "from" or "headimg" child makes getFirstElement return null, and the getText
        // call then throws. The exception is caught here and only logged.
        try {
            // The event id is the sender's local part, while the displayed nickname comes from the
            // extension's "from" child, not from the JID.
            String id = from;
            String nickname = ((StandardExtensionElement) superlike).getFirstElement("from").getText();
            String headimg = ((StandardExtensionElement) superlike).getFirstElement("headimg").getText();
            SuperLikeEventService.addEvent(new SuperLikeEvent(
                    id, nickname, headimg));
        } catch (Exception e) {
            Log.e(TAG, "Failed parse super_like package", e);
        }
        return true;
    }

    /**
     * Returns true for every recognised element name, even when nothing is done, as with a refused
     * wink-message.
     */
    private boolean parseNormalMessage(Message message, ExtensionElement node, String from) {
        switch (node.getElementName()) {
            case "unlock":
                unlockConversation(from);
                return true;
            case "messageid":
                //message status
                Log.i("MsgStatus", "remove message status task id=" + message.getStanzaId());
                // The stanza id of this message is used to cancel the pending send-status timer
                // for that id.
                MessageSendStatusManager.getInstance().removeStatusTimerTask(message.getStanzaId());
                return true;
            case "block":
                Log.i("MsgStatus", "Be block by user " + from);
                EventBus.getDefault().post(new BlockedByUserEvent(from));
                return true;
            case "delete":
                Log.i("MsgStatus", "Be deleted by user " + from);
                // Records 1 under "delete_by_users" for this sender before the event is posted.
                CougarDApp.getSharedPreferenceUtils().updatePreference(
                        "delete_by_users", from, 1);
                EventBus.getDefault().post(new DeletedByUserEvent(from));
                return true;
            case "wink-message":
                // A free wink is processed only for a standard element and only when the profile
                // accepts winks; either way the element counts as handled.
                if (node instanceof StandardExtensionElement && UserInfoHolder.getInstance().getProfile().isWinkAccept()) {
                    processFreeWinkMessage((StandardExtensionElement) node, from);
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Unlocks and posts UnlockMessageEvent only when the conversation is actually locked, so
     * repeated unlock signals post one event.
     */
    private void unlockConversation(String from) {
        Conversation conversation = AppChatManager.getInstance().getConversation(from);
        if (!conversation.isLocked()) {
            return;
        }
        conversation.unlock();
        EventBus.getDefault().post(new UnlockMessageEvent(from));
    }

    /**
     * Missing children read as "". The wink message is built first, then the contact gets WINK
     * status and 1 as its fourth argument. The conversation receives the message, sets it as last
     * message and increments unread before ContactChangeEvent is posted.
     */
    private void processFreeWinkMessage(StandardExtensionElement node, String from) {
        String sender_nickname = getSubElementTextSafe(node, "nickname");
        String sender_headimg = getSubElementTextSafe(node, "avatar");
        String content = getSubElementTextSafe(node, "content");

        ChatMessage message = MessageUtils.receiveFreeWinkMessage(from, content);

        Friend localContact = new Friend(from, sender_nickname, sender_headimg, 1);
        localContact.setStatus(Friend.Status.WINK);

        // An existing friend's stored record is left as is.
        if (!CougarDApp.getDatabaseService().isFriend(from)) {
            CougarDApp.getDatabaseService().storeFriend(localContact);
        }
        Conversation conversation = AppChatManager.getInstance().getConversation(localContact);
        conversation.addMessage(message);
        conversation.getFriend().setLastMessage(message);
        conversation.addUnreadMessageNumber();
        EventBus.getDefault().post(new ContactChangeEvent());
    }

    private String getSubElementTextSafe(StandardExtensionElement node, String sub) {
        StandardExtensionElement element = node.getFirstElement(sub);
        // Yields "" rather than null when the child is absent.
        return element != null ? element.getText() : "";
    }
}
