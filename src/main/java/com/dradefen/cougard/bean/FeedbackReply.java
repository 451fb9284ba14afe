package com.dradefen.cougard.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One message in a feedback thread. senderId 1 is the support team. replyTime is in milliseconds;
 * the JSON "add_time" is in seconds.
 */
public class FeedbackReply {
    public int senderId;
    public String replyContent;
    public List<String> replyImageList = new ArrayList<>();
    public long replyTime;

    public static FeedbackReply fromJSON(JSONObject json) {
        FeedbackReply reply = new FeedbackReply();
        reply.senderId = json.optInt("sender_id");
        reply.replyContent = json.optString("content");
        JSONArray images = json.optJSONArray("images");
        if (images != null) {
            for (int i = 0; i < images.length(); i++) {
                reply.replyImageList.add(images.optString(i));
            }
        }
        reply.replyTime = json.optLong("add_time") * 1000L;
        return reply;
    }
}
