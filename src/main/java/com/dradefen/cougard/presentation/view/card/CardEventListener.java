package com.dradefen.cougard.presentation.view.card;

import com.dradefen.cougard.bean.People;

/**
 * Callbacks of the card queue: before a card starts to leave, while it flies out, after it left,
 * and when no card is left.
 */
public interface CardEventListener {

    void preCardProcess();

    void onCardProcessing();

    void onCardProcessed(int position, People card, CardAction action);

    void onCardEmpty();
}
