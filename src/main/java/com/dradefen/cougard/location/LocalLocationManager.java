/*
 * Wraps the platform location service, geocoding and the location lists behind one object. A
 * listener registered by registerLocationUpdate caches the newest fix, and getLocation returns it
 * or falls back to the providers' last known fixes. Reverse and forward lookups use the platform
 * Geocoder in English. getAddressFromNet is a network lookup that also reports to its callback on
 * failure. Country and state or city lists come from the database service and are cached in memory
 * after the first load. The three call*Task methods run AsyncTasks on a shared cached pool and
 * deliver results to callbacks on the UI thread.
 */
package com.dradefen.cougard.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.JsonCallBack;
import com.dradefen.cougard.R;
import com.dradefen.cougard.bean.LocationNode;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.tool.CommonUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalLocationManager {
    private LocationManager locationManager;
    /**
     * Newest fix from the listener, or a GPS last-known fix stored by getLocation; null until
     * either happens.
     */
    private Location location;
    private LocalLocationListener locationListener;
    private Context mContext;
    /**
     * True once at least one provider has been registered; it keeps the listener from being added
     * twice.
     */
    private boolean isRegistered = false;
    /**
     * Cache of state or city lists keyed only by parent id; the type is not part of the key.
     */
    private Map<String, List<LocationNode>> locationMap = new HashMap<>();
    private List<LocationNode> allCountries = new ArrayList<>();
    /**
     * Shared cached pool so the tasks run concurrently instead of on AsyncTask's default serial
     * executor.
     */
    private ExecutorService executors = Executors.newCachedThreadPool();

    public LocalLocationManager(Context context) {
        mContext = context;
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocalLocationListener();
    }

    public void registerLocationUpdate() {
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // If neither provider is enabled the flag stays false, so a later call tries again.
            if (!isRegistered) {
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // At most one update per hour (1000 * 60 * 60 = 3,600,000 ms) and only after
                    // moving 1000 metres; both providers feed the same listener.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000 * 60 * 60, 1000, locationListener);
                    isRegistered = true;
                }
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000 * 60 * 60, 1000, locationListener);
                    isRegistered = true;
                }
            }
        }
    }

    public void unregisterLocationUpdate() {
        if (isRegistered) {
            // One call detaches the listener from every provider it was registered with.
            locationManager.removeUpdates(locationListener);
            isRegistered = false;
        }
    }

    public Location getLocation() {
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // Without either location permission the result is null. The listener's fix takes
            // precedence over any last-known fix.
            if (location != null) {
                return location;
            }
            else {
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // The GPS last-known fix is kept in the field, so later calls return it until
                    // the listener replaces it.
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
                if (location != null) {
                    return location;
                }
                else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    // The network last-known fix is returned but not stored, so it is queried
                    // again on each call.
                    return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
        }
        return null;
    }

    public List<LocationNode> getAllCountries(boolean isFilter) {
        // The list is loaded only once. If the database returns an empty list, the cache stays
        // empty and the load is repeated on the next call.
        if (allCountries.size() == 0) {
            allCountries = CougarDApp.getDatabaseService().getAllCountries();

            // Each call moves its country to index 0, so the last one ends up first: the top of
            // the list reads US, GB, AU, CA.
            makeCountryToListTop("CA");
            makeCountryToListTop("AU");
            makeCountryToListTop("GB");
            makeCountryToListTop("US");
        }

        // A new list is returned so adding the pseudo entry leaves the cache unchanged; the nodes
        // themselves are shared.
        List<LocationNode> ret = new ArrayList<>();
        if (isFilter)
            ret.add(new LocationNode("-99", CougarDApp.getContext().getString(R.string.nearby), ""));
        ret.addAll(allCountries);

        return ret;
    }

    /**
     * Moves the first node whose iso matches to the front, storing a clone in place of the
     * original; when no iso matches, the list is unchanged.
     */
    private void makeCountryToListTop(String countryIso) {
        int index = -1;
        LocationNode node = null;
        for (int i = 0; i < allCountries.size(); i++) {
            if (allCountries.get(i) != null) {
                node = allCountries.get(i).cloneNode();
            }
            if (node != null && countryIso.equals(node.iso)) {
                index = i;
                break;
            }
        }

        if (index >= 0 && node != null) {
            allCountries.remove(index);
            allCountries.add(0, node);
        }
    }

    public List<LocationNode> getAllStateOrCities(String parent, String type, boolean isFilter) {
        // Queried once per parent; later calls reuse the stored list even if the type differs.
        if (!locationMap.containsKey(parent)) {
            List<LocationNode> list = CougarDApp.getDatabaseService().getAllStateOrCities(parent, type);
            locationMap.put(parent, list);
        }

        List<LocationNode> ret = new ArrayList<>();
        if (isFilter)
            ret.add(new LocationNode("", "state".equals(type) ? "All States" : "All Cities", ""));
        ret.addAll(locationMap.get(parent));

        return ret;
    }

    /**
     * Returns null when there is no fix, so callers must handle null as well as an empty list.
     */
    private List<Address> getAddress(Location location, int maxResults) {
        if (location == null)
            return null;
        else
            return getAddress(location.getLatitude(), location.getLongitude(), maxResults);
    }

    public List<Address> getAddress(double latitude, double longitude, int maxResults) {
        List<Address> addresses = new ArrayList<>();

        // Any geocoder exception, such as an I/O error when no backend is reachable, is swallowed
        // and an empty list is returned. Geocoder itself may also return null or an empty list, so
        // callers must check for both.
        try {
            Geocoder coder = new Geocoder(mContext, new Locale("en"));
            addresses = coder.getFromLocation(latitude, longitude, maxResults);
        }
        catch (Exception e) {}

        return addresses;
    }

    public void getAddressFromNet(double lat, double lng, JsonCallBack callBack) {
        // Query parameters for the GET_ADDRESS request: JSON format, coordinates, zoom 18, address
        // details, English results and a timeout of 3.
        RequestParams params = new RequestParams();
        params.put("format", "json");
        params.put("lat", lat);
        params.put("lon", lng);
        params.put("zoom", 18);
        params.put("addressdetails", 1);
        params.put("accept-language", "en");
        params.put("timeout", 3);
        NetworkService.getInstance().submitRequest(NetworkService.GET_ADDRESS, params, "GET", new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                if (callBack != null)
                    callBack.process(response);
            }

            @Override
            public void onFail(JSONObject errorResponse) {
                // A failure becomes a response with only name and display_name, e.g. "[10.0,
                // 20.0]". The caller's name/display_name branch then handles it like a success.
                if (callBack != null) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("name", CougarDApp.getContext().getString(R.string.unknown_address));
                        object.put("display_name", "[" + lat + ", " + lng + "]");

                        callBack.process(object);
                    }
                    catch (JSONException e) {}
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Forward lookup of a free-text address, with the same exception swallowing as getAddress.
     */
    private List<Address> searchAddress(String address, int maxResults) {
        List<Address> addresses = new ArrayList<>();

        try {
            Geocoder coder = new Geocoder(mContext, Locale.ENGLISH);
            addresses = coder.getFromLocationName(address, maxResults);
        }
        catch (Exception e) {}

        return addresses;
    }

    public void callGetLocationTask(LocationCallback callBack) {
        new GetLocationTask(callBack).executeOnExecutor(executors);
    }

    public void callGetAddressTask(AddressCallBack callBack) {
        new GetAddressTask(callBack).executeOnExecutor(executors);
    }

    public void callSearchAddressTask(AddressCallBack callBack, String address) {
        new SearchAddressTask(callBack).executeOnExecutor(executors, address);
    }

    /**
     * Only stores and logs each new fix for getLocation; provider and status changes are ignored.
     */
    private class LocalLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(android.location.Location location) {
            Log.i("LocationService", "New location: " + location.getLatitude() + ", " + location.getLongitude());
            LocalLocationManager.this.location = location;
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * Resolves the current fix to database country, state and city entries.
     */
    private class GetLocationTask extends AsyncTask<Void, Void, com.dradefen.cougard.bean.Location> {
        private LocationCallback callback;

        public GetLocationTask(LocationCallback callback) {
            this.callback = callback;
        }

        @Override
        protected com.dradefen.cougard.bean.Location doInBackground(Void... params) {
            // Only the first geocoder result is used. The country is matched from its ISO code,
            // the state from its admin area and the city from its locality.
            List<Address> addresses = getAddress(getLocation(), 1);
            if (!CommonUtil.empty(addresses)) {
                Address address = addresses.get(0);
                if (address != null) {
                    com.dradefen.cougard.bean.Location location = new com.dradefen.cougard.bean.Location();

                    String country = address.getCountryCode();
                    location.setCountry(CougarDApp.getDatabaseService().getCountryFromCode(country));

                    String state = address.getAdminArea();
                    location.setState(CougarDApp.getDatabaseService().getStateOrCityFromName(state, "state", "country_id"));

                    String city = address.getLocality();
                    location.setCity(CougarDApp.getDatabaseService().getStateOrCityFromName(city, "city", "state_id"));

                    return location;
                }
            }
            // No fix, no address or a null first address all give null, which is still passed to
            // the callback.
            return null;
        }

        @Override
        protected void onPostExecute(com.dradefen.cougard.bean.Location location) {
            if (callback != null)
                callback.onLocationReceived(location);
        }
    }

    private class SearchAddressTask extends AsyncTask<String, Void, List<Address>> {
        private AddressCallBack callback;

        public SearchAddressTask(AddressCallBack callback) {
            this.callback = callback;
        }

        @Override
        protected List<Address> doInBackground(String... params) {
            Log.i("LocationService", "Search location: " + params[0]);
            // Asks the geocoder for up to 100 matches.
            List<Address> addresses = searchAddress(params[0], 100);
            return addresses;
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            if (callback != null)
                callback.onAddressReceived(addresses);
        }
    }

    /**
     * Inside this class the name refers to this inner task, not the public GetAddressTask of the
     * same package. It returns up to 100 addresses for the current fix, or null when there is no
     * fix.
     */
    private class GetAddressTask extends AsyncTask<Void, Void, List<Address>> {
        private AddressCallBack callback;

        public GetAddressTask(AddressCallBack callback) {
            this.callback = callback;
        }

        @Override
        protected List<Address> doInBackground(Void... params) {
            Location location = getLocation();
            List<Address> addresses = getAddress(location, 100);
            return addresses;
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            if (callback != null)
                callback.onAddressReceived(addresses);
        }
    }

    /**
     * Called on the UI thread from onPostExecute; the argument may be null.
     */
    public interface LocationCallback {
        void onLocationReceived(com.dradefen.cougard.bean.Location location);
    }

    /**
     * Called on the UI thread; the list may be null or empty.
     */
    public interface AddressCallBack {
        void onAddressReceived(List<Address> addressList);
    }
}
