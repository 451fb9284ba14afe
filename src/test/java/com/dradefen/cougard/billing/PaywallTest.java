/*
 * Covers the VIP paywalls: VipPurchaseActivity, the lucky draw offer and the older
 * VipUpgradeActivity reached from the search filter. It also covers the prices Play supplies. In
 * tests that never call Play.install, tapping buy shows billing_unavailable and the user stays
 * non-VIP. A purchase handed to Play.complete then makes the user VIP on both the server and the
 * cached profile, which assertVip compares. Tests sign in through the shared AppRunner and use
 * follow or followUntil to let posted work and requests finish.
 */
package com.dradefen.cougard.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.dradefen.cougard.AppRunner;
import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.presentation.activity.HomeActivity;
import com.dradefen.cougard.presentation.activity.LuckyDrawActivity;
import com.dradefen.cougard.presentation.activity.SearchFilterActivity;
import com.dradefen.cougard.presentation.activity.VipPurchaseActivity;
import com.dradefen.cougard.presentation.activity.VipUpgradeActivity;

import cougard.stub.DiscoveryApi;
import cougard.stub.RestApi;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The three paywalls: without Play nothing is bought; a purchase Play completes makes the user VIP. */
@RunWith(RobolectricTestRunner.class)
public class PaywallTest {

    private final AppRunner runner = new AppRunner();
    private final RestApi api = AppRunner.rest().api;

    private <T extends Activity> T open(Class<T> screen) {
        // Unlike the open in BillingRulesTest, this does not advance time, so callers follow when
        // they need the screen loaded.
        return runner.start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    private static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    private void assertVip(String uid, boolean vip) throws Exception {
        // The server holds VIP as 1 or 0, while the profile holds a boolean.
        assertEquals(vip ? 1 : 0, DiscoveryApi.user(api, uid).getInt("vip_status"));
        assertEquals(vip, UserInfoHolder.getMyProfile().isVip());
    }

    @Test
    public void vipPurchaseShowsThePlansAndOnlyAPurchasePlayCompletesMakesVip() throws Exception {
        String me = runner.signIn("Vera", 2).getJSONObject("user").getString("uid");
        VipPurchaseActivity paywall = open(VipPurchaseActivity.class);
        // The 3-month plan is selected at first. Tapping price_6 updates the total at once, with
        // no follow needed before the check.
        assertTrue(AppRunner.texts(paywall).contains("vip_upgrade_submit_text: Total: $59.99 for 3 months"));
        paywall.findViewById(R.id.price_6).performClick();
        assertTrue(AppRunner.texts(paywall).contains("vip_upgrade_submit_text: Total: $89.99 for 6 months"));
        runner.follow(Duration.ofMillis(100));

        paywall.findViewById(R.id.vip_upgrade_submit).performClick();
        runner.follow(Duration.ofSeconds(1));
        assertTrue(AppRunner.texts(paywall).contains("alert_dialog_tip: " + text(R.string.billing_unavailable)));
        assertVip(me, false);

        Play.complete(Play.purchase("cougard_vip_6", "vip6-" + me));
        // The user becomes VIP only after this purchase, never from the earlier tap that showed
        // billing_unavailable.
        runner.followUntil(Duration.ofSeconds(5), () -> UserInfoHolder.getMyProfile().isVip());
        assertVip(me, true);
        runner.follow(Duration.ofMillis(500));
        // Closing the reward dialog must lead to a screen where dlg_vip_close_cancel is shown.
        paywall.findViewById(R.id.dlg_close).performClick();
        runner.follow(Duration.ofMillis(500));
        assertTrue(paywall.findViewById(R.id.dlg_vip_close_cancel).isShown());
    }

    /** The third visit to the paywall and a day of use make the next start offer the lucky draw, once. */
    @Test
    public void homeShowsTheLuckyDrawOnceAndItsJoinBuysTheOffer() throws Exception {
        String me = runner.signIn("Lucy", 2).getJSONObject("user").getString("uid");
        // 25 * 3600 * 1000 ms is 90,000,000 ms: the first launch is set a day and an hour back.
        CougarDApp.getSharedPreferenceUtils().updatePreference("flags", "first_launch_time", System.currentTimeMillis() - 25 * 3600 * 1000L);
        // Three visits, each finished at once, make up the paywall count the lucky draw needs.
        for (int i = 0; i < 3; i++) {
            open(VipPurchaseActivity.class).finish();
        }
        runner.follow(Duration.ofMillis(200));
        // A new start, which is where the offer appears.
        runner.launch();
        Activity lucky = runner.followUntil(Duration.ofSeconds(8), () -> runner.top() instanceof LuckyDrawActivity);
        assertTrue(lucky instanceof LuckyDrawActivity);
        assertEquals("cougard_vip_20off", lucky.getIntent().getStringExtra("_id"));
        runner.follow(Duration.ofSeconds(2));
        List<String> texts = AppRunner.texts(lucky);
        assertTrue(texts.toString(), texts.contains("lk_new_price: Today only: $23.99"));
        // Only the prefix is matched because the countdown keeps changing: any time from 23:50 to
        // 23:59 passes.
        assertTrue(texts.toString(), texts.toString().contains("lk_join_btn: Join now (23:5"));

        lucky.findViewById(R.id.lk_join_btn).performClick();
        // Join only opens the purchase, and the user is not VIP until Play completes it.
        runner.follow(Duration.ofSeconds(1));
        assertVip(me, false);
        Play.complete(Play.purchase("cougard_vip_20off", "vip20-" + me));
        runner.followUntil(Duration.ofSeconds(5), () -> UserInfoHolder.getMyProfile().isVip());
        assertVip(me, true);

        lucky.findViewById(R.id.lk_close).performClick();
        assertTrue(runner.follow(Duration.ofSeconds(3)) instanceof HomeActivity);
    }

    @Test
    public void theOlderPaywallFromTheSearchFilterBuysTheSixMonthPlan() throws Exception {
        String me = runner.signIn("Olga", 2).getJSONObject("user").getString("uid");
        // The type extra opens the filter in its search preference mode.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchFilterActivity.class).putExtra("type", "search_preference");
        Activity filter = runner.start(SearchFilterActivity.class, intent);
        filter.findViewById(R.id.search_filter_location).performClick();
        Activity paywall = runner.follow(Duration.ofSeconds(1));
        assertTrue(paywall instanceof VipUpgradeActivity);
        assertTrue(AppRunner.texts(paywall).contains("vip_upgrade_month_6_price: $89.99"));

        paywall.findViewById(R.id.vip_upgrade_submit).performClick();
        runner.follow(Duration.ofSeconds(1));
        assertTrue(AppRunner.texts(paywall).contains("alert_dialog_tip: " + text(R.string.billing_unavailable)));
        assertVip(me, false);
        // The alert is dismissed so the success alert can show later.
        paywall.findViewById(R.id.alert_dialog_ok).performClick();
        runner.follow(Duration.ofSeconds(1));

        Play.complete(Play.purchase("cougard_vip_6", "vip6-" + me));
        runner.followUntil(Duration.ofSeconds(5), () -> UserInfoHolder.getMyProfile().isVip());
        assertVip(me, true);
        runner.follow(Duration.ofMillis(500));
        // After the success alert the app returns to the filter, which must hide its VIP intro.
        assertTrue(AppRunner.texts(paywall).contains("alert_dialog_tip: " + text(R.string.vip_upgrade_success)));
        paywall.findViewById(R.id.alert_dialog_ok).performClick();
        assertTrue(runner.follow(Duration.ofSeconds(1)) instanceof SearchFilterActivity);
        assertFalse(filter.findViewById(R.id.search_filter_vip_intro).isShown());
    }

    /** Once the upgrade bought from the search filter goes through, the filter's distance bar drags. */
    @Test
    public void afterTheUpgradeTheSearchFilterDistanceBarDrags() throws Exception {
        String me = runner.signIn("Dora", 2).getJSONObject("user").getString("uid");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchFilterActivity.class).putExtra("type", "search_preference");
        Activity filter = runner.start(SearchFilterActivity.class, intent);
        filter.findViewById(R.id.search_filter_location).performClick();
        Activity paywall = runner.follow(Duration.ofSeconds(1));
        assertTrue(paywall instanceof VipUpgradeActivity);
        Play.complete(Play.purchase("cougard_vip_6", "vip6-" + me));
        runner.followUntil(Duration.ofSeconds(5), () -> UserInfoHolder.getMyProfile().isVip());
        runner.follow(Duration.ofMillis(500));
        paywall.findViewById(R.id.alert_dialog_ok).performClick();
        assertTrue(runner.follow(Duration.ofSeconds(1)) instanceof SearchFilterActivity);

        // a drag from a quarter to three quarters of the bar
        SeekBar distance = filter.findViewById(R.id.search_filter_distance_seekbar);
        // With a bar 400 px wide, the events land at x = 100, 200 and 300, all at half its height.
        // They share one downTime and eventTime.
        int before = distance.getProgress();
        float y = distance.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (float[] step : new float[][] {{MotionEvent.ACTION_DOWN, 0.25f}, {MotionEvent.ACTION_MOVE, 0.5f}, {MotionEvent.ACTION_UP, 0.75f}}) {
            distance.dispatchTouchEvent(MotionEvent.obtain(now, now, (int) step[0], distance.getWidth() * step[1], y, 0));
        }
        assertTrue(runner.follow(Duration.ofSeconds(1)) instanceof SearchFilterActivity);
        // The message shows the progress before and after, so a bar that did not move is visible
        // in the failure.
        assertTrue(before + " -> " + distance.getProgress(), distance.getProgress() != before);
    }

