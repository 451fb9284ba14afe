/*
 * The three choices a swipe card can be sent off with.
 */
package com.dradefen.cougard.presentation.view.card;

public enum CardAction {
    LIKE,
    DISLIKE,
    SUPER_LIKE
}
