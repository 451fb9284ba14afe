/*
 * Event holding a single Moment, passed in through the constructor.
 */
package com.dradefen.cougard.event;

import com.dradefen.cougard.bean.Moment;

public class MomentUpdateEvent {

    public Moment moment;

    public MomentUpdateEvent(Moment moment) {
        this.moment = moment;
    }
}
