/*
 * Covers the coin store and the coin records screen. signInWithCoins seeds the same balance on the
 * server and in the cached profile. openStore starts CoinBalanceActivity and waits for it to load.
 * assertCoins checks that the two balances still agree. A tap on continue without a Play install
 * only shows billing_unavailable; coins change only when a purchase is handed to Play.complete,
 * and followUntil then waits for the profile to show the new total.
 */
package com.dradefen.cougard.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dradefen.cougard.AppRunner;
import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.presentation.activity.CoinBalanceActivity;
import com.dradefen.cougard.presentation.activity.CoinHistoryActivity;
import com.google.android.material.tabs.TabLayout;

import cougard.stub.DiscoveryApi;
import cougard.stub.RestApi;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The coin store and the coin records. */
@RunWith(RobolectricTestRunner.class)
public class CoinsTest {

    private final AppRunner runner = new AppRunner();
    private final RestApi api = AppRunner.rest().api;

    /**
     * Setting both the server record and the local profile makes the two start equal, so later
     * checks can compare them.
     */
    private String signInWithCoins(String nickname, int coins) throws Exception {
        String me = runner.signIn(nickname, 2).getJSONObject("user").getString("uid");
        DiscoveryApi.user(api, me).put("coins", coins);
        UserInfoHolder.getMyProfile().setCoins(coins);
        return me;
    }

    private CoinBalanceActivity openStore() {
        CoinBalanceActivity store = runner.start(CoinBalanceActivity.class, new Intent(RuntimeEnvironment.getApplication(), CoinBalanceActivity.class));
        // Two seconds let the store show the balance and the pack prices.
        runner.follow(Duration.ofSeconds(2));
        return store;
    }

    private void assertCoins(String uid, int coins) throws Exception {
        assertEquals(coins, DiscoveryApi.user(api, uid).getInt("coins"));
        assertEquals(coins, UserInfoHolder.getMyProfile().getCoins());
    }

    @Test
    public void theStoreShowsTheCoinsAndOnlyAPackPlayCompletesAddsThem() throws Exception {
        String me = signInWithCoins("Cora", 30);
        CoinBalanceActivity store = openStore();
        assertTrue(AppRunner.texts(store).containsAll(List.of("coins_balance_value: 30", "coins_balance_2000_price: $12.99")));
        store.findViewById(R.id.coins_balance_2000).performClick();
        runner.follow(Duration.ofMillis(100));
        // Without Play the continue tap shows billing_unavailable and must leave the 30 coins as
        // they were.
        store.findViewById(R.id.coins_balance_continue).performClick();
        runner.follow(Duration.ofSeconds(1));
        assertTrue(AppRunner.texts(store).contains("alert_dialog_tip: " + store.getString(R.string.billing_unavailable)));
        assertCoins(me, 30);
        // The alert is dismissed so the reward dialog can show later.
        store.findViewById(R.id.alert_dialog_ok).performClick();

        Play.complete(Play.purchase("cougard_coins_2000", "coins2000-" + me));
        // 30 coins plus the 2000 pack gives the 2030 waited for.
        runner.followUntil(Duration.ofSeconds(5), () -> UserInfoHolder.getMyProfile().getCoins() == 2030);
        assertCoins(me, 2030);
        // The reward dialog comes up after the balance changes, so the test waits half a second
        // for its text.
        runner.follow(Duration.ofMillis(500));
        assertTrue(AppRunner.texts(store).contains("dlg_coin_num: +2000"));
        store.findViewById(R.id.dlg_close).performClick();
        // Once the dialog is closed the store's balance must show the new total.
        runner.follow(Duration.ofSeconds(2));
        assertTrue(AppRunner.texts(store).contains("coins_balance_value: 2030"));
    }

    @Test
    public void theRecordsListWhatWasBoughtAndWhatWasSpent() throws Exception {
        String me = signInWithCoins("Rita", 40);
        // A super like made as this user on the server spends coins there. With 40 seeded, 40 - 20
        // + 200 gives the 220 awaited below, and the records show -20.
        DiscoveryApi.callAs(api, me, "search/action", "uid", DiscoveryApi.uidOf(api, "Mark"), "option", "super_like");
        CoinBalanceActivity store = openStore();
        Play.complete(Play.purchase("cougard_coins_200", "coins200-" + me));
        runner.followUntil(Duration.ofSeconds(5), () -> UserInfoHolder.getMyProfile().getCoins() == 220);

        store.findViewById(R.id.coin_balance_details).performClick();
        // Waits until the records screen is on top and has loaded the purchase, not just until it
        // opens.
        Activity records = runner.followUntil(Duration.ofSeconds(5),
                () -> runner.top() instanceof CoinHistoryActivity && AppRunner.texts(runner.top()).contains("record_coins: +200"));
        assertTrue(AppRunner.texts(records).toString(), AppRunner.texts(records).contains("record_title: Bought 200 coins"));
        ((TabLayout) records.findViewById(R.id.coin_his_tabs)).getTabAt(1).select();
        runner.followUntil(Duration.ofSeconds(5), () -> AppRunner.texts(records).contains("record_coins: -20"));
        List<String> texts = AppRunner.texts(records);
        assertTrue(texts.toString(), texts.contains("record_title: Super like") && !texts.contains("record_coins: +200"));
    }
}
