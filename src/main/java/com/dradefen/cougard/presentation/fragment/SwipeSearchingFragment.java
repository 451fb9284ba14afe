/*
 * Shows a searching screen with the user's own avatar in a circle, two pulsing rings behind it and
 * a Google map centred on the last known device location. The rings start in onStart and stop in
 * onStop. The second ring starts 1200 ms after the first so the pulses alternate. The embedded
 * MapView is forwarded the fragment's create, resume, pause and destroy calls. onSearchFinish lets
 * a caller wait until the map callback has fired before its own callback runs.
 */
package com.dradefen.cougard.presentation.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.Fragment;

import com.dradefen.cougard.CallBack;
import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.Profile;
import com.dradefen.cougard.presentation.photo.ImageLoaderHelper;
import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

public class SwipeSearchingFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Runs the delayed re-checks and the final callback posted by onSearchFinish.
     */
    private Handler mHandler = new Handler();
    private View animFrame;
    private View animFrame2;
    private ImageView userImage;

    private boolean isMapReady = false;
    private MapView mapView;
    /**
     * Keeps every started set, because each set repeats forever and stops only when cancelled
     * through this list.
     */
    private final List<AnimatorSet> runningAnims = new ArrayList<>();
    /**
     * Held as a single instance so removeCallbacks can match and drop a still-pending start of the
     * second ring.
     */
    private final Runnable startSecondRing = () -> startSearchingAnimation(animFrame2);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_swipe_searching, container, false);
        animFrame = view.findViewById(R.id.quick_match_searching_anim_frame);
        animFrame2 = view.findViewById(R.id.quick_match_searching_anim_frame_2);
        userImage = view.findViewById(R.id.quick_match_search_image);
        Profile profile = UserInfoHolder.getInstance().getProfile();
        ImageLoaderHelper.showCircleImage(getActivity(),
                PhotoUtils.getMediaUrl(profile.getHeadImage(), 1, profile.getId()),
                userImage, R.drawable.empty_avatar);

        initGoogleMap(view, savedInstanceState);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        startAnimations();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelAnimations();
    }

    private void cancelAnimations() {
        // The pending second-ring start is removed first, so stopping within the 1200 ms delay
        // does not start a ring after the cancel.
        animFrame2.removeCallbacks(startSecondRing);
        for (AnimatorSet set : runningAnims) {
            set.cancel();
        }
        runningAnims.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeMessages(0);
        mapView.onDestroy();
    }

    private void initGoogleMap(View view, Bundle savedInstanceState) {
        mapView = view.findViewById(R.id.quick_match_searching_mapView);
        mapView.onCreate(savedInstanceState);
        // The map gets onResume right after onCreate here, and again from the fragment's own
        // onResume.
        mapView.onResume();
        try {
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            Log.e("Swipe", "Google map view init failed", e);
        }

        // Without Play services the map is hidden and getMapAsync is never called, so onMapReady
        // does not run and isMapReady stays false.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) != ConnectionResult.SUCCESS) {
            view.findViewById(R.id.quick_match_searching_mapView).setVisibility(View.GONE);

        } else {
            mapView.getMapAsync(this);
        }
    }

    public void startAnimations() {
        // Any running sets and pending start are cancelled first, so repeated calls to this public
        // method do not stack rings.
        cancelAnimations();
        animFrame.clearAnimation();
        animFrame2.clearAnimation();
        startSearchingAnimation(animFrame);
        animFrame2.postDelayed(startSecondRing, 1200);
    }

    private void startSearchingAnimation(View view) {
        view.clearAnimation();
        // Each 2000 ms cycle grows the view linearly from its current scale to 3x while fading it
        // to alpha 0, then restarts from the start values. X, Y and alpha run together in one set.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", 3.0f);
        animatorX.setDuration(2000);
        animatorX.setRepeatCount(ObjectAnimator.INFINITE);
        animatorX.setRepeatMode(ObjectAnimator.RESTART);
        animatorX.setInterpolator(new LinearInterpolator());
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 3.0f);
        animatorY.setDuration(2000);
        animatorY.setRepeatCount(ObjectAnimator.INFINITE);
        animatorY.setRepeatMode(ObjectAnimator.RESTART);
        animatorY.setInterpolator(new LinearInterpolator());
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(view, "alpha", 0.0f);
        animatorAlpha.setDuration(2000);
        animatorAlpha.setRepeatCount(ObjectAnimator.INFINITE);
        animatorAlpha.setRepeatMode(ObjectAnimator.RESTART);
        animatorAlpha.setInterpolator(new LinearInterpolator());
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animatorX, animatorY, animatorAlpha);
        animSet.start();
        runningAnims.add(animSet);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        isMapReady = true;
        // The camera moves only when a location is known; otherwise the map keeps its default
        // view. Zoom 15 is applied after the move.
        Location location = CougarDApp.getLocationManager().getLocation();
        if (location != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
            googleMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        }
    }


    void onSearchFinish(CallBack callBack) {
        // The check repeats every 1500 ms until the map is ready, then the callback runs 3000 ms
        // later. For example, a call at 0 s with the map ready at 2 s is checked at 0, 1.5 and 3
        // s, and the callback runs at 6 s.
        if (isMapReady) {
            mHandler.postDelayed(() -> callBack.process(), 3000);
        } else {
            mHandler.postDelayed(() -> onSearchFinish(callBack), 1500);
        }
    }
}
