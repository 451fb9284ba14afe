package com.dradefen.cougard.tool;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made on the first start and kept in the "device" preferences, sent to the server as
 * the X-Device header.
 */
public class DeviceUUIDFactory {

    private final String deviceId;

    public DeviceUUIDFactory(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String id = preferences.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("device_id", id).apply();
        }
        deviceId = id;
    }

    public String getDeviceID() {
        return deviceId;
    }
}
