/*
 * Checks the app's location handling end to end: the device position sent to the server, the pick
 * and view map screens, choosing a moment's place, and the filter map with its place search and
 * history. Each test signs in as the same user, sets a device position with runner.locate when it
 * needs one, and starts one screen directly with an intent. shows waits for a text on a screen,
 * and moveMap moves a map fragment's camera. openSearch and search reach the filter's place list,
 * which comes up once the soft keyboard is reported open, so openSearch must run before search on
 * the same filter.
 */
package com.dradefen.cougard.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dradefen.cougard.AppRunner;
import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.SearchFilter;
import com.dradefen.cougard.presentation.activity.HomeActivity;
import com.dradefen.cougard.presentation.activity.LocationViewActivity;
import com.dradefen.cougard.presentation.activity.MapFilterActivity;
import com.dradefen.cougard.presentation.activity.MomentLocationActivity;
import com.dradefen.cougard.presentation.activity.PickLocationActivity;
import com.dradefen.cougard.presentation.view.AutoHeightEventLayout;
import com.dradefen.cougard.tool.Constants;
import com.dradefen.cougard.tool.ProfileHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import cougard.stub.DeviceGeocoder;
import cougard.stub.DiscoveryApi;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The location jobs, with the device at a GPS fix near Times Square unless a test says otherwise. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private final AppRunner runner = new AppRunner();
    private final Context app = RuntimeEnvironment.getApplication();

    private String signIn() throws Exception {
        return runner.signIn("Anna", 2).getJSONObject("user").getString("uid");
    }

    private boolean shows(Activity screen, String text) {
        // Waits up to twenty seconds, then reads the texts once more, so the caller gets a plain
        // yes or no to assert on.
        runner.followUntil(Duration.ofSeconds(20), () -> AppRunner.texts(screen).contains(text));
        return AppRunner.texts(screen).contains(text);
    }

    private void moveMap(FragmentActivity screen, int mapId, LatLng to) {
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(mapId))
                .getMapAsync(map -> map.moveCamera(CameraUpdateFactory.newLatLng(to)));
        runner.follow(Duration.ofMillis(300));
    }

    @Test
    public void theDevicesFixGoesWithTheOverviewAndANewerFixReplacesIt() throws Exception {
        String me = signIn();
        runner.locate(40.7585, -73.9850);
        runner.launch();
        // Waits for both the home screen and the server record holding the first latitude, so the
        // later wait on a changed latitude starts from a known value.
        runner.followUntil(Duration.ofSeconds(10), () -> runner.top() instanceof HomeActivity
                && DiscoveryApi.user(AppRunner.rest().api, me).optDouble("lat") == 40.7585);
        assertEquals(-73.9850, DiscoveryApi.user(AppRunner.rest().api, me).optDouble("long"), 0);

        // A GPS reading far from the first one, stamped with the current time so it is the most
        // recent.
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(34.1184);
        moved.setLongitude(-118.3004);
        moved.setTime(System.currentTimeMillis());
        // simulateLocation hands the reading to the shadow LocationManager, which passes it to the
        // app's location listeners.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(moved);
        runner.follow(Duration.ofMillis(100));
        // Asking for the overview is what carries the newer position to the server; the wait below
        // then looks for its latitude there.
        ProfileHelper.getOverview();
        runner.followUntil(Duration.ofSeconds(10), () -> DiscoveryApi.user(AppRunner.rest().api, me).optDouble("lat") == 34.1184);
        assertEquals(-118.3004, DiscoveryApi.user(AppRunner.rest().api, me).optDouble("long"), 0);
    }

    @Test
    public void thePlaceUnderTheMapIsLookedUpAndSentBackForTheChat() throws Exception {
        signIn();
        runner.locate(40.7585, -73.9850);
        PickLocationActivity pick = runner.start(PickLocationActivity.class, new Intent(app, PickLocationActivity.class));
        // The device position set above resolves to Times Square before the map moves.
        assertTrue(shows(pick, "map_loc_name: Times Square"));

        // Moving the map centre, not the device, changes the place shown.
        moveMap(pick, R.id.pick_loc_map, new LatLng(40.7812, -73.9665));
        assertTrue(shows(pick, "map_loc_name: Central Park"));
        assertTrue(AppRunner.texts(pick).contains("map_loc_address: New York, New York, United States"));
        pick.findViewById(R.id.map_loc_send).performClick();
        Intent result = shadowOf(pick).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // The result carries the latitude under lx, the longitude under ly and the place name
        // under lables.
        assertEquals(40.7812, result.getDoubleExtra("lx", 0), 0);
        assertEquals(-73.9665, result.getDoubleExtra("ly", 0), 0);
        assertEquals("Central Park", result.getStringExtra("lables"));
        assertEquals("New York, New York, United States", result.getStringExtra("address"));
    }

    @Test
    public void aPointFarFromEveryKnownPlaceReadsAsUnknownWithItsCoordinates() throws Exception {
        signIn();
        // The coordinates come in the intent rather than from a device position.
        Activity view = runner.start(LocationViewActivity.class, new Intent(app, LocationViewActivity.class)
                .putExtra("lx", 0.5).putExtra("ly", -30.25));
        assertTrue(shows(view, "location_view_name: Unknown address"));
        // With no name found, the address falls back to the lx and ly values in brackets, in that
        // order.
        assertTrue(AppRunner.texts(view).contains("location_view_address: [0.5, -30.25]"));
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void aMomentsPlaceIsPickedFromTheNearbyOnesOrFoundByName() throws Exception {
        signIn();
        runner.locate(40.7585, -73.9850);
        Activity screen = runner.start(MomentLocationActivity.class, new Intent(app, MomentLocationActivity.class));
        ListView list = screen.findViewById(R.id.moment_location_list);
        // More than one row means places arrived after the first, no-location row.
        runner.followUntil(Duration.ofSeconds(5), () -> list.getAdapter().getCount() > 1);
        assertEquals(List.of("Times Square", "Empire State Building", "The High Line", "Central Park", "Brooklyn Bridge"), places(list));

        EditText search = screen.findViewById(R.id.moment_location_search);
        search.setText("bridge");
        // The search runs on the keyboard's search action, not on each typed letter.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        runner.followUntil(Duration.ofSeconds(5), () -> list.getAdapter().getCount() > 1);
        assertEquals(List.of("Brooklyn Bridge", "Tower Bridge"), places(list));
        // Adapter position 2 is the second place after the no-location row, Tower Bridge in the
        // list just checked.
        list.performItemClick(list.getChildAt(2), 2, 2);
        // The done item ends the screen with the picked Address in the result's "result" extra.
        shadowOf(screen).clickMenuItem(R.id.action_done);
        Address picked = shadowOf(screen).getResultIntent().getParcelableExtra("result");
        assertEquals("Tower Bridge", picked.getFeatureName());
        assertEquals("London", picked.getLocality());
    }

    /** The places a moment's place list offers, after its "no location" row. */
    private static List<String> places(ListView list) {
        List<String> names = new ArrayList<>();
        // Starts at 1 to skip row 0; for a list of three rows the names come from rows 1 and 2.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            names.add(((Address) list.getAdapter().getItem(i)).getFeatureName());
        }
        return names;
    }

    private MapFilterActivity openFilter() {
        // The type value is also the key the saved filter is later read back under.
        Intent intent = new Intent(app, MapFilterActivity.class).putExtra("type", "filter_preference").putExtra("need_loc", true);
        return runner.start(MapFilterActivity.class, intent);
    }

    /** Opens the place search and the soft keyboard, which brings up the list under the search. */
    private RecyclerView openSearch(MapFilterActivity filter) throws Exception {
        filter.findViewById(R.id.map_loc_search).performClick();
        // The click opens the search box, and the 400 ms follow lets it come up before the
        // keyboard is reported.
        runner.follow(Duration.ofMillis(400));
        AutoHeightEventLayout main = filter.findViewById(R.id.main_page);
        // The layout keeps its OnSoftPopListener in a private field, so it is read by reflection
        // and called with 800 to report the keyboard as shown.
        Field listener = AutoHeightEventLayout.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((AutoHeightEventLayout.OnSoftPopListener) listener.get(main)).onSoftPop(800);
        runner.follow(Duration.ofMillis(100));
        // The same list serves both the search results and the places searched before.
        return filter.findViewById(R.id.map_loc_history);
    }

    private void search(MapFilterActivity filter, RecyclerView results, String text) {
        EditText input = filter.findViewById(R.id.map_loc_search_input);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits until at least one result row is laid out, so callers can read child 0.
        runner.followUntil(Duration.ofSeconds(5), () -> results.getChildCount() > 0);
    }

    @Test
    public void theFiltersMapStartsAtTheDeviceAndASearchedPlaceBecomesTheBrowseLocation() throws Exception {
        signIn();
        UserInfoHolder.getMyProfile().setVipStatus(1);
        runner.locate(40.7411, -74.0018);
        MapFilterActivity filter = openFilter();
        // The map starts at the device position, which resolves to The High Line.
        assertTrue(shows(filter, "map_loc_sel_name: The High Line"));

        RecyclerView results = openSearch(filter);
        search(filter, results, "tower");
        assertEquals("Tower Bridge", ((TextView) results.getChildAt(0).findViewById(R.id.place_name)).getText().toString());
        results.getChildAt(0).performClick();
        assertTrue(shows(filter, "map_loc_sel_name: Tower Bridge"));
        filter.findViewById(R.id.map_loc_done).performClick();

        SearchFilter saved = UserInfoHolder.getInstance().getSearchFilter("filter_preference");
        // Tower Bridge's coordinates are saved, and the filter no longer counts as using the
        // current location.
        assertEquals(51.5055, saved.getLatitude(), 0);
        assertEquals(-0.0754, saved.getLongitude(), 0);
        assertTrue(!saved.isCurrentLocation());
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
    }

    @Test
    public void aPlaceSearchedBeforeIsOfferedAgainWhenTheSearchOpens() throws Exception {
        signIn();
        UserInfoHolder.getMyProfile().setVipStatus(1);
        runner.locate(40.7411, -74.0018);
        MapFilterActivity first = openFilter();
        RecyclerView results = openSearch(first);
        search(first, results, "santa monica");
        results.getChildAt(0).performClick();
        // Half a second lets the picked place be kept in the search history before the screen is
        // finished.
        runner.follow(Duration.ofMillis(500));
        first.finish();

        MapFilterActivity again = openFilter();
        RecyclerView history = openSearch(again);
        // The reopened search offers one entry, the pier picked before.
        assertEquals(1, history.getAdapter().getItemCount());
        history.getChildAt(0).performClick();
        assertTrue(shows(again, "map_loc_sel_name: Santa Monica Pier"));
    }

    @Test
    public void aDeniedLocationLeavesTheFilterWithoutAPlace() throws Exception {
        signIn();
        runner.locate(40.7411, -74.0018);
        // The device position is set, but both location permissions are denied.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MapFilterActivity filter = openFilter();
        runner.follow(Duration.ofMillis(500));
        // The filter asks for location at start; the test answers that request itself with both
        // permissions denied.
        assertEquals(Constants.REQ_LOCATION_PERMISSION, shadowOf(filter).getLastRequestedPermission().requestCode);
        filter.onRequestPermissionsResult(Constants.REQ_LOCATION_PERMISSION, shadowOf(filter).getLastRequestedPermission().requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        runner.follow(Duration.ofSeconds(1));
        // No place name is shown, and the saved filter keeps latitude 0.
        assertEquals("", ((TextView) filter.findViewById(R.id.map_loc_sel_name)).getText().toString());

        filter.findViewById(R.id.map_loc_done).performClick();
        SearchFilter saved = UserInfoHolder.getInstance().getSearchFilter("filter_preference");
        assertEquals(0, saved.getLatitude(), 0);
    }
}
