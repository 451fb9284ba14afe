package com.dradefen.cougard.bean;

/**
 * A named profile fact, shown as "name: value".
 */
public class MetaData {
    public String name;
    public String value;
}
