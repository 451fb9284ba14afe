package com.dradefen.cougard;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): runs the app from its launcher with the stand-ins running,
 * follows the screens it opens while the splash plays, and prints the screen it reaches with its
 * texts. -Dopen=SomeActivity opens that screen instead, for a demo user signed in on the
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRunner runner = new AppRunner();
        String open = System.getProperty("open", "");
        Activity top;
        if (open.isEmpty()) {
            runner.launch();
            top = runner.follow(Duration.ofSeconds(6));
        } else {
            runner.signIn("Demo", 1);
            String name = open.contains(".") ? open : "com.dradefen.cougard.presentation.activity." + open;
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            runner.start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
            top = runner.follow(Duration.ofSeconds(3));
        }
        System.out.println("Screen: " + top.getClass().getSimpleName());
        for (String text : AppRunner.texts(top)) {
            System.out.println("  " + text);
        }
    }
}
