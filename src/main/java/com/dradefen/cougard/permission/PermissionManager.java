package com.dradefen.cougard.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {

    /**
     * True when every permission is already granted. Otherwise the missing ones are requested
     * under requestCode, the result arrives in the activity's onRequestPermissionsResult, and
     * false is returned.
     */
    public static boolean checkAndRequestPermissions(Activity activity, String[] permissions, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }

    public static boolean checkAndRequestPermission(Activity activity, String permission, int requestCode) {
        return checkAndRequestPermissions(activity, new String[]{permission}, requestCode);
    }
}