    /** With Play there, the plans show its prices, and only a product Play sells starts a purchase. */
    @Test
    public void pricesAndProductsComeFromPlay() throws Exception {
        runner.signIn("Paula", 2);
        // Play sells only the 1- and 6-month plans. The 3-month price stays at the app's own
        // $59.99, and the 3-month plan, selected at first, cannot be bought.
        Play play = Play.install("cougard_vip_1", "cougard_vip_6");
        // Idling lets the product query finish before the paywall opens and reads its prices.
        shadowOf(Looper.getMainLooper()).idle();
        VipPurchaseActivity paywall = open(VipPurchaseActivity.class);
        List<String> texts = AppRunner.texts(paywall);
        assertTrue(texts.toString(), texts.containsAll(List.of("price_1_price: \u20ac27.99", "price_1_price_mo: EUR27.99/month",
                "price_6_price: \u20ac89.99", "price_6_price_mo: EUR14.99/month", "price_3_price: $59.99")));

        paywall.findViewById(R.id.vip_upgrade_submit).performClick();
        runner.follow(Duration.ofSeconds(1));
        // flows counts purchase flows Play has started. It stays 0 because the selected plan is
        // not sold.
        assertTrue(AppRunner.texts(paywall).contains("alert_dialog_tip: " + text(R.string.billing_product_unavailable)));
        assertEquals(0, play.flows);
        VipPurchaseActivity again = open(VipPurchaseActivity.class);
        again.findViewById(R.id.price_6).performClick();
        runner.follow(Duration.ofMillis(100));
        again.findViewById(R.id.vip_upgrade_submit).performClick();
        // Picking the 6-month plan starts exactly one flow, and it starts within the tap itself,
        // since no follow comes before the check.
        assertEquals(1, play.flows);
    }
}
