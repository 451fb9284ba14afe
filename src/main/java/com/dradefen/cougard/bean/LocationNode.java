package com.dradefen.cougard.bean;

/**
 * A country, state or city row. parent is the country id of a state and the state id of a city.
 */
public class LocationNode {
    public String id;
    public String name;
    public String iso;
    public String parent;

    public LocationNode() {
    }

    public LocationNode(String id, String name, String parent) {
        this.id = id;
        this.name = name;
        this.parent = parent;
    }

    public LocationNode cloneNode() {
        LocationNode node = new LocationNode(id, name, parent);
        node.iso = iso;
        return node;
    }
}
