/*
 * Event carrying one Moment object in its public moment field.
 */
package com.dradefen.cougard.event;

import com.dradefen.cougard.bean.Moment;

public class MomentRemoveEvent {

    public Moment moment;

    public MomentRemoveEvent(Moment moment) {
        this.moment = moment;
    }
}
