/*
 * Holds one saved search result: the place's name and address text, plus its latitude and
 * longitude as plain doubles, all set once by the constructor.
 */
package com.dradefen.cougard.bean;

public class LocSearchHistory {
    public String locationName;
    public String locationAddress;
    public double latitude;
    public double longitude;

    public LocSearchHistory(String locationName, String locationAddress, double latitude, double longitude) {
        this.locationName = locationName;
        this.locationAddress = locationAddress;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
