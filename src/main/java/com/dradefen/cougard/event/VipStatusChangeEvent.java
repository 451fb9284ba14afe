/*
 * Holds one public boolean with the new vip status, set by the constructor.
 */
package com.dradefen.cougard.event;

public class VipStatusChangeEvent {

    public boolean newVipStatus;

    public VipStatusChangeEvent(boolean newVipStatus) {
        this.newVipStatus = newVipStatus;
    }
}
