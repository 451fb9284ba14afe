package com.dradefen.cougard.message;

import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.bean.ChatMessage;

/**
 * Keeps the local message archive and the server's read marks in step.
 */
public class MessageArchiveManager {

    /**
     * Writes the message to the local database; a null message is ignored.
     */
    public void storeMessage(ChatMessage message) {
        if (message == null) {
            return;
        }
        CougarDApp.getDatabaseService().storeMessage(message);
    }

    /**
     * Marks one message from uid as read, locally and on the server. The caller adjusts the
     * conversation's unread count.
     */
    public void markMessageAsRead(String uid, int messageId) {
        CougarDApp.getDatabaseService().markReadForMessage(String.valueOf(messageId), 1);
        MessageUtils.markMessageAsRead(uid, String.valueOf(messageId));
    }

    /**
     * Marks every message from uid as read, locally and on the server, and clears the unread count
     * of uid's conversation if one is held.
     */
    public void markAllMessageAsRead(String uid) {
        CougarDApp.getDatabaseService().markReadForUser(uid);
        MessageUtils.markMessageAsRead(uid, null);
        if (AppChatManager.getInstance().isConversationExists(uid)) {
            AppChatManager.getInstance().getConversation(uid).markAllMessagesRead();
        }
    }
}
