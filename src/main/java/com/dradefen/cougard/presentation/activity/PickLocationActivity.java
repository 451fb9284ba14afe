/*
 * Lets the user choose a point on a Google map and returns it to the calling activity. Once the
 * map fragment delivers its GoogleMap, location permission is checked, and with permission the
 * camera jumps to the device's last known location. Every time the camera stops moving, its centre
 * becomes the selected point. One pin replaces the previous pin, and GetAddressTask looks up a
 * name and address asynchronously to fill the fields and labels. The send button packs the
 * selection into the result intent before finishing.
 */
package com.dradefen.cougard.presentation.activity;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.widget.TextView;


import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.location.GetAddressTask;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.tool.UiViewHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * @描述： 选取位置界面
 */
public class PickLocationActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Zoom level used only when centring on the device location in currentLocation.
     */
    private static final float DEFAULT_ZOOM = 15f;

    @BindView(R.id.map_loc_name)
    TextView locNameView;

    @BindView(R.id.map_loc_address)
    TextView addressView;

    private GoogleMap mGoogleMap;

    /**
     * The single selection pin on the map, removed by addMarker before a new one is added; the
     * current-location marker is not tracked here.
     */
    private Marker lastMarker;
    /**
     * Stays null until currentLocation or the first camera-idle event sets it, in which case
     * onSend omits the coordinates.
     */
    private LatLng curSelectedLatlng;
    /**
     * Both strings start empty so onSend always has non-null text to return, even before any
     * address lookup finishes.
     */
    private String curSelectedLocName = "";
    private String curSelectedLocAddress = "";

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiViewHelper.setFullTransparentStatusBar(this);
        UiViewHelper.setStatusBarTextColor(this, true);
        setContentView(R.layout.activity_pick_location);
        // Binding must come after setContentView because the views are found in the inflated
        // content; the Unbinder is kept for onDestroy.
        unbinder = ButterKnife.bind(this);
        initMap();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) unbinder.unbind();
    }

    @Override
    public void onBackPressed() {
        finish();
        setNextActivityTransition(3);
    }

    @OnClick(R.id.map_loc_back)
    void onBack() {
        onBackPressed();
    }

    @OnClick(R.id.map_loc_my_loc)
    void onCurrentLocation() {
        checkLocationPermission();
    }

    @OnClick(R.id.map_loc_send)
    void onSend() {
        Intent intent = new Intent();
        // Coordinates are added only once a point exists, while name and address are always added
        // and may still be empty strings.
        if (curSelectedLatlng != null) {
            intent.putExtra("lx", curSelectedLatlng.latitude);
            intent.putExtra("ly", curSelectedLatlng.longitude);
        }
        intent.putExtra("lables", curSelectedLocName);
        intent.putExtra("address", curSelectedLocAddress);
        // The result is set before onBackPressed calls finish, so the caller receives it.
        setResult(RESULT_OK, intent);
        onBackPressed();
    }

    /**
     * 初始化地图视图
     */
    private void initMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.pick_loc_map);
        // If the fragment is not found, onMapReady never runs, mGoogleMap stays null and
        // currentLocation does nothing.
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap gogMap) {
        mGoogleMap = gogMap;
        // Runs here because currentLocation needs mGoogleMap; a tap on the my-location button
        // before this point has no effect.
        checkLocationPermission();
        // Fires after the user pans and also after moveCamera in currentLocation, so the selection
        // always follows the map centre.
        mGoogleMap.setOnCameraIdleListener(() -> {
            curSelectedLatlng = mGoogleMap.getCameraPosition().target;
            addMarker(curSelectedLatlng);
        });
    }

    /**
     * 在指定的位置添加一个标记
     *
     * @param latLng 标注坐标
     */
    private void addCurrentLocationMarker(LatLng latLng) {
        //当前位置标注
        mGoogleMap.addMarker(new MarkerOptions()
                .position(latLng) // 地址经纬度，必须设置
                .anchor(0.5f, 0.5f) // 锚点
                .zIndex(0.0f) // 设置marker所在层级
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_my_loc))); // 图标资源描述符
    }

    /**
     * 显示地图标注
     *
     * @param latLng 标注坐标
     */
    private void addMarker(LatLng latLng) {
        //移除上一个标注
        if (lastMarker != null) lastMarker.remove();
        //添加新标注
        Marker marker = mGoogleMap.addMarker(
                new MarkerOptions()
                        .position(latLng)
                        .zIndex(1.0f) // 设置marker所在层级
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place))
        );
        // When addMarker yields null, no lookup starts and lastMarker is left unchanged.
        if (marker != null) {
            //缓存标注引用
            lastMarker = marker;
            //通过坐标获取地址信息
            new GetAddressTask(this, location -> {
                // Fields are updated even if the views are gone; the views are checked because
                // unbind sets them to null in onDestroy.
                curSelectedLocName = location.name;
                curSelectedLocAddress = location.address;
                if (locNameView != null && addressView != null) {
                    locNameView.setText(curSelectedLocName);
                    addressView.setText(curSelectedLocAddress);
                }
            }).execute(latLng);
        }
    }

    /**
     * 检查位置权限
     */
    private void checkLocationPermission() {
        final String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Both fine and coarse location must already be granted; otherwise the user is asked and
        // no location is shown now.
        if (EasyPermissions.hasPermissions(this, permissions)) {
            // 已经获取了权限
            currentLocation();
        } else {
            // EasyPermissions explains the request itself when the user refused it before.
            EasyPermissions.requestPermissions(this, getString(R.string.need_your_location), 904, permissions);
        }
    }

    /**
     * 定位当前位置
     */
    private void currentLocation() {
        // May be null when no fix is available, and then the camera and selection are left as they
        // are.
        Location mCurrentLocation = CougarDApp.getLocationManager().getLocation();
        if (mCurrentLocation != null && mGoogleMap != null) {
            // The selection is set directly so that send works even before the camera-idle
            // callback runs.
            curSelectedLatlng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curSelectedLatlng, DEFAULT_ZOOM));
            //当前位置标注
            addCurrentLocationMarker(curSelectedLatlng);
            //选中位置标注
            addMarker(curSelectedLatlng);
        }
    }
}
