package com.dradefen.cougard.event;

/**
 * Result of a billing purchase; {@code skuType} is "subs" or "inapp", {@code message} is the
 * error text shown on failure.
 */
public class PurchaseDoneEvent {

    public String skuType;
    public boolean isSuccess;
    public String message;

    public PurchaseDoneEvent(String skuType, boolean isSuccess, String message) {
        this.skuType = skuType;
        this.isSuccess = isSuccess;
        this.message = message;
    }
}
