/*
 * IQ packet holding a list of last messages from a result, which IQStanzaListener stores as read.
 */
package com.dradefen.cougard.message.packet;

import com.dradefen.cougard.bean.ChatMessage;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class LastMessageItems extends IQ {

    /**
     * Stays null until the first add, so getMessages returns null when nothing was parsed.
     */
    private List<ChatMessage> mItems;

    public LastMessageItems(IQ iq) {
        super(iq);
    }

    public LastMessageItems(String element, String namespace) {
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
}
