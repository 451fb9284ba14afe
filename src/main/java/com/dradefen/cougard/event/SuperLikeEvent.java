/*
 * Holds the user id, nickname and head image of a super like; SuperLikeEventService drops any
 * event whose id or nickname is empty.
 */
package com.dradefen.cougard.event;

public class SuperLikeEvent {

    public String userId;
    public String nickname;
    public String headImage;

    public SuperLikeEvent(String userId, String nickname, String headImage) {
        this.userId = userId;
        this.nickname = nickname;
        this.headImage = headImage;
    }
}
