package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for Google Maps' MapsInitializer (the Maps SDK needs Google Play services). The stand-in
 * map needs no set-up, so there is nothing to initialise.
 */
public final class MapsInitializer {

    public static void initialize(Context context) {
    }
}
