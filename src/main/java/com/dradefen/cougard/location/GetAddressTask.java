/*
 * Reverse-geocodes one LatLng in the background and hands the result to a listener on the UI
 * thread as a Loc of coordinate, title and description. The platform geocoder is tried first, and
 * its first Address becomes a title through getAddressName and an area line through
 * getAddressArea. If the geocoder yields nothing, the network lookup is used and its JSON is
 * mapped to title and description. Only the first LatLng passed to execute is used.
 */
package com.dradefen.cougard.location;

import android.app.Activity;
import android.location.Address;
import android.os.AsyncTask;

import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.bean.Loc;
import com.dradefen.cougard.tool.CommonUtil;
import com.google.android.gms.maps.model.LatLng;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class GetAddressTask extends AsyncTask<LatLng, Void, Void> {
    /**
     * Held weakly so a pending task does not keep a closed activity alive; once it is collected,
     * no result is delivered.
     */
    private WeakReference<Activity> activityRef;
    private OnFinishListener listener;

    public GetAddressTask(Activity activity, OnFinishListener listener) {
        activityRef = new WeakReference<>(activity);
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(LatLng... latLng) {
        LatLng loc = latLng[0];
        List<Address> addressList = CougarDApp.getLocationManager().getAddress(loc.latitude, loc.longitude, 1);
        Activity activity = activityRef.get();

        if (listener != null && activity != null) {
            if (!CommonUtil.empty(addressList)) {
                activity.runOnUiThread(() -> {
                    listener.onFinish(new Loc(loc, getAddressName(addressList.get(0)), getAddressArea(addressList.get(0))));
                });
            }
            else {
                // Reached when the geocoder returned nothing; the callback builds title and
                // description from the response keys, then posts to the UI thread.
                CougarDApp.getLocationManager().getAddressFromNet(loc.latitude, loc.longitude, (o) -> {
                    String title;
                    String desc;
                    // A response with address type and parts wins. A response with only name and
                    // display_name comes next, and that includes the failure object built by
                    // getAddressFromNet. Anything else shows the coordinates, e.g. "[10.0, 20.0]".
                    if (o.has("addresstype") && o.has("address")) {
                        String addressType = o.optString("addresstype");
                        JSONObject address = o.optJSONObject("address");
                        title = CommonUtil.getAddressName(address, addressType);
                        desc = CommonUtil.formatAddress(address);
                    }
                    else if (o.has("name") && o.has("display_name")) {
                        title = o.optString("name");
                        desc = o.optString("display_name");
                    }
                    else {
                        title = activity.getString(R.string.unknown_address);
                        desc = "[" + latLng[0].latitude + ", " + latLng[0].longitude + "]";
                    }

                    activity.runOnUiThread(() -> {
                        listener.onFinish(new Loc(loc, title, desc));
                    });
                });
            }
        }
        return null;
    }


    /**
     * Picks the most specific non-null name: street, then locality, then admin area, then country.
     * No street but locality "X" gives "X"; all four null gives null.
     */
    private String getAddressName(Address address) {
        String addressName = address.getThoroughfare();
        if (addressName == null)
            addressName = address.getLocality();
        if (addressName == null)
            addressName = address.getAdminArea();
        if (addressName == null)
            addressName = address.getCountryName();

        return addressName;
    }

    /**
     * Joins locality, admin area and country with ", ", skipping empty parts so no stray separator
     * appears; only admin area "X" and country "Y" gives "X, Y".
     */
    private String getAddressArea(Address address) {
        StringBuilder addressArea = new StringBuilder();
        if (!CommonUtil.empty(address.getLocality()))
            addressArea.append(address.getLocality());
        if (!CommonUtil.empty(address.getAdminArea())) {
            if (!CommonUtil.empty(addressArea.toString()))
                addressArea.append(", ");
            addressArea.append(address.getAdminArea());
        }
        if (!CommonUtil.empty(address.getCountryName())) {
            if (!CommonUtil.empty(addressArea.toString()))
                addressArea.append(", ");
            addressArea.append(address.getCountryName());
        }

        return addressArea.toString();
    }

    public interface OnFinishListener {
        void onFinish(Loc location);
    }
}
