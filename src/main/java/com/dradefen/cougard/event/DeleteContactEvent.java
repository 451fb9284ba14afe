/*
 * Event carrying one Friend record in its public friend field.
 */
package com.dradefen.cougard.event;

import com.dradefen.cougard.bean.Friend;

public class DeleteContactEvent {

    public Friend friend;

    public DeleteContactEvent(Friend friend) {
        this.friend = friend;
    }
}
