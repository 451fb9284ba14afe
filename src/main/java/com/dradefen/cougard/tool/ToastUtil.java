/*
 * Shows toasts with CougarDApp's context. Each public method resolves its text and hands it to
 * show, which picks the thread by comparing loopers.
 */
package com.dradefen.cougard.tool;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dradefen.cougard.CougarDApp;

/**
 * Toasts on the application context. Calls from other threads are posted to the main thread.
 */
public class ToastUtil {
    /**
     * Bound to the main looper no matter which thread first loads the class.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showShort(int resId) {
        // A resource string is resolved on the calling thread, before any posting.
        show(CougarDApp.getContext().getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    public static void showLong(int resId) {
        show(CougarDApp.getContext().getString(resId), Toast.LENGTH_LONG);
    }

    private static void show(String msg, int duration) {
        // On the main thread the toast shows at once, without going through the message queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(CougarDApp.getContext(), msg, duration).show();
        } else {
            mainHandler.post(() -> Toast.makeText(CougarDApp.getContext(), msg, duration).show());
        }
    }
}
