/*
 * Lets the user edit a copy of the stored search filter on a full-screen map: distance, age range,
 * gender and an optional map location. onCreate clones the filter for the given type, sizes the
 * map and bottom panel, starts the Places and fused-location clients, and requests the map
 * asynchronously. Once the map is ready, onMapReady restores a saved point or asks for the device
 * location. Map taps, autocomplete picks and history picks all end in moveMapCamera, which sets
 * curSelectedLatlng, drops a marker and fills the name and address labels. Non-VIP users are sent
 * to the purchase screen for short distances or far-away locations. The edited filter is written
 * back only in onDone.
 */
package com.dradefen.cougard.presentation.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.LocSearchHistory;
import com.dradefen.cougard.bean.SearchFilter;
import com.dradefen.cougard.presentation.view.AutoHeightEventLayout;
import com.dradefen.cougard.presentation.view.DoubleSeekBar;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.UiViewHelper;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.zhy.autolayout.AutoLayoutActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class MapFilterActivity extends AutoLayoutActivity implements OnMapReadyCallback {
    private static final String TAG = "MapLocFilter";
    /**
     * P_DIV joins the four fields of one history entry, and P_DIV_S is the same three pipes
     * escaped, because String.split takes a regular expression.
     */
    private static final String P_DIV = "|||";
    private static final String P_DIV_S = "\\|\\|\\|";
    /**
     * Separates whole history entries inside the single preference string built by
     * storeSearchResult and read by loadSearchHistory.
     */
    private static final String P_NODE_DIV = "<-!->";
    private Unbinder unbinder;
    @BindView(R.id.map_loc_age_text)
    TextView ageTextView;
    @BindView(R.id.map_loc_clear)
    View clearButton;
    @BindView(R.id.map_loc_gender_female)
    TextView femaleButton;
    @BindView(R.id.map_loc_gender_male)
    TextView maleButton;
    @BindView(R.id.map_loc_age_seekbar)
    DoubleSeekBar ageRangeSeekbar;
    @BindView(R.id.map_loc_distance_seekbar)
    SeekBar distanceSeekbar;
    @BindView(R.id.map_loc_distance_text)
    TextView distanceTextView;
    @BindView(R.id.map_loc_search)
    RelativeLayout searchButton;
    @BindView(R.id.map_loc_filters)
    View bottomFrame;
    @BindView(R.id.map_loc_arc)
    View bottomAnchorView;
    @BindView(R.id.map_loc_map_fr)
    View mapFrame;
    @BindView(R.id.map_loc_distance_vip)
    View distanceVipIcon;
    @BindView(R.id.map_loc_distance_title)
    TextView distanceTitleView;
    @BindView(R.id.map_loc_sel_vip)
    View titleVipIcon;
    @BindView(R.id.map_loc_sel_free)
    View freeIcon;
    @BindView(R.id.map_loc_sel_title)
    TextView selectTitleView;
    @BindView(R.id.map_loc_sel)
    View selectLabelView;
    @BindView(R.id.map_loc_sel_detail)
    View selectDetailView;
    @BindView(R.id.map_loc_sel_name)
    TextView selectLocNameView;
    @BindView(R.id.map_loc_sel_desc)
    TextView selectLocDescView;
    @BindView(R.id.map_loc_sel_icon)
    ImageView selectLocIcon;
    @BindView(R.id.map_loc_history)
    RecyclerView searchResultView;
    @BindView(R.id.map_loc_history_fr)
    View searchResultFrame;
    @BindView(R.id.main_page)
    AutoHeightEventLayout mainFrame;
    @BindView(R.id.map_loc_search_input)
    EditText searchInput;
    @BindView(R.id.map_loc_my_loc)
    ImageView myLocationButton;
    private FusedLocationProviderClient fusedLocationProviderClient;
    private Location myLocation; // Current GPS location
    private PlacesClient mPlacesClient; // Google place search client
    private GoogleMap mGoogleMap;
    /**
     * Working copy of the stored filter; edits reach UserInfoHolder only when onDone saves it.
     */
    private SearchFilter newFilter;
    /**
     * Read from the "need_loc" extra. When false, the device location is not a selection, and for
     * non-VIP users any selected point triggers the purchase screen in onDone.
     */
    private boolean isNeedLoc = true;
    private String filterType;
    private static final float DEFAULT_ZOOM = 16;
    /**
     * True while the selection is the device location. In need-loc mode that selection is free and
     * counts as the default for renderClearButton.
     */
    private boolean isMyCurLoc;
    /**
     * Pixel distance the bottom panel slides down when collapsed; the map frame always moves half
     * of it.
     */
    private int collapsingViewsHeight;
    private LatLng curSelectedLatlng;
    private String curSelectedLocName;
    private String curSelectedLocAddress;
    /**
     * lastMarker is the single selected-place marker and lastCurMarker the single device-location
     * marker; each is removed before it is replaced.
     */
    private Marker lastMarker;
    private Marker lastCurMarker;
    private PlaceSearchAdapter placeSearchAdapter;
    /**
     * Remembers the moveTo flag across the permission dialog so
     * currentLocationAfterPermissionGranted can reuse it.
     */
    private boolean orgMoveTo = false;
    /**
     * -1 means no zoom recorded yet, so moveMapCamera falls back to DEFAULT_ZOOM.
     */
    private float curZoom = -1;
    /**
     * Set by the first camera-idle event, which is ignored so the map's initial zoom is never
     * stored in curZoom.
     */
    private boolean isMapReady = false;
    private boolean mapCollapsing = false;
    /**
     * Raw screen y of the last ACTION_DOWN on a collapsing handle; drag offsets are measured from
     * it.
     */
    private float startY;

    /**
     * Caps the stored location search history at 10 entries.
     */
    private static final int MAX_RESULT_COUNT = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiViewHelper.setFullTransparentStatusBar(this);
        UiViewHelper.setStatusBarTextColor(this, true);
        setContentView(R.layout.activity_map_filter);
        unbinder = ButterKnife.bind(this);
        isNeedLoc = getIntent().getBooleanExtra("need_loc", true);
        filterType = getIntent().getStringExtra("type");
        // Cloned so that leaving with back leaves the stored filter untouched.
        newFilter = UserInfoHolder.getInstance().getSearchFilter(filterType).clone();
        // initMapHeightAndLoc must run before any drag, since the collapsing math uses
        // collapsingViewsHeight. initPlaces creates the location client that onMapReady later
        // relies on.
        initMapHeightAndLoc();
        initMapCollapsing();
        initAutoHeightEvent();
        initPlaces();
        initMap();
        initSearchInput();
        initSearchResultView();
        initFilterViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
        // Unregisters only when registered, so a later unregister call is not made for an object
        // that was never subscribed.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Back and done both close with a slide-down transition. Only onDone sets RESULT_OK; a
        // plain back leaves the default cancelled result.
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.popmenu_down);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what lets the @AfterPermissionGranted(904) method run
        // once the user grants location access.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @OnClick(R.id.map_loc_back)
    void onBack() {
        onBackPressed();
    }

    @OnClick(R.id.map_loc_done)
    void onDone() {
        // Detaches the autocomplete listener so a fetchPlace reply that arrives late cannot move
        // the map after done.
        if (placeSearchAdapter != null)
            placeSearchAdapter.setPlaceSelectedListener(null);
        // Since && binds tighter than ||, the condition is: non-VIP, a point selected, and either
        // not in need-loc mode or (not the device location and not within the free radius).
        // Example: a non-VIP user in need-loc mode taps a point 12 km from the device, so both
        // isMyCurLoc and isSelectPlaceFree are false and the purchase screen opens.
        if (!UserInfoHolder.getMyProfile().isVip() && (curSelectedLatlng != null &&
                (!isNeedLoc || !isMyCurLoc && !isSelectPlaceFree()))) {
            toVip();
            // After opening the purchase screen, the selection is rolled back rather than saved.
            // In need-loc mode it jumps back to the device location; otherwise the point is
            // cleared. The activity stays open.
            if (isNeedLoc) {
                checkLocationPermission(true);
            } else {
                isMyCurLoc = true;
                clearSelectLocation();
            }
            renderClearButton();
        } else {
            newFilter.setCurrentLocation(isMyCurLoc);
            // Zero coordinates stand for no selected point, which matches the check in onMapReady
            // when the filter is reopened.
            newFilter.setLatitude(curSelectedLatlng == null ? 0 : curSelectedLatlng.latitude);
            newFilter.setLongitude(curSelectedLatlng == null ? 0 : curSelectedLatlng.longitude);
            UserInfoHolder.getInstance().setSearchFilter(filterType, newFilter);
            setResult(RESULT_OK);
            onBackPressed();
        }
    }

    @OnClick(R.id.map_loc_clear)
    void onClear() {
        // Resets the location first: it is cleared when not in need-loc mode, or returned to the
        // device position when another point was chosen.
        if (!isNeedLoc) {
            clearSelectLocation();
        } else if (!isMyCurLoc) {
            onCurrentLocation();
        }
        newFilter.setDistance(100);
        // setProgress(99) also fires onProgressChanged, which writes distance 100 again; the
        // listener maps progress p to distance p + 1.
        distanceSeekbar.setProgress(99);
        resetDistance();
        newFilter.setMaxAge(99);
        newFilter.setMinAge(18);
        renderAgeRange();
        // The age defaults are 18 to 99, the same bounds renderClearButton treats as default.
        ageRangeSeekbar.reset();
        clearButton.setVisibility(View.GONE);
    }

    @OnClick(R.id.map_loc_gender_female)
    void onFemaleClick() {
        // Gender 2 highlights the female button and 1 the male button, as renderGenderOptions maps
        // them.
        newFilter.setGender(2);
        renderGenderOptions();
    }

    @OnClick(R.id.map_loc_gender_male)
    void onMaleClick() {
        newFilter.setGender(1);
        renderGenderOptions();
    }

    @OnClick(R.id.map_loc_my_loc)
    void onCurrentLocation() {
        checkLocationPermission(true);
    }

    /**
     * With moveTo false, only the device marker and myLocation are refreshed and the selection is
     * left alone. With true, the device location also becomes the selection.
     */
    private void checkLocationPermission(boolean moveTo) {
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
        if (EasyPermissions.hasPermissions(this, perms)) {
            currentLocation(moveTo);
        } else {
            // 904 is the request code that ties this request to the @AfterPermissionGranted(904)
            // method below.
            orgMoveTo = moveTo;
            EasyPermissions.requestPermissions(this,
                    getString(R.string.square_need_your_location),
                    904, perms);
        }
    }

    @OnClick(R.id.map_loc_search)
    void onSearchInputClick() {
        // Search mode opens only while the input is hidden. It widens the search pill, focuses the
        // input after the same 300 ms the width animation takes, shows history, and pushes the
        // panel fully down with the map moved half as far.
        if (searchInput.getVisibility() == View.GONE) {
            toggleSearchInputView(true);
            searchInput.setVisibility(View.VISIBLE);
            searchInput.postDelayed(() -> {
                searchInput.requestFocus();
                UiViewHelper.showKeyboard(this, searchInput);
            }, 300);
            loadSearchHistory();
            bottomFrame.setTranslationY(collapsingViewsHeight);
            mapCollapsing = true;
            mapFrame.setTranslationY(collapsingViewsHeight / 2f);
        }
    }

    @AfterPermissionGranted(904)
    private void currentLocationAfterPermissionGranted() {
        currentLocation(orgMoveTo);
    }

    private void currentLocation(boolean needMoveTo) {
        try {
            // getLastLocation can complete with a null location, and then nothing changes. The
            // device marker is always refreshed when a fix arrives; camera, selection, icons and
            // clear button change only when needMoveTo is set.
            fusedLocationProviderClient.getLastLocation()
                    .addOnCompleteListener(MapFilterActivity.this, task -> {
                        if (task.isSuccessful()) {
                            Location loc = task.getResult();
                            if (loc != null && mGoogleMap != null) {
                                myLocation = loc;
                                addCurrentLocationMarker(new LatLng(loc.getLatitude(), loc.getLongitude()));
                                if (needMoveTo) {
                                    isMyCurLoc = true;
                                    moveMapCamera(loc);
                                    myLocationButton.setImageResource(R.drawable.btn_loc);
                                    // The device location needs VIP only when need-loc mode is
                                    // off, hence !isNeedLoc.
                                    renderLocationVip(!isNeedLoc);
                                    renderClearButton();
                                }
                            }
                        } else
                            Log.e(TAG, "Exception: %s", task.getException());
                    });
        } catch (SecurityException e) {
            // Thrown if location permission is missing when getLastLocation is called.
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Init map
     */
    private void initMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().
                findFragmentById(R.id.map_loc_map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Init places
     */
    private void initPlaces() {
        // Places must be initialized with the API key before createClient is called.
        Places.initialize(getApplicationContext(), getString(R.string.google_map_key));
        mPlacesClient = Places.createClient(this);
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
    }

    private void initAutoHeightEvent() {
        mainFrame.setListener(new AutoHeightEventLayout.OnSoftPopListener() {
            @Override
            public void onSoftPop(int keyboardHeight) {
                // Lifts the results frame above the keyboard and sizes it to the space left.
                // Example: a 2000 px screen, an 800 px keyboard and 80 dp = 240 px at density 3
                // give 960 px.
                searchResultFrame.setTranslationY(-keyboardHeight);
                int height = UiViewHelper.getScreenHeight(MapFilterActivity.this) - keyboardHeight -
                        CommonUtil.dip2px(MapFilterActivity.this, 80);
                ViewGroup.LayoutParams layoutParams = searchResultFrame.getLayoutParams();
                layoutParams.height = height;
                searchResultFrame.setLayoutParams(layoutParams);
                searchResultFrame.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSoftClose() {
                // Closing the keyboard ends search mode: focus is dropped and the input and
                // results are hidden.
                searchResultFrame.setTranslationY(0);
                searchInput.clearFocus();
                hideSearchViews();
            }
        });
    }

    private void initSearchInput() {
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            // Soft-keyboard actions arrive with a null event. Hardware Enter arrives as a key
            // event and is acted on only at key-up, so one press searches once. The listener
            // always returns true, consuming every action.
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (event == null || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_UP)) {
                    searchLocationByKey(searchInput.getText().toString().trim());
                }
            }
            return true;
        });
    }

    private void initMapCollapsing() {
        // One listener instance serves all three handles, so they share startY and the collapsed
        // state.
        MapCollapsingBarTouchListener collapsingBarTouchListener = new MapCollapsingBarTouchListener();
        bottomAnchorView.setOnTouchListener(collapsingBarTouchListener);
        selectDetailView.setOnTouchListener(collapsingBarTouchListener);
        selectLabelView.setOnTouchListener(collapsingBarTouchListener);
    }

    private void initSearchResultView() {
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        searchResultView.setLayoutManager(linearLayoutManager);
    }

    private void initFilterViews() {
        // VIP users only lose the distance VIP badge. Non-VIP users get greyed distance and
        // location titles and the grey location icon.
        if (UserInfoHolder.getMyProfile().isVip()) {
            distanceVipIcon.setVisibility(View.GONE);
        } else {
            distanceTitleView.setTextColor(getColor(R.color.gray_999999));
            selectTitleView.setTextColor(getColor(R.color.gray_999999));
            selectLocIcon.setImageResource(R.drawable.ic_loc_bg);
        }
        // Set distance listener
        distanceSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Progress p maps to distance p + 1 km, so progress 99 is distance 100.
                newFilter.setDistance(progress + 1);
                renderDistance(progress + 1);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Non-VIP users may only leave the bar at progress 99. Any lower value snaps back
                // to 100 km and opens the purchase screen.
                if (seekBar.getProgress() >= 99 || UserInfoHolder.getMyProfile().isVip()) {
                    renderClearButton();
                } else {
                    newFilter.setDistance(100);
                    if (distanceTextView != null) renderDistance(100);
                    seekBar.setProgress(99);
                    toVip();
                }
            }
        });
        // Inverse of the listener's mapping, so a stored distance of 100 sets progress 99.
        distanceSeekbar.setProgress(newFilter.getDistance() - 1);
        renderDistance(newFilter.getDistance());
        // Set age range listener
        ageRangeSeekbar.setStartingMinMax(newFilter.getMinAge(), newFilter.getMaxAge());
        ageRangeSeekbar.setRangeSliderListener(new DoubleSeekBar.RangeSliderListener() {
            @Override
            public void onMinChanged(int newValue) {
                newFilter.setMinAge(newValue);
                renderAgeRange();
            }

            @Override
            public void onMaxChanged(int newValue) {
                newFilter.setMaxAge(newValue);
                renderAgeRange();
            }

            @Override
            public void afterChange() {
                renderClearButton();
            }
        });

        renderGenderOptions();
        renderAgeRange();
    }

    private void showVipTitle() {
        // Non-VIP badges follow whether the selected point is outside the free radius, or whether
        // need-loc mode is off.
        renderLocationVip(!isSelectPlaceFree() || !isNeedLoc);
    }

    /**
     * Render distance
     */
    private void renderDistance(int distance) {
        StringBuilder dist = new StringBuilder();
        // The top value is shown as ">100(km)". Any other value n shows as "n(km)", e.g. "25(km)".
        if (distance == 100) {
            dist.append(">");
        }
        dist.append(distance).append("(km)");
        if (distanceTextView != null) {
            distanceTextView.setText(dist.toString());
        }
    }

    private void resetDistance() {
        newFilter.setDistance(100);
        renderDistance(newFilter.getDistance());
        distanceSeekbar.setProgress(99);
    }

    private void renderAgeRange() {
        String age = newFilter.getMinAge() + " - " + newFilter.getMaxAge();
        ageTextView.setText(age);
    }


    private void renderGenderOptions() {
        // Only values 1 and 2 are handled; any other value leaves both buttons in their layout
        // state.
        switch (newFilter.getGender()) {
            case 1:
                setButtonUnselected(femaleButton);
                setButtonSelected(maleButton);
                break;
            case 2:
                setButtonSelected(femaleButton);
                setButtonUnselected(maleButton);
                break;
        }

    }

    private void setButtonSelected(TextView button) {
        button.setTextColor(Color.WHITE);
        button.setBackgroundResource(R.drawable.layout_border_gradiet_c25);
    }

    private void setButtonUnselected(TextView button) {
        button.setTextColor(getResources().getColor(R.color.black_333333));
        button.setBackgroundResource(R.drawable.layout_border_gray_c28);
    }

    private void renderLocationVip(boolean needVip) {
        boolean isVip = UserInfoHolder.getMyProfile().isVip();
        // The free badge shows for non-VIP users when VIP is not needed, and the VIP badge shows
        // for non-VIP users when it is. VIP users see neither badge and always get the dark text.
        freeIcon.setVisibility(!isVip && !needVip ? View.VISIBLE : View.GONE);
        titleVipIcon.setVisibility(!isVip && needVip ? View.VISIBLE : View.GONE);
        setSelectLocationTextColor(!needVip || isVip);
    }

    private void setSelectLocationTextColor(boolean available) {
        selectTitleView.setTextColor(getColor(available ?
                R.color.black_222222 : R.color.gray_999999));
        selectLocNameView.setTextColor(getColor(available ?
                R.color.black_222222 : R.color.gray_999999));
        selectLocDescView.setTextColor(getColor(available ?
                R.color.black_222222 : R.color.gray_999999));
        selectLocIcon.setImageResource(available ? R.drawable.ic_loc_b2 : R.drawable.ic_loc_bg);
    }

    /**
     * Clearing zeroes the filter coordinates, empties the labels and removes both the
     * selected-place and device markers.
     */
    private void clearSelectLocation() {
        newFilter.setLatitude(0);
        newFilter.setLongitude(0);
        curSelectedLatlng = null;
        renderSelectLocation("", "");
        if (lastMarker != null) lastMarker.remove();
        if (lastCurMarker != null) lastCurMarker.remove();
    }

    private boolean isSelectPlaceFree() {
        // Without a device fix no point counts as free. Callers reach this only after
        // curSelectedLatlng has been set, which the distance call relies on. A point is free when
        // the distance from CommonUtil.getDistanceBetweenLatLng is below 5.
        if (myLocation == null) return false;
        double distance = CommonUtil.getDistanceBetweenLatLng(myLocation.getLongitude(),
                myLocation.getLatitude(), curSelectedLatlng.longitude, curSelectedLatlng.latitude);
        Log.i(TAG, "Distance: " + distance);
        return distance < 5;
    }

    private void moveMapCamera(Location curLocation) {
        LatLng curLatLng = new LatLng(curLocation.getLatitude(), curLocation.getLongitude());
        moveMapCamera(curLatLng);
    }

    private void moveMapCamera(LatLng curLatLng) {
        moveMapCamera(curLatLng, true);
    }

    /**
     * Every move also becomes the selection. The camera keeps the user's last zoom, and the single
     * selected marker (zIndex 1) is drawn above the device marker (zIndex 0). getAddress false is
     * used when the name and address are already known from autocomplete. Otherwise a background
     * reverse-geocoding task fills the labels.
     */
    private void moveMapCamera(LatLng curLatLng, boolean getAddress) {
        curSelectedLatlng = curLatLng;
        mGoogleMap.moveCamera(CameraUpdateFactory
                .newLatLngZoom(curLatLng, curZoom == -1 ? DEFAULT_ZOOM : curZoom));
        if (lastMarker != null) lastMarker.remove();
        // Add marker for the selected place
        MarkerOptions markerOptions = new MarkerOptions()
                .position(curLatLng)
                .zIndex(1f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place));
        Marker curMarker = mGoogleMap.addMarker(markerOptions);
        // lastMarker and the labels are updated only when the map returns a marker.
        if (curMarker != null) {
            if (getAddress) {
                new GetAddressTask(MapFilterActivity.this).execute(curLatLng);
            } else {
                renderSelectLocation();
            }
            lastMarker = curMarker;
        }
    }

    private void addCurrentLocationMarker(LatLng curLatLng) {
        if (lastCurMarker != null) lastCurMarker.remove();
        MarkerOptions markerOptions = new MarkerOptions()
                .position(curLatLng)
                .anchor(0.5f, 0.5f)
                .zIndex(0f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_my_loc));
        lastCurMarker = mGoogleMap.addMarker(markerOptions);
    }

    // Perform search request
    private void searchLocationByKey(String key) {
        // Queries Places autocomplete for addresses. When a point is selected, the query is biased
        // to a box of plus or minus 10 degrees around it, with that point as the origin. Example:
        // a selection at (40, 116) gives the box (30, 106) to (50, 126).
        AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();
        FindAutocompletePredictionsRequest.Builder builder =
                FindAutocompletePredictionsRequest.builder()
                        .setTypesFilter(Arrays.asList("address"))
                        .setSessionToken(token)
                        .setQuery(key);
        if (curSelectedLatlng != null) {
            // Current lng&lat +- 10
            builder.setLocationBias(RectangularBounds.newInstance(
                    new LatLng(curSelectedLatlng.latitude - 10, curSelectedLatlng.longitude - 10)
                    , new LatLng(curSelectedLatlng.latitude + 10, curSelectedLatlng.longitude + 10)))
                    .setOrigin(curSelectedLatlng);
        }
        FindAutocompletePredictionsRequest request = builder
                .build();
        mPlacesClient.findAutocompletePredictions(request).addOnSuccessListener((response) -> {
            if (searchResultView != null) {
                // Each response builds a new adapter, replacing the history list or earlier
                // results in the same RecyclerView.
                placeSearchAdapter = new PlaceSearchAdapter(this, mPlacesClient,
                        response.getAutocompletePredictions());
                Log.i("MapLocation", "Get location search result: " + response.getAutocompletePredictions().size());
                placeSearchAdapter.setPlaceSelectedListener((lng, locName, locAddress) -> {
                    isMyCurLoc = false;
                    renderClearButton();
                    curSelectedLocName = locName;
                    curSelectedLocAddress = locAddress;
                    // Moves without geocoding, because the name and address already came from the
                    // prediction.
                    moveMapCamera(lng, false);
                    showVipTitle();
                    searchInput.clearFocus();
                });
                searchResultView.setAdapter(placeSearchAdapter);
            }
        }).addOnFailureListener((exception) -> {
            Log.e("MapLocFilter", "Error when search place", exception);
        });
    }

    /**
     * Called from GetAddressTask as well as locally. The name and address are always stored, but
     * views are touched only while still bound, since ButterKnife's unbind clears the bound
     * fields.
     */
    public void renderSelectLocation(String name, String address) {
        curSelectedLocName = name;
        curSelectedLocAddress = address;
        if (selectLocNameView != null) renderSelectLocation();
    }

    private void renderSelectLocation() {
        // Empty or missing values render as blank text.
        selectLocNameView.setText(CommonUtil.empty(curSelectedLocName) ? "" : curSelectedLocName);
        selectLocDescView.setText(CommonUtil.empty(curSelectedLocAddress) ? "" : curSelectedLocAddress);
    }

    /**
     * Map
     */

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mGoogleMap = googleMap;
        // Init map
        if (newFilter.getLatitude() != 0 && newFilter.getLongitude() != 0) {
            curSelectedLatlng = new LatLng(newFilter.getLatitude(), newFilter.getLongitude());
            isMyCurLoc = false;
            renderClearButton();
            // Current location
            myLocationButton.setImageResource(newFilter.isCurrentLocation() ? R.drawable.btn_loc : R.drawable.btn_loc_g);
            // If the saved point was the device location, a fresh fix is fetched and becomes the
            // selection. Otherwise only the device marker is refreshed, and the camera goes to the
            // saved point.
            checkLocationPermission(newFilter.isCurrentLocation());
            if (!newFilter.isCurrentLocation())
                moveMapCamera(curSelectedLatlng);
        } else if (isNeedLoc) {
            checkLocationPermission(true);
        } else {
            renderClearButton();
        }
        // A tap anywhere selects that point, reverse-geocodes it, and updates the VIP badges and
        // clear button.
        this.mGoogleMap.setOnMapClickListener(latLng -> {
            isMyCurLoc = false;
            moveMapCamera(latLng);
            showVipTitle();
            renderClearButton();
        });
        this.mGoogleMap.setOnCameraMoveStartedListener(reason -> {
            // Any camera movement greys the location button; currentLocation sets it back after
            // its own camera move.
            myLocationButton.setImageResource(R.drawable.btn_loc_g);
            UiViewHelper.hideSoftKeyboard(this);
        });
        this.mGoogleMap.setOnCameraIdleListener(() -> {
            // The first idle event follows map load and is skipped. Later ones record the user's
            // zoom so moveMapCamera keeps it.
            if (!isMapReady) {
                isMapReady = true;
                return;
            }
            curZoom = mGoogleMap.getCameraPosition().zoom;
        });
    }

    /**
     * Expanded, the drag offset is clamped to 0..H. Collapsed, it is clamped to -H..0 and added to
     * H. The map always moves half as far. Example: H = 561 px, collapsed, dragging up 200 px puts
     * the panel at 361 px and the map at 180.5 px.
     */
    private void setMapTranslation(boolean collapsing, float offset) {
        if (!collapsing) {
            float translationY = Math.min(collapsingViewsHeight, Math.max(0, offset));
            bottomFrame.setTranslationY(translationY);
            mapFrame.setTranslationY(translationY / 2);
        } else {
            float translationY = Math.max(-collapsingViewsHeight, Math.min(0, offset));
            bottomFrame.setTranslationY(collapsingViewsHeight + translationY);
            mapFrame.setTranslationY((collapsingViewsHeight + translationY) / 2);
        }
    }

    private void resetMapTranslation() {
        // On release the panel snaps to whichever end is nearer. Example: with H = 561 px, a
        // translation of 300 px is at least 280.5, so it collapses.
        mapCollapsing = bottomFrame.getTranslationY() >= (collapsingViewsHeight / 2f);
        bottomFrame.animate()
                .translationY(mapCollapsing ? collapsingViewsHeight : 0)
                .setDuration(300)
                .start();
        mapFrame.animate()
                .translationY(mapCollapsing ? collapsingViewsHeight / 2f : 0)
                .setDuration(300)
                .start();
    }

    private void renderClearButton() {
        // The filter counts as default when distance is at least 100, age spans 18 to 99, and the
        // location is either the device location in need-loc mode or nothing.
        boolean isDefault = newFilter.getDistance() >= 100 && newFilter.getMaxAge() >= 99 &&
                newFilter.getMinAge() <= 18 && ((isMyCurLoc && isNeedLoc) || curSelectedLatlng == null);
        clearButton.setVisibility(isDefault ? View.GONE : View.VISIBLE);
    }

    private void hideSearchViews() {
        searchInput.setVisibility(View.GONE);
        searchResultFrame.setVisibility(View.GONE);
        toggleSearchInputView(false);
    }

    /**
     * The stored string holds entries of the form name|||address|||lat|||lng separated by
     * P_NODE_DIV, newest first. An entry that does not split into exactly four fields is skipped.
     * With nothing stored, the adapter is left as it was.
     */
    private void loadSearchHistory() {
        String hisStr = CougarDApp.getSharedPreferenceUtils().getStringData("flags",
                "loc_search_history");
        if (!CommonUtil.empty(hisStr)) {
            String[] items = hisStr.split(P_NODE_DIV);
            List<LocSearchHistory> hisList = new ArrayList<>();
            for (String item : items) {
                String[] itemNodes = item.split(P_DIV_S);
                Log.i(TAG, "Search his item nodes: " + itemNodes.length);
                if (itemNodes.length != 4) continue;
                hisList.add(new LocSearchHistory(itemNodes[0], itemNodes[1],
                        Double.parseDouble(itemNodes[2]), Double.parseDouble(itemNodes[3])));
            }
            searchResultView.setAdapter(
                    new SearchHistoryAdapter(this, hisList, (latLng) -> {
                        isMyCurLoc = false;
                        renderClearButton();
                        moveMapCamera(latLng);
                        showVipTitle();
                    }));
        }

    }

    /**
     * New entries are prepended. With 10 or more already stored, only the first 9 old entries are
     * kept, so the total stays at 10. With fewer, the whole old string is appended. Repeated picks
     * of a place are stored again each time.
     */
    private void storeSearchResult(LocSearchHistory history) {
        if (CommonUtil.empty(history)) return;
        StringBuilder node = new StringBuilder();
        node.append(history.locationName).append(P_DIV)
                .append(history.locationAddress).append(P_DIV)
                .append(history.latitude).append(P_DIV)
                .append(history.longitude);
        String hisStr = CougarDApp.getSharedPreferenceUtils().getStringData("flags",
                "loc_search_history");
        if (!CommonUtil.empty(hisStr)) {
            String[] items = hisStr.split(P_NODE_DIV);
            if (items.length >= MAX_RESULT_COUNT) {
                for (int i = 0; i < MAX_RESULT_COUNT - 1; i++) {
                    node.append(P_NODE_DIV).append(items[i]);
                }
            } else {
                node.append(P_NODE_DIV).append(hisStr);
            }
        }
        CougarDApp.getSharedPreferenceUtils().updatePreference("flags",
                "loc_search_history", node.toString());
    }

    private void toggleSearchInputView(boolean showFull) {
        int animFrom;
        int animTo;

        // The pill animates between 38 dp and the screen width minus 136 dp. Example: a 1080 px
        // screen at density 3 gives 114 px and 672 px.
        int small = CommonUtil.dip2px(this, 38);
        int full = UiViewHelper.getScreenWidth(this) - CommonUtil.dip2px(this, 136);

        if (showFull) {
            animFrom = small;
            animTo = full;
        } else {
            animFrom = full;
            animTo = small;
        }

        ValueAnimator valueAnimator = ValueAnimator.ofInt(animFrom, animTo);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener((animation -> {
            // Update frames can still arrive after ButterKnife has cleared the bound field, so
            // they stop once searchButton is null.
            if (searchButton == null) return;
            int width = (int) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = searchButton.getLayoutParams();
            layoutParams.width = width;
            searchButton.setLayoutParams(layoutParams);
        }));
        valueAnimator.start();
    }

    private void toVip() {
        startActivity(new Intent(this, VipPurchaseActivity.class));
        overridePendingTransition(R.anim.enter_left, R.anim.exit_left);
    }

    private void initMapHeightAndLoc() {
        // The collapse distance H is 187 dp. The map height is the screen height minus 170 dp and
        // the status bar. Negative top margins shift the map up by H/2, and the panel by H/2 plus
        // 40 dp.
        collapsingViewsHeight = CommonUtil.dip2px(this, 187);
        int mapHeight = UiViewHelper.getScreenHeight(this) -
                CommonUtil.dip2px(this, 170) - UiViewHelper.getStatusBarHeight(this);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mapFrame.getLayoutParams();
        layoutParams.height = mapHeight;
        layoutParams.setMargins(0, -(collapsingViewsHeight / 2), 0, 0);
        mapFrame.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) bottomFrame.getLayoutParams();
        layoutParams2.setMargins(0,
                -(collapsingViewsHeight / 2 + CommonUtil.dip2px(this, 40)), 0, 0);
        bottomFrame.setLayoutParams(layoutParams2);
    }

    /**
     * Shows autocomplete predictions. A tap fetches the place details to get coordinates and
     * passes them to the listener with the prediction's text. It also saves a history entry when
     * coordinates came back. mContext must be a MapFilterActivity for that cast.
     */
    private static class PlaceSearchAdapter extends RecyclerView.Adapter<PlaceItemViewHolder> {
        Context mContext;
        PlacesClient placesClient;
        List<AutocompletePrediction> predictionList;
        PlaceSelectedListener listener;

        PlaceSearchAdapter(Context mContext, PlacesClient placesClient, List<AutocompletePrediction> predictionList) {
            this.mContext = mContext;
            this.placesClient = placesClient;
            this.predictionList = predictionList;
        }

        void setPlaceSelectedListener(PlaceSelectedListener listener) {
            this.listener = listener;
        }

        @Override
        public PlaceItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PlaceItemViewHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.layout_place_his_item, null));
        }

        @Override
        public void onBindViewHolder(PlaceItemViewHolder holder, int position) {
            AutocompletePrediction prediction = predictionList.get(position);
            holder.titleView.setText(prediction.getPrimaryText(null));
            holder.addressView.setText(prediction.getSecondaryText(null));
            holder.itemView.setOnClickListener(view -> {
                // Search place
                // Specify the fields to return.
                List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG);
                // Construct a FetchPlaceRequest.
                FetchPlaceRequest fetchPlaceRequest = FetchPlaceRequest.newInstance(prediction.getPlaceId(), placeFields);
                String locName = prediction.getPrimaryText(null).toString();
                String locAddress = prediction.getSecondaryText(null).toString();
                placesClient.fetchPlace(fetchPlaceRequest).addOnSuccessListener(fetchPlaceResponse -> {
                    Place searchPlace = fetchPlaceResponse.getPlace();
                    // The listener may have been cleared by onDone, and then the map is left alone
                    // while history is still stored.
                    if (listener != null) listener.onPlaceSelected(searchPlace.getLatLng(),
                            locName, locAddress);
                    // Add to search history
                    if (searchPlace.getLatLng() != null)
                        ((MapFilterActivity) mContext)
                                .storeSearchResult(new LocSearchHistory(locName, locAddress,
                                        searchPlace.getLatLng().latitude, searchPlace.getLatLng().longitude));
                });
            });
        }

        @Override
        public int getItemCount() {
            return predictionList.size();
        }
    }

    private static class PlaceItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView addressView;

        public PlaceItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.place_name);
            addressView = itemView.findViewById(R.id.place_address);
        }
    }

    /**
     * Shows stored history entries. A tap hands back only the stored coordinates, leaving the name
     * lookup to the activity.
     */
    private static class SearchHistoryAdapter extends RecyclerView.Adapter<PlaceItemViewHolder> {
        Context mContext;
        List<LocSearchHistory> addressList;
        HistorySelectListener listener;

        SearchHistoryAdapter(Context context, List<LocSearchHistory> addressList,
                             HistorySelectListener listener) {
            this.mContext = context;
            this.addressList = addressList;
            this.listener = listener;
        }

        @Override
        public PlaceItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PlaceItemViewHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.layout_place_his_item, null));
        }

        @Override
        public void onBindViewHolder(PlaceItemViewHolder holder, int position) {
            LocSearchHistory his = addressList.get(position);
            holder.titleView.setText(his.locationName);
            holder.addressView.setText(his.locationAddress);
            holder.itemView.setOnClickListener((select) -> {
                if (listener != null) listener.onHistorySelected(new LatLng(his.latitude, his.longitude));
            });
        }

        @Override
        public int getItemCount() {
            return addressList.size();
        }
    }

    /**
     * Reverse-geocodes one point off the main thread, holding the activity weakly. Results go to
     * the activity on the UI thread. It asks the location manager for one Address first and falls
     * back to a network lookup when that list is empty.
     */
    private static class GetAddressTask extends AsyncTask<LatLng, Void, Void> {
        WeakReference<MapFilterActivity> activityRef;

        GetAddressTask(MapFilterActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(LatLng... params) {
            List<Address> addressList = CougarDApp.getLocationManager().getAddress(params[0].latitude,
                    params[0].longitude, 1);
            MapFilterActivity activity = activityRef.get();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    if (!CommonUtil.empty(addressList)) {
                        activity.renderSelectLocation(CommonUtil.getAddressName(addressList.get(0)),
                                CommonUtil.getAddressArea(addressList.get(0)));
                    } else {
                        // Get address from network
                        CougarDApp.getLocationManager().getAddressFromNet(params[0].latitude,
                                params[0].longitude, (address) -> {
                                    String name;
                                    String addressStr;
                                    // The network reply is read in one of three forms: an address
                                    // type plus address object, a name plus display name, or
                                    // neither. In the last case the unknown-address label is used
                                    // with "[lat, lng]" as the detail.
                                    if (address.has("addresstype") && address.has("address")) {
                                        String addrType = address.optString("addresstype");
                                        JSONObject addrObj = address.optJSONObject("address");
                                        name = CommonUtil.getAddressName(addrObj, addrType);
                                        addressStr = CommonUtil.formatAddress(addrObj);
                                    } else if (address.has("name") && address.has("display_name")) {
                                        name = address.optString("name");
                                        addressStr = address.optString("display_name");
                                    } else {
                                        name = activity.getString(R.string.unknown_address);
                                        addressStr = "[" + params[0].latitude + ", " + params[0].longitude + "]";
                                    }
                                    activity.renderSelectLocation(name, addressStr);
                                });
                    }
                });
            }
            return null;
        }
    }

    /**
     * ACTION_DOWN records the raw y, ACTION_MOVE applies the offset from it, and ACTION_UP snaps
     * the panel open or closed. Raw coordinates keep the offset steady while the touched view
     * itself moves.
     */
    private class MapCollapsingBarTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float y = event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startY = y;
                    break;
                case MotionEvent.ACTION_UP:
                    resetMapTranslation();
                    break;
                case MotionEvent.ACTION_MOVE:
                    setMapTranslation(mapCollapsing, y - startY);
                    break;
                default:
            }
            // Returning true keeps the gesture's later move and up events coming to this listener.
            return true;
        }
    }

    private interface PlaceSelectedListener {
        /**
         * Receives the fetched coordinates, which may be null, plus the prediction's primary and
         * secondary text.
         */
        void onPlaceSelected(LatLng lng, String name, String address);
    }

    private interface HistorySelectListener {
        /**
         * Receives the coordinates stored in the chosen history entry.
         */
        void onHistorySelected(LatLng lng);
    }
}
