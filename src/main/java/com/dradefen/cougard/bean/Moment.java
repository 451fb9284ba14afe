/*
 * Models one moment post built from a server JSON item. initData fills every field in one pass,
 * reading the post's own keys first and then the sender's keys from either a nested author object
 * or the item itself. After parsing, only the id, the like and comment counts, the liked flag and
 * the sender age have setters, so they are the values that can change in place. Identity rests on
 * momentId alone, which both equals and hashCode use, and the class is Serializable so instances
 * can travel in an Intent.
 */
package com.dradefen.cougard.bean;

import com.dradefen.cougard.tool.CommonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A moment post. Two moments are equal when their ids are equal, so a copy passed back through an
 * Intent or an event finds its row in a list.
 */
public class Moment implements Serializable {
    private String momentId;
    private String content;
    private int type;
    private List<String> momentImageList = new ArrayList<>();
    private String video;
    private int videoWidth;
    private int videoHeight;
    private String location;
    private long createTime;
    private int likeCount;
    private int commentCount;
    private boolean liked;

    private String senderId;
    private String senderNick;
    private String senderAvatar;
    private int senderGender;
    private int senderAge;
    private boolean senderVip;
    private boolean senderVerified;

    /**
     * Sender fields come from the "author" object when the item has one, otherwise from the item
     * itself. create_time is in seconds.
     */
    public void initData(JSONObject json) {
        // The org.json opt getters do not throw on a missing key: missing strings come back empty
        // and missing numbers as 0, except type, which falls back to 1.
        momentId = json.optString("moment_id");
        content = json.optString("content");
        type = json.optInt("type", 1);
        // A fresh list is made before filling, so calling initData again on the same object
        // replaces the photos instead of appending to them; a missing or non-array photo key
        // leaves the list empty.
        momentImageList = new ArrayList<>();
        JSONArray photos = json.optJSONArray("photo");
        if (photos != null) {
            for (int i = 0; i < photos.length(); i++) {
                momentImageList.add(photos.optString(i));
            }
        }
        video = json.optString("video");
        videoWidth = json.optInt("v_width");
        videoHeight = json.optInt("v_height");
        location = json.optString("location");
        // Multiply by 1000 before comparing with System.currentTimeMillis or building a
        // java.util.Date.
        createTime = json.optLong("create_time");
        likeCount = json.optInt("like_count");
        commentCount = json.optInt("comment_count");
        // Only an is_liked of exactly 1 counts as liked; 0, 2 or a missing key all give false.
        liked = json.optInt("is_liked") == 1;

        JSONObject sender = json.optJSONObject("author");
        if (sender == null) {
            sender = json;
        }
        senderId = sender.optString("uid");
        senderNick = sender.optString("nickname");
        senderAvatar = sender.optString("headimg");
        senderGender = sender.optInt("gender");
        senderAge = sender.optInt("age");
        // Any positive vip_status counts as VIP, while verify_status must be exactly 4, the same
        // rule Profile.isVerified applies to its verifyStatus.
        senderVip = sender.optInt("vip_status") > 0;
        senderVerified = sender.optInt("verify_status") == 4;
    }

    public String getMomentId() {
        return momentId;
    }

    public void setMomentId(String momentId) {
        this.momentId = momentId;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public List<String> getMomentImageList() {
        return momentImageList;
    }

    public String getVideo() {
        return video;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public String getLocation() {
        return location;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderNick() {
        return senderNick;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public int getSenderGender() {
        return senderGender;
    }

    public int getSenderAge() {
        return senderAge;
    }

    public void setSenderAge(int senderAge) {
        this.senderAge = senderAge;
    }

    public boolean isSenderVip() {
        return senderVip;
    }

    public boolean isSenderVerified() {
        return senderVerified;
    }

    @Override
    public boolean equals(Object obj) {
        // Only momentId is compared, so a copy with a changed like count or liked flag still
        // equals the row it came from.
        return obj instanceof Moment && CommonUtil.isObjectEquals(momentId, ((Moment) obj).momentId);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes, and a null id, possible through
        // setMomentId, hashes to 0 instead of throwing.
        return momentId == null ? 0 : momentId.hashCode();
    }
}
