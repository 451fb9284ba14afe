package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Maps' MapView (the Maps SDK needs Google Play services): an empty view that
 * owns one {@link GoogleMap} and hands it to map-ready callbacks from the main looper.
 */
public class MapView extends FrameLayout {
    private GoogleMap map;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Nothing to restore: the stand-in map keeps no saved state. */
    public void onCreate(Bundle savedInstanceState) {
    }

    /** Nothing to resume: the stand-in map draws nothing. */
    public void onResume() {
    }

    /** Nothing to pause: the stand-in map draws nothing. */
    public void onPause() {
    }

    /** Nothing to release: the stand-in map holds no resources. */
    public void onDestroy() {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap();
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onMapReady(map);
            // The initial camera settles once the map is shown.
            map.postCameraIdle();
        });
    }
}
