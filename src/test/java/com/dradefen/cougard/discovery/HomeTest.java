/*
 * Checks the home screen's five tabs and the like badge, which the server feeds. The test makes a
 * seeded user like the new one, waits for the badge, steps through the tabs while checking that
 * only the matching fragment is visible, then opens the likes screen and checks that the badge
 * clears both in the app and on the server. PAGES lists the fragment classes in the same order as
 * the tab indexes.
 */
package com.dradefen.cougard.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dradefen.cougard.AppRunner;
import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.presentation.activity.HomeActivity;
import com.dradefen.cougard.presentation.activity.LinksActivity;
import com.dradefen.cougard.presentation.fragment.AccountFragment;
import com.dradefen.cougard.presentation.fragment.ContactListFragment;
import com.dradefen.cougard.presentation.fragment.MomentFragment;
import com.dradefen.cougard.presentation.fragment.SwipeFragment;
import com.dradefen.cougard.presentation.fragment.UserShowFragment;
import com.google.android.material.tabs.TabLayout;

import cougard.stub.DiscoveryApi;
import cougard.stub.RestApi;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Index i is the fragment that tab i must show.
     */
    private static final Class<?>[] PAGES = {UserShowFragment.class, SwipeFragment.class, MomentFragment.class,
            ContactListFragment.class, AccountFragment.class};

    @Test
    public void theFiveTabsSwitchAndTheBadgesComeFromTheServer() throws Exception {
        AppRunner runner = new AppRunner();
        RestApi api = AppRunner.rest().api;
        String me = runner.signIn("Owen", 1).getJSONObject("user").getString("uid");
        // Susan likes Owen on the server before launch, so the badge starts at 1.
        DiscoveryApi.callAs(api, DiscoveryApi.uidOf(api, "Susan"), "search/action", "option", "like", "uid", me);
        runner.locate(40.72, -73.99);
        runner.launch();
        Activity home = runner.followUntil(Duration.ofSeconds(10), () -> runner.top() instanceof HomeActivity);
        runner.followUntil(Duration.ofSeconds(10), () -> UserInfoHolder.getInstance().getBadge().getNewLikeMeCount() == 1);

        TabLayout tabs = home.findViewById(R.id.home_tabs);
        // Tabs 1 to 4 are stepped through, and tab 0 is checked at the end after the return from
        // LinksActivity.
        for (int i : new int[] {1, 2, 3, 4}) {
            tabs.getTabAt(i).select();
            runner.follow(Duration.ofSeconds(1));
            assertOnlyVisible(home, PAGES[i]);
        }
        // The account tab, last selected, shows the new and total counts, both 1.
        assertTrue(AppRunner.texts(home).contains("my_like_count: 1"));
        assertTrue(AppRunner.texts(home).contains("my_like_all_count: 1"));

        // Opening the likes entry must clear the new-like count in the app, on the server and on
        // tab 4's indicator.
        home.findViewById(R.id.my_like_item).performClick();
        runner.followUntil(Duration.ofSeconds(10), () -> UserInfoHolder.getInstance().getBadge().getNewLikeMeCount() == 0);
        assertTrue(runner.top() instanceof LinksActivity);
        assertEquals(0, DiscoveryApi.callAs(api, me, "me/over_view").getJSONObject("user").getInt("new_like"));
        assertEquals(View.GONE, tabs.getTabAt(4).getCustomView().findViewById(R.id.home_foot_tab_icon_indicator).getVisibility());
        runner.top().finish();
        runner.follow(Duration.ofSeconds(1));
        // The count text also hides once the likes screen is closed.
        assertEquals(View.GONE, home.findViewById(R.id.my_like_count).getVisibility());

        tabs.getTabAt(0).select();
        runner.follow(Duration.ofSeconds(1));
        assertOnlyVisible(home, PAGES[0]);
    }

    /**
     * Asserts for every fragment that it is visible exactly when its class is the expected page,
     * and uses the simple name as the failure message.
     */
    private static void assertOnlyVisible(Activity home, Class<?> page) {
        for (Fragment fragment : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            assertEquals(fragment.getClass().getSimpleName(), fragment.getClass() == page, fragment.isVisible());
        }
    }
}
