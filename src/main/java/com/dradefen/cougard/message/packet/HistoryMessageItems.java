/*
 * IQ packet holding history messages for the single peer named by with. IQStanzaListener stores
 * them as read and merges them into that peer's conversation.
 */
package com.dradefen.cougard.message.packet;

import com.dradefen.cougard.bean.ChatMessage;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class HistoryMessageItems extends IQ {
    /**
     * Stays null until the first add, so getMessages returns null for an empty result.
     */
    private List<ChatMessage> mItems;
    /**
     * Peer id used to look up the conversation and as the history_mark preference key.
     */
    private String with;

    public HistoryMessageItems(IQ iq) {
        super(iq);
    }

    public HistoryMessageItems(String element, String namespace) {
        super(element, namespace);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        return null;
    }

    /**
     * Null messages are ignored; others are appended in arrival order.
     */
    public void addLastMessage(ChatMessage message) {
        if (message == null)
            return;
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        mItems.add(message);
    }

    public List<ChatMessage> getMessages() {
        return mItems;
    }

    public void setWith(String with) {
        this.with = with;
    }

    public String getWith() {
        return with;
    }
}
