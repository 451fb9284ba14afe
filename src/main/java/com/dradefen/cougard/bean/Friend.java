package com.dradefen.cougard.bean;

import android.os.Parcel;

/**
 * A chat contact of the current user. The last message and the unread count are the summary that
 * contact lists show; neither is stored in the database.
 */
public class Friend extends People {

    /**
     * The value is what the friend table's "active" column and the contact IQ carry.
     */
    public enum Status {
        ACTIVE(1), TEMP(0), WINK(2);

        private final int value;

        Status(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown values count as TEMP.
         */
        public static Status valueOf(int value) {
            for (Status status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return TEMP;
        }
    }

    private Status status = Status.TEMP;
    private String matchTime;
    private int superLike;
    private int unreadNumber;
    private ChatMessage lastMessage;

    public Friend() {
    }

    public Friend(String id, String nickname, String headImage, int gender) {
        super(id, nickname, headImage, gender);
    }

    protected Friend(Parcel in) {
        super(in);
        status = Status.valueOf(in.readInt());
        matchTime = in.readString();
        superLike = in.readInt();
        unreadNumber = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(status.getValue());
        dest.writeString(matchTime);
        dest.writeInt(superLike);
        dest.writeInt(unreadNumber);
    }

    public static final Creator<Friend> CREATOR = new Creator<Friend>() {
        @Override
        public Friend createFromParcel(Parcel in) {
            return new Friend(in);
        }

        @Override
        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    };

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getMatchTime() {
        return matchTime;
    }

    public void setMatchTime(String matchTime) {
        this.matchTime = matchTime;
    }

    /**
     * 1 when this friend super-liked the current user.
     */
    public int getSuperLike() {
        return superLike;
    }

    public void setSuperLike(int superLike) {
        this.superLike = superLike;
    }

    public int getUnreadNumber() {
        return unreadNumber;
    }

    public void setUnreadNumber(int unreadNumber) {
        this.unreadNumber = unreadNumber;
    }

    public ChatMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(ChatMessage lastMessage) {
        this.lastMessage = lastMessage;
    }
}
