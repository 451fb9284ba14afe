/*
 * A no-argument callback: process() takes nothing and returns nothing.
 */
package com.dradefen.cougard;

public interface CallBack {

    void process();
}
