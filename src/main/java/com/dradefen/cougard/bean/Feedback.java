/*
 * Parses one feedback thread from the server's JSON into public fields.
 */
package com.dradefen.cougard.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One feedback thread. status 1..3, where 3 is closed. timestamp is in milliseconds; the JSON
 * "add_time" is in seconds.
 */
public class Feedback {
    public String id;
    public String title;
    public String content;
    public List<String> imageList = new ArrayList<>();
    public long timestamp;
    public int status;

    public static Feedback fromJSON(JSONObject json) {
        Feedback feedback = new Feedback();
        feedback.id = json.optString("id");
        feedback.title = json.optString("title");
        feedback.content = json.optString("content");
        // A missing or non-array images value leaves imageList empty rather than null.
        JSONArray images = json.optJSONArray("images");
        if (images != null) {
            for (int i = 0; i < images.length(); i++) {
                feedback.imageList.add(images.optString(i));
            }
        }
        // Seconds to milliseconds: add_time 90 becomes 90000, and a missing add_time gives 0.
        feedback.timestamp = json.optLong("add_time") * 1000L;
        // A thread that comes without a status is treated as status 1.
        feedback.status = json.optInt("status", 1);
        return feedback;
    }
}
