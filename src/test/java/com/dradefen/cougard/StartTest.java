/*
 * Checks where launching the app from its launcher leads after four seconds of followed time.
 * Without a stored session the splash hands over to the welcome screen, and after signIn it hands
 * over to the home screen with its tabs.
 */
package com.dradefen.cougard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dradefen.cougard.presentation.activity.HomeActivity;
import com.dradefen.cougard.presentation.activity.WelcomeActivity;
import com.google.android.material.tabs.TabLayout;

import cougard.stub.DiscoveryApi;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withoutASessionTheSplashLeadsToWelcome() throws Exception {
        AppRunner runner = new AppRunner();
        Activity splash = runner.launch();
        Activity top = runner.follow(Duration.ofSeconds(4));
        assertTrue(top instanceof WelcomeActivity);
        // The splash must have finished itself rather than stay below the welcome screen.
        assertTrue(splash.isFinishing());
        assertTrue(top.findViewById(R.id.welcome_sign_up).isShown());
        assertTrue(top.findViewById(R.id.welcome_log_in).isShown());
    }

    @Test
    public void withASavedSessionTheSplashLeadsHomeAndItsTabs() throws Exception {
        AppRunner runner = new AppRunner();
        String uid = runner.signIn("Anna", 2).getJSONObject("user").getString("uid");
        DiscoveryApi.user(AppRunner.rest().api, uid).put("coins", 30);
        runner.launch();
        Activity top = runner.follow(Duration.ofSeconds(4));
        assertTrue(top instanceof HomeActivity);
        TabLayout tabs = top.findViewById(R.id.home_tabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals("Anna", UserInfoHolder.getInstance().getProfile().getNickname());
        // onAuthenticated fetched the overview: the profile holds what the server has now
        assertEquals(30, UserInfoHolder.getInstance().getProfile().getCoins());
    }
}
