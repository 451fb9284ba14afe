/*
 * IQ packet holding the friend list parsed from a contact response, read by IQStanzaListener
 * through getFriends.
 */
package com.dradefen.cougard.message.packet;

import com.dradefen.cougard.bean.Friend;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class ContactItems extends IQ {

    /**
     * Initialised eagerly, so getFriends gives an empty list rather than null when no friend was
     * added.
     */
    private List<Friend> mItems = new ArrayList<>();

    public ContactItems(String element, String namespace) {
        super(element, namespace);
    }

    public ContactItems(IQ iq) {
        super(iq);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Returning null means no child element is written when serialised.
        return null;
    }

    /**
     * Null friends are skipped; duplicates are kept in arrival order.
     */
    public void addFriend(Friend friend) {
        if (friend == null)
            return;
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        mItems.add(friend);
    }

    public List<Friend> getFriends() {
        return mItems;
    }
}
