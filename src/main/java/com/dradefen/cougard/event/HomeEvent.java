/*
 * Event carrying one int index, set once by its constructor.
 */
package com.dradefen.cougard.event;

public class HomeEvent {

    public int index;

    public HomeEvent(int index) {
        this.index = index;
    }
}
