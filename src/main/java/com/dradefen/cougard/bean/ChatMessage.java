/*
 * Holds one message's addressing, text, time and delivery status together with the media and
 * location details read from its ext-info, with no behaviour beyond getters and setters. A new
 * message starts with status UNREAD, type 1 and an empty stanzaId, and the no-argument constructor
 * leaves sender, receiver, message and time null until set.
 */
package com.dradefen.cougard.bean;

import com.dradefen.cougard.annotation.ChatExtend;

/**
 * One chat message. The ChatExtend fields are public because MessageUtils.parseMessageExtended
 * sets them by reflection. stanzaId is "" rather than null for messages that never had one, since
 * the send-status code compares it on every message of a conversation.
 */
public class ChatMessage {

    public enum Status {
        READED, SENDED, SENDED_FAIL, UNREAD
    }

    /**
     * 0 when never set; Conversation.addAllMessages treats id 0 as having no id and never skips
     * such a message as a duplicate.
     */
    private int id;
    private String stanzaId = "";
    private String sender;
    private String receiver;
    private String message;
    /**
     * Kept as a String; Conversation.addAllMessages orders messages by comparing these strings, so
     * their format must sort the same way as the times do.
     */
    private String time;
    private Status status = Status.UNREAD;

    /**
     * Each annotation's tag names the ext-info child read into the field and its type picks the
     * conversion (2 int, 5 double, 1 String); renaming a tag changes which child fills the field.
     */
    @ChatExtend(tag = "msg_type", type = 2)
    public int type = 1;
    @ChatExtend(tag = "voice_length", type = 2)
    public int mediaTimeLength;
    @ChatExtend(tag = "width", type = 2)
    public int mediaWidth;
    @ChatExtend(tag = "height", type = 2)
    public int mediaHeight;
    @ChatExtend(tag = "latitude", type = 5)
    public double latitude;
    @ChatExtend(tag = "longitude", type = 5)
    public double longitude;
    @ChatExtend(tag = "address", type = 1)
    public String address;

    public ChatMessage() {
    }

    /**
     * stanzaId, status and the ext-info fields keep their defaults here.
     */
    public ChatMessage(int id, String sender, String receiver, String message, String time) {
        this.id = id;
        this.sender = sender;
        this.receiver = receiver;
        this.message = message;
        this.time = time;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStanzaId() {
        return stanzaId;
    }

    public void setStanzaId(String stanzaId) {
        this.stanzaId = stanzaId;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMediaTimeLength() {
        return mediaTimeLength;
    }

    public void setMediaTimeLength(int mediaTimeLength) {
        this.mediaTimeLength = mediaTimeLength;
    }

    public int getMediaWidth() {
        return mediaWidth;
    }

    public void setMediaWidth(int mediaWidth) {
        this.mediaWidth = mediaWidth;
    }

    public int getMediaHeight() {
        return mediaHeight;
    }

    public void setMediaHeight(int mediaHeight) {
        this.mediaHeight = mediaHeight;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
