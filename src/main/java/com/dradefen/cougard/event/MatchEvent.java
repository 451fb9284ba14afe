/*
 * Event carrying a matched user's id, nickname and head image, all as plain strings.
 */
package com.dradefen.cougard.event;

public class MatchEvent {

    public String userId;
    public String nickname;
    public String headImage;

    public MatchEvent(String userId, String nickname, String headImage) {
        this.userId = userId;
        this.nickname = nickname;
        this.headImage = headImage;
    }
}
