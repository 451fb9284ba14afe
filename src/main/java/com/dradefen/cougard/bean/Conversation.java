package com.dradefen.cougard.bean;

import com.dradefen.cougard.CougarDApp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The in-memory chat thread with one friend. The unread count and the last message live on the
 * friend, so contact lists can read them from it. The message list is safe to iterate while the
 * XMPP listeners add to it.
 */
public class Conversation {
    private Friend friend;
    private final List<ChatMessage> messageList = new CopyOnWriteArrayList<>();
    private volatile boolean chatting;

    public Conversation(Friend friend) {
        this.friend = friend;
    }

    public Friend getFriend() {
        return friend;
    }

    /**
     * The thread's last message stays when the new friend object carries none.
     */
    public void setFriend(Friend friend) {
        if (friend.getLastMessage() == null) {
            friend.setLastMessage(this.friend.getLastMessage());
        }
        this.friend = friend;
    }

    public List<ChatMessage> getMessageList() {
        return messageList;
    }

    /**
     * Appends the message and makes it the friend's last message.
     */
    public synchronized void addMessage(ChatMessage message) {
        messageList.add(message);
        friend.setLastMessage(message);
    }

    /**
     * Adds the messages whose id is not in the list yet, each at its place by time, and makes the
     * newest message the friend's last message.
     */
    public synchronized void addAllMessages(List<ChatMessage> messages) {
        boolean added = false;
        for (ChatMessage message : messages) {
            if (message.getId() != 0 && hasMessage(message.getId())) {
                continue;
            }
            int index = messageList.size();
            while (index > 0 && String.valueOf(messageList.get(index - 1).getTime()).compareTo(String.valueOf(message.getTime())) > 0) {
                index--;
            }
            messageList.add(index, message);
            added = true;
        }
        if (added) {
            friend.setLastMessage(messageList.get(messageList.size() - 1));
        }
    }

    private boolean hasMessage(int id) {
        for (ChatMessage message : messageList) {
            if (message.getId() == id) {
                return true;
            }
        }
        return false;
    }

    public boolean isChatting() {
        return chatting;
    }

    public void setChatting(boolean chatting) {
        this.chatting = chatting;
    }

    public int getUnreadMessageNumber() {
        return friend.getUnreadNumber();
    }

    public void setUnreadMessageNumber(int number) {
        friend.setUnreadNumber(number);
    }

    public synchronized void addUnreadMessageNumber() {
        friend.setUnreadNumber(friend.getUnreadNumber() + 1);
    }

    public synchronized void markSingleMessageRead() {
        if (friend.getUnreadNumber() > 0) {
            friend.setUnreadNumber(friend.getUnreadNumber() - 1);
        }
    }

    public void markAllMessagesRead() {
        friend.setUnreadNumber(0);
    }

    /**
     * Locked while the friend is a temporary or wink contact.
     */
    public boolean isLocked() {
        return friend.getStatus() != Friend.Status.ACTIVE;
    }

    /**
     * Makes the friend active, in memory and in the database.
     */
    public void unlock() {
        friend.setStatus(Friend.Status.ACTIVE);
        CougarDApp.getDatabaseService().unlockFriend(friend.getId());
    }
}
