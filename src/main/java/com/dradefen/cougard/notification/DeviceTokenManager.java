package com.dradefen.cougard.notification;

import android.app.Activity;

import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.network.NetworkService;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Registers the signed-in device with the server for push (msg/device). Push (Firebase) is not
 * available in this build, so the device id stands in for the push token.
 */
public class DeviceTokenManager {

    public static void sendToken(Activity activity) {
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("device_token", CougarDApp.getDeviceUUIDFactory().getDeviceID());
        NetworkService.getInstance().submitRequest("msg/device", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
            }

            @Override
            public void onFail(JSONObject response) {
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
