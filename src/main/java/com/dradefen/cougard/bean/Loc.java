package com.dradefen.cougard.bean;

import com.google.android.gms.maps.model.LatLng;

/**
 * A picked map point with its display name and address text.
 */
public class Loc {
    public LatLng latLng;
    public String name;
    public String address;

    public Loc(LatLng latLng, String name, String address) {
        this.latLng = latLng;
        this.name = name;
        this.address = address;
    }
}
