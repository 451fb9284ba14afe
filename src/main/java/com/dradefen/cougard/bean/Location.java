/*
 * Groups the country, state and city LocationNode chosen for a place, with one getter and setter
 * per level and no other logic. Each level stays null until its setter runs, so callers must check
 * it before reading its id or name.
 */
package com.dradefen.cougard.bean;

/**
 * The country, state and city nodes matched to the device location.
 */
public class Location {
    private LocationNode country;
    private LocationNode state;
    private LocationNode city;

    public LocationNode getCountry() {
        return country;
    }

    public void setCountry(LocationNode country) {
        this.country = country;
    }

    public LocationNode getState() {
        return state;
    }

    public void setState(LocationNode state) {
        this.state = state;
    }

    public LocationNode getCity() {
        return city;
    }

    public void setCity(LocationNode city) {
        this.city = city;
    }
}
