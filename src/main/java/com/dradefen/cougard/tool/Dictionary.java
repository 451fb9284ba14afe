/*
 * Maps numeric codes to entries of string-array resources, loading each array once into a shared
 * static cache keyed by its resource id. getItem uses 1-based codes and returns "" when nothing
 * matches. getPreferenceItem uses 0-based indexes and returns "No preference" instead. The
 * multi-item methods map whole lists through getItem.
 */
package com.dradefen.cougard.tool;

import android.content.res.Resources;

import com.dradefen.cougard.CougarDApp;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Dictionary {
    private static Map<Integer, LinkedList<String>> dictionaryCache = new HashMap<>();

    public static final String NO_RESULT = "";

    public final static String NO_PREFERENCE = "No preference";

    public static String getItem(int arrayRes, int index) {
        // Codes are 1-based: 1 gives the first entry. Zero, negative codes and codes past the end
        // give NO_RESULT.
        if (index <= 0) return NO_RESULT;

        try {
            // Both lookup methods fill the same cache. A resource that is not found throws before
            // put, so it is not cached and a later call tries to load it again.
            if (!dictionaryCache.containsKey(arrayRes)) {
                String[] items = CougarDApp.getInstance().getResources().getStringArray(
                        arrayRes);
                LinkedList<String> buf = new LinkedList<>();
                for (String item : items) {
                    buf.add(item);
                }
                dictionaryCache.put(new Integer(arrayRes), buf);
            }
            LinkedList<String> dict = dictionaryCache.get(arrayRes);
            if (index - 1 < dict.size()) {
                return dict.get(index - 1);
            }

        } catch (Resources.NotFoundException e) {
        }
        return NO_RESULT;
    }

    public static String getPreferenceItem(int arrayRes, int index) {
        try {
            if (!dictionaryCache.containsKey(arrayRes)) {
                String[] items = CougarDApp.getInstance().getResources().getStringArray(
                        arrayRes);
                LinkedList<String> buf = new LinkedList<>();
                for (String item : items) {
                    buf.add(item);
                }
                dictionaryCache.put(new Integer(arrayRes), buf);
            }
            LinkedList<String> dict = dictionaryCache.get(arrayRes);
            // Unlike getItem, the index here is 0-based.
            if (index >= 0 && index < dict.size()) {
                return dict.get(index);
            }

        } catch (Resources.NotFoundException e) {
        }
        return NO_PREFERENCE;
    }

    public static String[] getMultiItems(int arrayRes, List<Integer> values) {
        return Dictionary.getMultiItemList(arrayRes, values).toArray(new String[0]);
    }

    public static List<String> getMultiItemList(int arrayRes, List<Integer> values) {
        List<String> result = new LinkedList<>();
        for (Integer v : values) {
            String item = Dictionary.getItem(arrayRes, v);
            // Drops codes that have no entry, and also array entries that are themselves empty
            // strings, since those equal NO_RESULT. A null list, or a null element (through
            // unboxing), throws NullPointerException.
            if (!NO_RESULT.equals(item)) {
                result.add(item);
            }
        }
        return result;
    }
}
