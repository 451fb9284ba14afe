package com.dradefen.cougard.event;

import com.dradefen.cougard.bean.Friend;

/**
 * Posted when the contact list or a contact's unread state changed; {@code friend} is null when
 * the change is not about one contact.
 */
public class ContactChangeEvent {

    public Friend friend;

    public ContactChangeEvent() {
    }

    public ContactChangeEvent(Friend friend) {
        this.friend = friend;
    }
}
