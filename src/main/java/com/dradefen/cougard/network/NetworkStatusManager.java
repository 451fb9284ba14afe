/*
 * Answers two connectivity questions through Android's ConnectivityManager: whether the active
 * network is connected, and whether any known network uses a VPN transport. The first uses the
 * application context and a lazily created shared instance; the second is static and takes the
 * caller's context.
 */
package com.dradefen.cougard.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.dradefen.cougard.CougarDApp;

/**
 * Whether the device is online, asked before each request, and whether a VPN carries the traffic.
 */
public class NetworkStatusManager {

    private static NetworkStatusManager instance;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized NetworkStatusManager getInstance() {
        if (instance == null) {
            instance = new NetworkStatusManager();
        }
        return instance;
    }

    public boolean checkNetWork() {
        ConnectivityManager manager = (ConnectivityManager) CougarDApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the absence of an active network both count as
        // offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isVPNActive(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Returns true at the first network with VPN transport, whatever the others are; with no
        // networks at all the answer is false.
        for (Network network : manager.getAllNetworks()) {
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return true;
            }
        }
        return false;
    }
}
