package com.dradefen.cougard.event;

/**
 * {@code type} is the preference tag the rating dialog records its show time under.
 */
public class ShowRatingEvent {

    public String type;
    public boolean force;

    public ShowRatingEvent(String type, boolean force) {
        this.type = type;
        this.force = force;
    }
}
