/*
 * Holds one public MomentView reference, set by the constructor; it has no behaviour.
 */
package com.dradefen.cougard.event;

import com.dradefen.cougard.presentation.view.MomentView;

public class PlayMomentVideoEvent {

    public MomentView momentView;

    public PlayMomentVideoEvent(MomentView momentView) {
        this.momentView = momentView;
    }
}
