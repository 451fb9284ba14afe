package com.dradefen.cougard.tool;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces loaded from the root of the assets folder by file name, e.g. "cougard_nor.ttf".
 * A font that is not in the assets falls back to Typeface.DEFAULT.
 */
public class FontCache {
    private static final Map<String, Typeface> fontCache = new HashMap<>();

    public static synchronized Typeface getTypeface(String file, Context context) {
        Typeface typeface = fontCache.get(file);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), file);
            } catch (RuntimeException e) {
                Log.w("FontCache", "Font asset not found: " + file);
                typeface = Typeface.DEFAULT;
            }
            fontCache.put(file, typeface);
        }
        return typeface;
    }
}
