package com.dradefen.cougard;

import com.dradefen.cougard.bean.Badge;
import com.dradefen.cougard.bean.Profile;
import com.dradefen.cougard.bean.RegData;
import com.dradefen.cougard.bean.SearchFilter;
import com.dradefen.cougard.tool.DateTimeUtil;
import com.dradefen.cougard.tool.ProfileHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * What the app holds about the signed-in user: the profile (kept in the "profile" preferences),
 * the sign-up data being gathered, badge counts, search filters, blocked users and the daily
 * swipe counters.
 */
public class UserInfoHolder {

    /** Likes a free user may give on the swipe cards in one day. */
    public static final int MATCH_PLAY_DAY_LIMIT = 50;

    private static UserInfoHolder instance;

    private Profile profile;
    private RegData regData;
    private final Badge badge = new Badge();
    private final NotificationSettings notificationSettings = new NotificationSettings();
    private final Map<String, SearchFilter> searchFilters = new HashMap<>();
    private final Set<String> blockedUsers = new HashSet<>();
    private int matchPlayRoundCount;
    private boolean holdOnline;

    public static synchronized UserInfoHolder getInstance() {
        if (instance == null) {
            instance = new UserInfoHolder();
        }
        return instance;
    }

    public static Profile getMyProfile() {
        return getInstance().getProfile();
    }

    /**
     * The saved profile, read from the preferences on first use; an empty one when none is saved.
     */
    public synchronized Profile getProfile() {
        if (profile == null) {
            profile = new Profile();
            ProfileHelper.initProfile(profile, CougarDApp.getSharedPreferenceUtils().getData("profile"));
        }
        return profile;
    }

    public synchronized void saveProfile(Profile profile) {
        this.profile = profile;
        ProfileHelper.saveProfileToSharedPreference(profile);
    }

    public RegData getRegData() {
        if (regData == null) {
            regData = new RegData();
        }
        return regData;
    }

    public Badge getBadge() {
        return badge;
    }

    public NotificationSettings getNotificationSettings() {
        return notificationSettings;
    }

    public SearchFilter getSearchFilter(String key) {
        SearchFilter filter = searchFilters.get(key);
        if (filter == null) {
            filter = new SearchFilter();
            searchFilters.put(key, filter);
        }
        return filter;
    }

    public void setSearchFilter(String key, SearchFilter filter) {
        searchFilters.put(key, filter);
    }

    public void addBlockedUser(String uid) {
        blockedUsers.add(uid);
    }

    public void removeBlockedUser(String uid) {
        blockedUsers.remove(uid);
    }

    /**
     * "true" once the chat history with this user has been loaded from the server.
     */
    public String isMessageHistoryLoad(String uid) {
        return CougarDApp.getSharedPreferenceUtils().getStringData("history_mark", uid);
    }

    /**
     * Set while the chat hands over to another screen (the photo album) and should stay online.
     */
    public void setHoldOnline(boolean holdOnline) {
        this.holdOnline = holdOnline;
    }

    private static String dailyKey(String key) {
        return key + "_" + DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.simpleSdf);
    }

    public void addDailyCount(String key) {
        CougarDApp.getSharedPreferenceUtils().updatePreference("daily_count", dailyKey(key), getDailyCount(key) + 1);
    }

    public int getDailyCount(String key) {
        return CougarDApp.getSharedPreferenceUtils().getIntData("daily_count", dailyKey(key));
    }

    /**
     * Counts a like on the swipe cards: in this round (since the app started) and today.
     */
    public void addMatchPlayRoundCount() {
        matchPlayRoundCount++;
        addDailyCount("match_play_like");
    }

    public int getMatchPlayRoundCount() {
        return matchPlayRoundCount;
    }

    /** Likes left today for a free user. */
    public int getMatchPlayCountDown() {
        return MATCH_PLAY_DAY_LIMIT - getDailyCount("match_play_like");
    }

    public boolean isMatchPlayDayLimit() {
        return !getProfile().isVip() && getMatchPlayCountDown() <= 0;
    }

    /**
     * Forgets the signed-in user (log out).
     */
    public synchronized void clear() {
        profile = null;
        regData = null;
        searchFilters.clear();
        blockedUsers.clear();
        matchPlayRoundCount = 0;
        CougarDApp.getSharedPreferenceUtils().clearPreferences("profile");
        CougarDApp.getSharedPreferenceUtils().clearPreferences("history_mark");
    }

    public static class NotificationSettings {
        /**
         * Saved as "subscription_verify"/"value": 2 turns the new-message notification off.
         */
        public void setNewMessageNotification(boolean on) {
            CougarDApp.getSharedPreferenceUtils().updatePreference("subscription_verify", "value", on ? 1 : 2);
        }
    }
}
