package com.dradefen.cougard.bean;

/**
 * One row of a user's profile facts: an icon, its text and the item index it came from.
 */
public class ProfileInfoItem {
    public int iconRes;
    public String content;
    public int index;

    public ProfileInfoItem(int iconRes, String content, int index) {
        this.iconRes = iconRes;
        this.content = content;
        this.index = index;
    }
}
