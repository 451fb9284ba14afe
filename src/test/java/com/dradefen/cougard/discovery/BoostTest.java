/*
 * Tests the boost that puts the user at the head of the rank list. The first test pays with coins
 * on the server, then checks the head of the list through the REST API, the app's profile and
 * AddExposureService. The second shows a boost refused by the server when the app's locally set
 * balance is not backed by the server, which leads to CoinBalanceActivity.
 */
package com.dradefen.cougard.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dradefen.cougard.AppRunner;
import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.presentation.activity.AddExposureActivity;
import com.dradefen.cougard.presentation.activity.CoinBalanceActivity;
import com.dradefen.cougard.presentation.activity.HomeActivity;

import cougard.stub.DiscoveryApi;
import cougard.stub.RestApi;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BoostTest {

    private final AppRunner runner = new AppRunner();
    /**
     * The REST API used to read and change server-side users directly.
     */
    private final RestApi api = AppRunner.rest().api;

    /**
     * Asks rank/list as the given user and returns the uid of its first item; it fails if the list
     * is empty.
     */
    private static String firstOfList(RestApi api, String uid) throws Exception {
        return DiscoveryApi.callAs(api, uid, "rank/list").getJSONArray("items").getJSONObject(0).getString("uid");
    }

    @Test
    public void fiftyCoinsPutTheUserAtTheHeadOfTheTopListWhichReloads() throws Exception {
        String me = runner.signIn("Bella", 2).getJSONObject("user").getString("uid");
        // The server account gets 60 coins, 50 of which the boost spends, as the later checks for
        // 10 show.
        DiscoveryApi.user(api, me).put("coins", 60);
        runner.locate(40.72, -73.99);
        runner.launch();
        Activity home = runner.followUntil(Duration.ofSeconds(10), () -> runner.top() instanceof HomeActivity);
        // Waits until the app's own profile shows the 60 coins before the boost is tried.
        runner.followUntil(Duration.ofSeconds(10), () -> UserInfoHolder.getMyProfile().getCoins() == 60);
        home.findViewById(R.id.exposure_view_all).performClick();
        Activity boost = runner.followUntil(Duration.ofSeconds(5), () -> runner.top() instanceof AddExposureActivity
                && AppRunner.texts(runner.top()).toString().contains("user_item_nick"));
        // Bella must not be listed before she boosts.
        assertFalse(AppRunner.texts(boost).contains("user_item_nick: Bella"));

        boost.findViewById(R.id.boost_btn).performClick();
        // The first click opens the boost choice and the second confirms it.
        boost.findViewById(R.id.boost_button).performClick();
        runner.followUntil(Duration.ofSeconds(10), () -> AppRunner.texts(boost).contains("user_item_nick: Bella"));
        assertEquals(me, firstOfList(api, me));
        // 60 − 50 leaves 10 on the server, and the app's profile must agree.
        assertEquals(10, DiscoveryApi.user(api, me).getInt("coins"));
        assertEquals(10, UserInfoHolder.getMyProfile().getCoins());
        assertTrue(AppRunner.texts(boost).contains("user_item_nick: Bella"));
        assertEquals(me, CougarDApp.getAddExposureService().getRankTopList().getFirst().getId());
    }

    @Test
    public void theServerRefusesABoostWithoutTheCoinsAndTheCoinBalanceOpens() throws Exception {
        String me = runner.signIn("Nora", 2).getJSONObject("user").getString("uid");
        // Only the local profile is given 50 coins, the same amount the first test's boost cost,
        // so any refusal comes from the server.
        UserInfoHolder.getMyProfile().setCoins(50);
        Activity boost = runner.start(AddExposureActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddExposureActivity.class));
        boost.findViewById(R.id.boost_btn).performClick();
        boost.findViewById(R.id.boost_button).performClick();
        assertTrue(runner.followUntil(Duration.ofSeconds(10), () -> runner.top() instanceof CoinBalanceActivity) instanceof CoinBalanceActivity);
        // After the refusal Nora's uid appears nowhere in rank/list.
        assertFalse(DiscoveryApi.callAs(api, me, "rank/list").toString().contains("\"uid\":\"" + me + "\""));
        // The refused boost leaves the local 50 coins untouched.
        assertEquals(50, UserInfoHolder.getMyProfile().getCoins());
    }
}
