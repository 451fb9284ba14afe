/*
 * Signs in, seeds the stub server, launches the app and opens the Me tab of the home screen, then
 * checks its labels and the screen each item starts. Started activities are taken one at a time
 * from the application's shadow. Each click must therefore start exactly one activity for the next
 * check to line up.
 */
package com.dradefen.cougard.presentation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dradefen.cougard.AppRunner;
import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.activity.CoinBalanceActivity;
import com.dradefen.cougard.presentation.activity.LinksActivity;
import com.dradefen.cougard.presentation.activity.ProfileEditActivity;
import com.dradefen.cougard.presentation.activity.SettingActivity;
import com.dradefen.cougard.presentation.activity.UserMomentActivity;
import com.dradefen.cougard.presentation.activity.VerificationActivity;
import com.dradefen.cougard.presentation.activity.VipPurchaseActivity;
import com.google.android.material.tabs.TabLayout;

import cougard.stub.DiscoveryApi;
import cougard.stub.RestApi;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {

    /** The Me tab shows what the overview brought and each item opens its own screen. */
    @Test
    public void meTabShowsMyStateAndOpensEachScreen() throws Exception {
        AppRunner runner = new AppRunner();
        String uid = runner.signIn("Anna", 2).getJSONObject("user").getString("uid");
        RestApi api = AppRunner.rest().api;
        // Coins are put on the server record before launch so the overview brings 120.
        DiscoveryApi.user(api, uid).put("coins", 120);
        // Grace likes Anna through the search action, which is expected to show as 1 in both like
        // counts.
        DiscoveryApi.callAs(api, DiscoveryApi.uidOf(api, "Grace"), "search/action", "uid", uid, "option", "like");
        runner.launch();
        Activity home = runner.follow(Duration.ofSeconds(4));
        ((TabLayout) home.findViewById(R.id.home_tabs)).getTabAt(4).select();
        runner.follow(Duration.ofSeconds(1));

        List<String> texts = AppRunner.texts(home);
        assertTrue(texts.toString(), texts.containsAll(List.of("my_nick: Anna", "my_coin_count: 120", "my_like_all_count: 1",
                "my_like_count: 1", "my_verify_btn: Verify now", "my_vip_up: Upgrade to VIP")));

        // Clears the activities started during launch, so the queue holds only those from the
        // clicks below.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        assertOpens(home, R.id.my_verify_btn, VerificationActivity.class, null);
        // The moments screen gets the signed-in uid as user_id.
        assertEquals(uid, assertOpens(home, R.id.my_moments, UserMomentActivity.class, null).getStringExtra("user_id"));
        assertOpens(home, R.id.my_coins, CoinBalanceActivity.class, null);
        assertOpens(home, R.id.my_settings, SettingActivity.class, null);
        assertOpens(home, R.id.my_profile_edit, ProfileEditActivity.class, null);
        assertOpens(home, R.id.my_vip_up, VipPurchaseActivity.class, null);
        assertOpens(home, R.id.my_vip_all_feature, VipPurchaseActivity.class, null);
        // The three list items all open LinksActivity and differ only in the service extra.
        assertOpens(home, R.id.my_like_item, LinksActivity.class, "connect/fav_list");
        assertOpens(home, R.id.my_viewed_item, LinksActivity.class, "connect/view_list");
        assertOpens(home, R.id.my_flirt_item, LinksActivity.class, "connect/flirt_list");
    }

    /**
     * Taps the view, idles the main looper, takes the next started Intent and compares its class
     * name and its "service" extra, which must be null where null is given. Returns the Intent for
     * further checks.
     */
    private static Intent assertOpens(Activity home, int viewId, Class<? extends Activity> screen, String service) {
        home.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(service, started.getStringExtra("service"));
        return started;
    }
}
