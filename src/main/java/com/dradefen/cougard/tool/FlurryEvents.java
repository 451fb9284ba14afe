package com.dradefen.cougard.tool;

import android.content.Context;
import android.util.Log;

/**
 * Analytics events. There is no analytics backend, so each event is only written to the log.
 */
public class FlurryEvents {
    private static final String TAG = "FlurryEvents";

    public static void logEvent(Context context, String event, String paramKey, String paramValue) {
        Log.i(TAG, event + " {" + paramKey + "=" + paramValue + "}");
    }
}
