package com.dradefen.cougard.tool;

import android.util.LruCache;

import com.dradefen.cougard.bean.People;

/**
 * In-memory cache of other users' details (from me/intro), keyed by user id. An entry is dropped
 * whenever an action changes that user's state, so the next open reloads it from the server.
 */
public class UserCache {
    private static final LruCache<String, People> peopleCache = new LruCache<>(50);

    public static People getPeople(String id) {
        return peopleCache.get(id);
    }

    public static void savePeople(People people) {
        peopleCache.put(people.getId(), people);
    }

    public static void removePeople(String id) {
        peopleCache.remove(id);
    }
}
