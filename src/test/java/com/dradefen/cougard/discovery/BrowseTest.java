/*
 * Tests the home screen's user grid and its filter screen for users signed in at a fixed point in
 * New York. browseAs signs a user in, sets the VIP flag on the server, launches the app and waits
 * for both the grid and the boosted strip. The filter changes the grid through the age slider's
 * listener, or through a map tap and the distance bar. nicknames reads the grid back from the
 * rendered texts.
 */
package com.dradefen.cougard.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;

import androidx.viewpager.widget.ViewPager;

import com.dradefen.cougard.AppRunner;
import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.presentation.activity.HomeActivity;
import com.dradefen.cougard.presentation.activity.MapFilterActivity;
import com.dradefen.cougard.presentation.activity.UserInfoActivity;
import com.dradefen.cougard.presentation.activity.VipPurchaseActivity;
import com.dradefen.cougard.presentation.view.DoubleSeekBar;
import com.dradefen.cougard.tool.ProfileHelper;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import cougard.stub.DiscoveryApi;
import cougard.stub.RestApi;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private final AppRunner runner = new AppRunner();
    private final RestApi api = AppRunner.rest().api;

    /** Signs in at this point and opens the home screen on the user grid. */
    private Activity browseAs(String nickname, int gender, boolean vip) throws Exception {
        String me = runner.signIn(nickname, gender).getJSONObject("user").getString("uid");
        // The VIP flag is written on the server before launch, so the app loads it with the
        // profile.
        DiscoveryApi.user(api, me).put("vip_status", vip ? 1 : 0);
        runner.locate(40.7411, -74.0018);
        runner.launch();
        Activity home = runner.followUntil(Duration.ofSeconds(10), () -> runner.top() instanceof HomeActivity);
        // Both the grid and the boosted strip's adapter must be ready before a test starts to
        // inspect them.
        runner.followUntil(Duration.ofSeconds(10), () -> !nicknames(home).isEmpty()
                && ((ViewPager) home.findViewById(R.id.top_pick_pg)).getAdapter() != null);
        return home;
    }

    private MapFilterActivity openFilter(Activity home) {
        home.findViewById(R.id.user_show_filter).performClick();
        // The filter is expected to be on top one second after the tap, and the cast fails
        // otherwise.
        return (MapFilterActivity) runner.follow(Duration.ofSeconds(1));
    }

    private int age(String nickname) {
        // Computes a seeded user's age from the birthday the server holds, so the age range can be
        // fixed at real users.
        return ProfileHelper.getAge(DiscoveryApi.user(api, DiscoveryApi.uidOf(api, nickname)).optString("birthday"));
    }

    /**
     * Keeps the texts that start with "user_item_nick: " and strips the prefix, so
     * "user_item_nick: Rose" becomes "Rose".
     */
    private static List<String> nicknames(Activity home) {
        List<String> names = new ArrayList<>();
        for (String text : AppRunner.texts(home)) {
            if (text.startsWith("user_item_nick: ")) {
                names.add(text.substring("user_item_nick: ".length()));
            }
        }
        return names;
    }

    @Test
    public void theGridShowsTheUsersOfTheSavedFilterBesideTheBoostedStripAndATapOpensAProfile() throws Exception {
        Activity home = browseAs("Rose", 2, false);
        ViewPager strip = home.findViewById(R.id.top_pick_pg);
        assertTrue(strip.getAdapter().getCount() > 0);
        assertEquals(View.GONE, home.findViewById(R.id.top_list_no_data).getVisibility());

        MapFilterActivity filter = openFilter(home);
        DoubleSeekBar ages = filter.findViewById(R.id.map_loc_age_seekbar);
        // The age range runs from Ryan's age to Daniel's, and afterChange hands the pair to the
        // filter.
        ages.getRangeSliderListener().onMinChanged(age("Ryan"));
        ages.getRangeSliderListener().onMaxChanged(age("Daniel"));
        ages.getRangeSliderListener().afterChange();
        filter.findViewById(R.id.map_loc_done).performClick();
        // Waits for the filtered grid before it is read.
        runner.followUntil(Duration.ofSeconds(10), () -> nicknames(home).containsAll(List.of("Daniel", "Ryan")));

        List<String> shown = nicknames(home);
        // Ryan and Daniel must be shown and Mark must not.
        assertTrue(shown.toString(), shown.containsAll(List.of("Daniel", "Ryan")) && !shown.contains("Mark"));
        // findViewById returns the first avatar in the hierarchy, whose profile must match the
        // first nickname shown.
        home.findViewById(R.id.user_item_avatar).performClick();
        Activity top = runner.followUntil(Duration.ofSeconds(5), () -> runner.top() instanceof UserInfoActivity);
        assertTrue(AppRunner.texts(top).contains("user_info_nickname: " + shown.get(0)));
    }

    @Test
    public void aVipsFarPlaceAndDistanceNarrowTheGrid() throws Exception {
        Activity home = browseAs("Vera", 2, true);
        MapFilterActivity filter = openFilter(home);
        // A map tap picks a point in Los Angeles, far from the user's New York location.
        pick(filter, new LatLng(34.06, -118.25));
        ((SeekBar) filter.findViewById(R.id.map_loc_distance_seekbar)).setProgress(9);
        filter.findViewById(R.id.map_loc_done).performClick();
        runner.followUntil(Duration.ofSeconds(10), () -> List.of("Mark").equals(nicknames(home)));
        assertEquals(List.of("Mark"), nicknames(home));
    }

    @Test
    public void aFreeUserPickingAFarPlaceGetsTheVipPromptAndTheFilterKeepsNoPlace() throws Exception {
        Activity home = browseAs("Fay", 2, false);
        MapFilterActivity filter = openFilter(home);
        pick(filter, new LatLng(34.06, -118.25));
        filter.findViewById(R.id.map_loc_done).performClick();
        // For a free user the far place opens VipPurchaseActivity instead of applying.
        assertTrue(runner.followUntil(Duration.ofSeconds(2), () -> runner.top() instanceof VipPurchaseActivity) instanceof VipPurchaseActivity);
        runner.top().finish();
        runner.follow(Duration.ofSeconds(1));
        filter.findViewById(R.id.map_loc_done).performClick();
        runner.follow(Duration.ofSeconds(1));
        // After the prompt is closed and Done is pressed again, the saved filter's latitude is 0,
        // so no place was stored.
        assertEquals(0, UserInfoHolder.getInstance().getSearchFilter("filter_preference").getLatitude(), 0);
    }

    private void pick(MapFilterActivity filter, LatLng place) {
        SupportMapFragment map = (SupportMapFragment) filter.getSupportFragmentManager().findFragmentById(R.id.map_loc_map);
        // getMapAsync calls back once the map is ready, and the click is simulated there; the 500
        // ms follow gives that callback time to run.
        map.getMapAsync(googleMap -> googleMap.performMapClick(place));
        runner.follow(Duration.ofMillis(500));
    }
}
