/*
 * Builds a notification-list entry from one JSON object and exposes its fields read-only; fromJSON
 * is the only place that fills them.
 */
package com.dradefen.cougard.bean;

import org.json.JSONObject;

/**
 * One entry of the notification list. time is display text.
 */
public class Event {
    private String fromId;
    private String fromUsername;
    private String fromHeadImage;
    private String content;
    private String time;

    public static Event fromJSON(JSONObject json) {
        Event event = new Event();
        // optString gives an empty string for a missing key, so an absent key leaves its field
        // empty rather than null.
        event.fromId = json.optString("from_id");
        event.fromUsername = json.optString("from_username");
        event.fromHeadImage = json.optString("from_headimg");
        event.content = json.optString("content");
        event.time = json.optString("time");
        return event;
    }

    public String getFromId() {
        return fromId;
    }

    public String getFromUsername() {
        return fromUsername;
    }

    public String getFromHeadImage() {
        return fromHeadImage;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
