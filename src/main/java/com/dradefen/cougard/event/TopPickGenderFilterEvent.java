/*
 * Carries the gender code chosen as a top-pick filter.
 */
package com.dradefen.cougard.event;

public class TopPickGenderFilterEvent {

    public int gender;

    public TopPickGenderFilterEvent(int gender){
        this.gender = gender;
    }
}
