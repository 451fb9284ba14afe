/*
 * Opens a SharedPreferences file by name through get in every method, then reads, writes or clears
 * it; writes are committed with apply. Writes go through put, which picks the typed editor call.
 * Reads use typed getters with zero or empty defaults. getData returns a snapshot map whose
 * removals are also written back to the file.
 */
package com.dradefen.cougard.tool;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Named preference files ("flags", "profile", ...) read and written by key. A value is stored
 * under the type it has: Integer, Long, Float, Boolean or, for anything else, its String form.
 */
public class SharedPreferenceUtils {

    private final Context context;

    public SharedPreferenceUtils(Context context) {
        // Holding the application context keeps this object from retaining an activity.
        this.context = context.getApplicationContext();
    }

    private SharedPreferences get(String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * A missing key gives 0. A key stored under another type throws ClassCastException from
     * SharedPreferences.
     */
    public int getIntData(String file, String key) {
        return get(file).getInt(key, 0);
    }

    public long getLongData(String file, String key) {
        return get(file).getLong(key, 0L);
    }

    public String getStringData(String file, String key) {
        // A missing key gives an empty string rather than null.
        return get(file).getString(key, "");
    }

    public void updatePreference(String file, String key, Object value) {
        SharedPreferences.Editor editor = get(file).edit();
        put(editor, key, value);
        // apply updates memory at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * All entries share one editor and one apply, so they are committed together.
     */
    public void savePreference(String file, Map<String, Object> values) {
        SharedPreferences.Editor editor = get(file).edit();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            put(editor, entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    public void removePreference(String file, String key) {
        get(file).edit().remove(key).apply();
    }

    public void clearPreferences(String file) {
        get(file).edit().clear().apply();
    }

    /**
     * All values of a file. Removing an entry through the map's views removes it from the file.
     */
    public Map<String, ?> getData(String file) {
        final SharedPreferences preferences = get(file);
        // A copy of the file's values: later writes to the file do not show in the returned map.
        final Map<String, Object> values = new HashMap<>(preferences.getAll());
        // AbstractMap builds get, containsKey and remove on entrySet, and its put is unsupported.
        // remove(key) and clear go through the iterator's remove, so they also delete from the
        // file.
        return new AbstractMap<String, Object>() {
            @Override
            public Set<Entry<String, Object>> entrySet() {
                return new AbstractSet<Entry<String, Object>>() {
                    @Override
                    public Iterator<Entry<String, Object>> iterator() {
                        final Iterator<Entry<String, Object>> iterator = values.entrySet().iterator();
                        return new Iterator<Entry<String, Object>>() {
                            private Entry<String, Object> current;

                            @Override
                            public boolean hasNext() {
                                return iterator.hasNext();
                            }

                            @Override
                            public Entry<String, Object> next() {
                                current = iterator.next();
                                return current;
                            }

                            @Override
                            public void remove() {
                                // The copy is updated first, so a remove without a prior next
                                // throws before the file is touched.
                                iterator.remove();
                                preferences.edit().remove(current.getKey()).apply();
                            }
                        };
                    }

                    @Override
                    public int size() {
                        return values.size();
                    }
                };
            }
        };
    }

    private static void put(SharedPreferences.Editor editor, String key, Object value) {
        // A null value deletes the key instead of storing it.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Any other type is kept as text, e.g. a Double 1.5 becomes "1.5" and reads back only
            // through getStringData.
            editor.putString(key, value.toString());
        }
    }
}
