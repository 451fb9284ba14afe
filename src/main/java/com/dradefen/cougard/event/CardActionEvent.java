/*
 * Event pairing a user id with the CardAction taken on that user's card.
 */
package com.dradefen.cougard.event;

import com.dradefen.cougard.presentation.view.card.CardAction;

public class CardActionEvent {

    public String userId;
    public CardAction action;

    public CardActionEvent(String userId, CardAction action) {
        this.userId = userId;
        this.action = action;
    }
}
