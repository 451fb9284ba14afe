package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for Google Maps' Marker (the Maps SDK needs Google Play services): a marker on a map,
 * kept in that map's marker list until removed.
 */
public final class Marker {
    private final List<Marker> owner;
    private final MarkerOptions options;

    /** Called by the map, which adds it to its own marker list. */
    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public void remove() {
        owner.remove(this);
    }
}
