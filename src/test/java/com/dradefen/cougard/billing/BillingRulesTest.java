/*
 * Checks what a Google Play purchase must pass before the app grants anything. The cases are
 * cancelled, already-owned, pending and server-refused results on the VIP paywall, and a coin
 * purchase that Play still holds when the coin store reopens. Each test signs in through
 * AppRunner, opens a screen with open and feeds results through the Play helper. It then compares
 * the server's user record with the app's cached profile.
 */
package com.dradefen.cougard.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase;
import com.dradefen.cougard.AppRunner;
import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.presentation.activity.CoinBalanceActivity;
import com.dradefen.cougard.presentation.activity.VipPurchaseActivity;

import cougard.stub.DiscoveryApi;
import cougard.stub.RestApi;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What a purchase has to pass before it counts. */
@RunWith(RobolectricTestRunner.class)
public class BillingRulesTest {

    private final AppRunner runner = new AppRunner();
    private final RestApi api = AppRunner.rest().api;

    private <T extends Activity> T open(Class<T> screen) {
        // One second after start lets the screen finish loading before results are fed to it.
        T activity = runner.start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
        runner.follow(Duration.ofSeconds(1));
        return activity;
    }

    /** The alert messages that the screen shows. */
    private static long alerts(Activity activity, int message) {
        // Counts exact matches only, so an alert shown twice gives 2 and fails an expected 1.
        String text = "alert_dialog_tip: " + activity.getString(message);
        return AppRunner.texts(activity).stream().filter(text::equals).count();
    }

    @Test
    public void cancelledPendingAndRefusedPurchasesChangeNothing() throws Exception {
        String me = runner.signIn("Nina", 2).getJSONObject("user").getString("uid");
        VipPurchaseActivity paywall = open(VipPurchaseActivity.class);
        // A cancel is expected to show no alert at all, and the already-owned code its own alert.
        Play.complete(BillingResponseCode.USER_CANCELED, null);
        Play.complete(BillingResponseCode.ITEM_ALREADY_OWNED, null);
        // Built as pending: it must raise the pending alert and grant nothing.
        Play.complete(Play.purchase("cougard_vip_3", "vip3-pending-" + me, 4, true, false));
        // This purchase is expected to fail the server's verification, which is the
        // billing_verify_failed count below.
        Play.complete(Play.purchase("cougard_vip_12", "vip12-" + me));
        runner.follow(Duration.ofSeconds(2));

        // The counts line up with the four messages: a cancel shows nothing, and already-owned,
        // pending and refused each show one alert.
        assertEquals(List.of(0L, 1L, 1L, 1L), List.of(alerts(paywall, R.string.billing_purchase_failed),
                alerts(paywall, R.string.billing_already_owned), alerts(paywall, R.string.billing_purchase_pending),
                alerts(paywall, R.string.billing_verify_failed)));
        assertEquals(0, DiscoveryApi.user(api, me).getInt("vip_status"));
        assertFalse(UserInfoHolder.getMyProfile().isVip());
    }

    /** A coin purchase that was counted but never consumed is finished when the store opens, and counts once. */
    @Test
    public void theStoreFinishesACoinPurchasePlayStillHoldsWithoutCountingItTwice() throws Exception {
        String me = runner.signIn("Tara", 2).getJSONObject("user").getString("uid");
        open(CoinBalanceActivity.class);
        Purchase purchase = Play.purchase("cougard_coins_500", "coins500-" + me);
        Play.complete(purchase);
        // The first pass counts the coins once, bringing the balance from 0 to 500.
        runner.followUntil(Duration.ofSeconds(15), () -> UserInfoHolder.getMyProfile().getCoins() == 500);

        // A fresh install holding the same purchase acts as Play still owning it unconsumed when
        // the store opens again.
        Play play = Play.install();
        play.held.add(purchase);
        open(CoinBalanceActivity.class);
        // The purchase's token must be finished while the balance stays at 500, not 1000, on both
        // the server and in the profile.
        runner.followUntil(Duration.ofSeconds(15), () -> play.finished.contains(purchase.getPurchaseToken()));
        assertTrue(play.finished.contains(purchase.getPurchaseToken()));
        assertEquals(500, DiscoveryApi.user(api, me).getInt("coins"));
        assertEquals(500, UserInfoHolder.getMyProfile().getCoins());
    }
}
