package com.scwang.smartrefresh.layout.util;

import android.content.res.Resources;

/**
 * Stand-in for SmartRefreshLayout 1.x's SmartUtil (not served here): the dp to px conversion.
 */
public class SmartUtil {

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
