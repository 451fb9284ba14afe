/*
 * Checks the match bar on the fourth tab for a user Hugo, with one seeded user who only likes him
 * and one whose like he returns. The bar's first item leads to who liked him, where a free user is
 * sent to VipPurchaseActivity. The next item opens the match's profile, and the "all" link lists
 * matches only. Having looked at the match brings the bar's new-match count from 1 to 0.
 */
package com.dradefen.cougard.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dradefen.cougard.AppRunner;
import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.activity.HomeActivity;
import com.dradefen.cougard.presentation.activity.LikedHistoryActivity;
import com.dradefen.cougard.presentation.activity.LinksActivity;
import com.dradefen.cougard.presentation.activity.UserInfoActivity;
import com.dradefen.cougard.presentation.activity.VipPurchaseActivity;
import com.google.android.material.tabs.TabLayout;

import cougard.stub.DiscoveryApi;
import cougard.stub.RestApi;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatchesTest {

    @Test
    public void theMatchBarShowsNewMatchesAndItsLikesTileLeadsToWhoLikedMe() throws Exception {
        AppRunner runner = new AppRunner();
        RestApi api = AppRunner.rest().api;
        String me = runner.signIn("Hugo", 1).getJSONObject("user").getString("uid");
        String grace = DiscoveryApi.uidOf(api, "Grace");
        // Helen likes Hugo one way, while Grace and Hugo like each other, so only Grace is a
        // match.
        DiscoveryApi.callAs(api, DiscoveryApi.uidOf(api, "Helen"), "search/action", "option", "like", "uid", me);
        DiscoveryApi.callAs(api, grace, "search/action", "option", "like", "uid", me);
        DiscoveryApi.callAs(api, me, "search/action", "option", "like", "uid", grace);
        runner.locate(40.72, -73.99);
        runner.launch();
        Activity home = runner.followUntil(Duration.ofSeconds(10), () -> runner.top() instanceof HomeActivity);
        ((TabLayout) home.findViewById(R.id.home_tabs)).getTabAt(3).select();
        runner.followUntil(Duration.ofSeconds(10), () -> AppRunner.texts(home).contains("match_bar_title: New matches (1)"));
        assertTrue(AppRunner.texts(home).contains("match_bar_title: New matches (1)"));
        RecyclerView bar = home.findViewById(R.id.match_bar_list);
        // Two items: position 0 opens who liked Hugo, and position 1 is Grace.
        assertEquals(2, bar.getAdapter().getItemCount());

        bar.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity likes = runner.followUntil(Duration.ofSeconds(2), () -> runner.top() instanceof LikedHistoryActivity);
        RecyclerView likers = likes.findViewById(R.id.links_list);
        // Both Helen and Grace liked him, so the list has 2 items.
        runner.followUntil(Duration.ofSeconds(10), () -> likers.getAdapter().getItemCount() == 2);
        assertEquals(2, likers.getAdapter().getItemCount());
        // Hugo has no VIP status, so the VIP bar shows and tapping a liker opens the purchase
        // screen.
        assertEquals(View.VISIBLE, likes.findViewById(R.id.links_vip_bar).getVisibility());
        likers.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(runner.followUntil(Duration.ofSeconds(2), () -> runner.top() instanceof VipPurchaseActivity) instanceof VipPurchaseActivity);
        runner.top().finish();
        runner.follow(Duration.ofSeconds(1));
        likes.finish();
        runner.follow(Duration.ofSeconds(1));

        bar.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Waits for Grace's profile to load fully, up to her about-me text.
        Activity profile = runner.followUntil(Duration.ofSeconds(10), () -> runner.top() instanceof UserInfoActivity
                && AppRunner.texts(runner.top()).contains("user_info_about_me: Hi, I am Grace."));
        assertTrue(AppRunner.texts(profile).contains("user_info_nickname: Grace"));
        profile.finish();
        runner.follow(Duration.ofSeconds(1));
        home.findViewById(R.id.match_bar_all_match).performClick();
        Activity all = runner.followUntil(Duration.ofSeconds(10), () -> runner.top() instanceof LinksActivity
                && AppRunner.texts(runner.top()).toString().contains("link_item_nick"));
        // The all-matches list has Grace and not Helen, whose like was never returned.
        assertTrue(AppRunner.texts(all).toString().contains("link_item_nick: Grace, "));
        assertFalse(AppRunner.texts(all).toString().contains("Helen"));
        all.finish();
        // After Grace's profile has been opened and the screens closed, the bar shows no new
        // matches.
        runner.followUntil(Duration.ofSeconds(10), () -> AppRunner.texts(home).contains("match_bar_title: New matches (0)"));
        assertTrue(AppRunner.texts(home).contains("match_bar_title: New matches (0)"));
    }
}
