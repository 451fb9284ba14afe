/*
 * Checks, through the whole app, how purchases held by Play change the user's VIP state. Each test
 * first runs without Play installed, to see the unpaid baseline. It then installs Play with a
 * purchase in held and opens the app again, so start-up or the settings screen sees it. The
 * restore test also clicks the settings button and ends the resulting flow with Play.complete.
 */
package com.dradefen.cougard.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.billingclient.api.Purchase;
import com.dradefen.cougard.AppRunner;
import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.presentation.activity.HomeActivity;
import com.dradefen.cougard.presentation.activity.SettingActivity;

import cougard.stub.DiscoveryApi;
import cougard.stub.RestApi;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What billing holds: the subscription check at start and the restore in the settings. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    private final AppRunner runner = new AppRunner();
    /**
     * The server-side API whose user records the tests read, and write to set VIP directly.
     */
    private final RestApi api = AppRunner.rest().api;

    private void startApp() throws Exception {
        runner.launch();
        // Waits up to 8 seconds for the home screen, then lets the app run 2 more seconds so work
        // started with it gets time to finish.
        runner.followUntil(Duration.ofSeconds(8), () -> runner.top() instanceof HomeActivity);
        runner.follow(Duration.ofSeconds(2));
    }

    @Test
    public void theCheckAtStartMakesVipOnlyForASubscriptionPlayHolds() throws Exception {
        String me = runner.signIn("Stella", 2).getJSONObject("user").getString("uid");
        startApp();
        // Without Play installed, the server still records the user as not VIP.
        assertEquals(0, DiscoveryApi.user(api, me).getInt("vip_status"));
        assertFalse(UserInfoHolder.getMyProfile().isVip());

        // paid in Play while the app was away, so never checked nor acknowledged
        Purchase subscription = Play.purchase("cougard_vip_3", "vip3-" + me);
        // Installed with no skus, so nothing is for sale. queryPurchasesAsync ignores sold,
        // however, so the held subscription is still found.
        Play play = Play.install();
        play.held.add(subscription);
        // A second start, so the start-up check runs again, now against the installed Play.
        startApp();
        runner.followUntil(Duration.ofSeconds(5), () -> UserInfoHolder.getMyProfile().isVip());
        assertEquals(1, DiscoveryApi.user(api, me).getInt("vip_status"));
        assertTrue(UserInfoHolder.getMyProfile().isVip());
        // The token in finished shows the app consumed or acknowledged the purchase once it had
        // granted VIP.
        assertTrue(play.finished.contains(subscription.getPurchaseToken()));
    }

    @Test
    public void theRestoreBuysAgainASubscriptionThatWillNotRenew() throws Exception {
        String me = runner.signIn("Rosa", 2).getJSONObject("user").getString("uid");
        // Makes the user VIP on the server only, with nothing held by Play yet.
        DiscoveryApi.user(api, me).put("vip_status", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class);
        // Without Play, the restore button stays hidden even for a VIP user.
        assertFalse(runner.start(SettingActivity.class, intent).findViewById(R.id.settings_restore_purchase).isShown());

        Play play = Play.install("cougard_vip_1");
        // Already acknowledged, but autoRenewing is false, so this subscription will not renew.
        play.held.add(Play.purchase("cougard_vip_1", "vip1-" + me, 0, false, true));
        startApp();
        SettingActivity settings = runner.start(SettingActivity.class, intent);
        assertTrue(settings.findViewById(R.id.settings_restore_purchase).isShown());
        settings.findViewById(R.id.settings_restore_purchase).performClick();
        // Clicking restore asked for exactly one purchase flow.
        assertEquals(1, play.flows);

        // A new token with the defaults, so it renews. Once this purchase arrives, the restore
        // button is expected to hide again.
        Play.complete(Play.purchase("cougard_vip_1", "vip1-renewed-" + me));
        runner.followUntil(Duration.ofSeconds(5), () -> !settings.findViewById(R.id.settings_restore_purchase).isShown());
        assertFalse(settings.findViewById(R.id.settings_restore_purchase).isShown());
    }
}
