/*
 * Keeps the user's unread and total counters in one mutable object: initData replaces all eight at
 * once from the overview response, while setValue changes a single unread counter by its type
 * code. Readers get each counter separately or the summed Me-tab count.
 */
package com.dradefen.cougard.bean;

import org.json.JSONObject;

/**
 * Unread counters shown as badges. Types, as used by me/badge: 2 new flirts, 3 new likes, 4 new
 * visitors, 5 new notifications, 7 new moment comments and replies.
 */
public class Badge {
    private int newFlirtCount;
    private int newLikeMeCount;
    private int newVisitorCount;
    private int newNotificationCount;
    private int newMomentCount;
    private int totalLikeCount;
    private int totalVisitorCount;
    private int totalFlirtCount;

    /**
     * Reads the counters from the user object of me/over_view.
     */
    public void initData(JSONObject json) {
        // optInt with default 0 means a key absent from the response resets that counter to 0
        // rather than keeping the old value.
        newFlirtCount = json.optInt("new_flirt", 0);
        newLikeMeCount = json.optInt("new_like", 0);
        newVisitorCount = json.optInt("new_visitor", 0);
        newNotificationCount = json.optInt("new_notification", 0);
        newMomentCount = json.optInt("new_moment", 0);
        totalLikeCount = json.optInt("total_like", 0);
        totalVisitorCount = json.optInt("total_visitor", 0);
        totalFlirtCount = json.optInt("total_flirt", 0);
    }

    /**
     * Only the five unread counters can be set this way; the totals change only through initData.
     * Any other type, such as 1 or 6, falls to default and changes nothing.
     */
    public void setValue(int type, int value) {
        switch (type) {
            case 2:
                newFlirtCount = value;
                break;
            case 3:
                newLikeMeCount = value;
                break;
            case 4:
                newVisitorCount = value;
                break;
            case 5:
                newNotificationCount = value;
                break;
            case 7:
                newMomentCount = value;
                break;
            default:
                break;
        }
    }

    /**
     * The count on the "Me" tab: new likes, visitors and flirts together.
     */
    public int getNewBadgeCount() {
        // Notifications and moments are left out of this sum; for example 3 likes, 1 visitor and 2
        // flirts give 6.
        return newLikeMeCount + newVisitorCount + newFlirtCount;
    }

    public int getNewLikeMeCount() {
        return newLikeMeCount;
    }

    public int getNewVisitorCount() {
        return newVisitorCount;
    }

    public int getNewFlirtCount() {
        return newFlirtCount;
    }

    public int getTotalVisitorCount() {
        return totalVisitorCount;
    }

    public int getTotalFlirtCount() {
        return totalFlirtCount;
    }

    public int getNewNotificationCount() {
        return newNotificationCount;
    }

    public int getNewMomentCount() {
        return newMomentCount;
    }

    /**
     * Same effect as setValue(7, value).
     */
    public void setNewMomentCount(int newMomentCount) {
        this.newMomentCount = newMomentCount;
    }

    public int getTotalLikeCount() {
        return totalLikeCount;
    }
}
