/*
 * Shows one location passed as latitude and longitude extras: a map centred on it with a marker,
 * plus its name and address. The address line first shows the formatted coordinates and is
 * replaced, together with the name, when GetAddressTask delivers the looked-up place. The map is
 * drawn once getMapAsync reports it ready.
 */
package com.dradefen.cougard.presentation.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dradefen.cougard.R;
import com.dradefen.cougard.location.GetAddressTask;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.UiViewHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows a shared chat location on the map with a marker and its looked-up name and address.
 * Extras: "lx" latitude, "ly" longitude.
 */
public class LocationViewActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Set in onCreate before getMapAsync, so onMapReady reads the parsed position.
     */
    private LatLng latLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar styling is applied before setContentView inflates the layout.
        UiViewHelper.setFullTransparentStatusBar(this);
        UiViewHelper.setStatusBarTextColor(this, true);
        setContentView(R.layout.activity_location_view);

        // Missing extras fall back to 0, which puts the marker at latitude 0, longitude 0.
        latLng = new LatLng(getIntent().getDoubleExtra("lx", 0), getIntent().getDoubleExtra("ly", 0));

        findViewById(R.id.location_view_back).setOnClickListener(v -> onBackPressed());

        TextView nameView = findViewById(R.id.location_view_name);
        TextView addressView = findViewById(R.id.location_view_address);
        // The coordinates stay visible if the lookup never calls back.
        addressView.setText(CommonUtil.formatLatLng(latLng.latitude, latLng.longitude));
        // The callback sets the name and the address together from the same result.
        new GetAddressTask(this, location -> {
            nameView.setText(location.name);
            addressView.setText(location.address);
        }).execute(latLng);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.location_view_map);
        // Null when the layout has no fragment with that id, and then no map is drawn.
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Zoom level 16 on the given position, set before the marker is added.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        googleMap.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place)));
    }

    @Override
    public void onBackPressed() {
        // Finishes directly without calling super.onBackPressed, then applies transition 3.
        finish();
        setNextActivityTransition(3);
    }
}
