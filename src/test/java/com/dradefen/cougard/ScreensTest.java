/*
 * Opens each activity of the app's manifest in turn for a signed-in demo user, with the intent
 * that StartApp builds for -Dopen, and lets half a second of app time pass. Failures are gathered
 * rather than thrown, so one run reports every screen that fails to open.
 */
package com.dradefen.cougard;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start command's -Dopen=X: every activity of the manifest opens for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo[] activities = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : activities) {
            // A fresh runner for each activity resets the app's singletons and starts an empty
            // activity stack, so one screen's leftovers cannot break the next.
            AppRunner runner = new AppRunner();
            runner.signIn("Demo", 1);
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
                runner.start(cls, StartApp.intentFor(cls));
                runner.follow(Duration.ofMillis(500));
            } catch (Throwable e) {
                failed.add(info.name + ": " + e);
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
