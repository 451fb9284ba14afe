/*
 * Holds one comment on a moment, filled either from a flat JSON item by initData or field by field
 * through its setters. Unlike Moment, it reads uid, nickname and headimg straight from the item,
 * with no nested author object. Missing keys leave empty strings and a zero time.
 */
package com.dradefen.cougard.bean;

import org.json.JSONObject;

/**
 * A comment on a moment. create_time is in seconds; replyAt is the nickname the comment answers.
 */
public class MomentComment {
    private String commentId;
    private String content;
    private long createTime;
    private String senderId;
    private String senderNick;
    private String senderAvatar;
    private String replyAt;

    public void initData(JSONObject json) {
        commentId = json.optString("id");
        content = json.optString("content");
        createTime = json.optLong("create_time");
        senderId = json.optString("uid");
        senderNick = json.optString("nickname");
        senderAvatar = json.optString("headimg");
        // After initData, replyAt is an empty string rather than null when at_nickname is missing,
        // so an isEmpty test is what tells a reply from a plain comment.
        replyAt = json.optString("at_nickname");
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderNick() {
        return senderNick;
    }

    public void setSenderNick(String senderNick) {
        this.senderNick = senderNick;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

    public String getReplyAt() {
        return replyAt;
    }

    public void setReplyAt(String replyAt) {
        this.replyAt = replyAt;
    }
}
