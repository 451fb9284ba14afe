package com.dradefen.cougard.bean;

/**
 * A new match in the match bar, with whether I have already looked at it.
 */
public class MatchUser {
    private People info;
    private int isRead;

    public MatchUser(People info, int isRead) {
        this.info = info;
        this.isRead = isRead;
    }

    public People getInfo() {
        return info;
    }

    public boolean isRead() {
        return isRead != 0;
    }
}
