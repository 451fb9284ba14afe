/*
 * Vibrates the device once for the given milliseconds through the app-wide context, and does
 * nothing where no vibrator exists.
 */
package com.dradefen.cougard.tool;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.dradefen.cougard.CougarDApp;

public class VibrateUtils {

    public static void vibrate(long milliseconds) {
        Vibrator vibrator = (Vibrator) CougarDApp.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) return;
        // Android 8 and later take a one-shot effect at default strength.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }
}
