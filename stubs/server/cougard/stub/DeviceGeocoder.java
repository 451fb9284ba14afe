package cougard.stub;

import android.location.Address;
import android.location.Geocoder;

import com.google.android.libraries.places.api.model.KnownPlaces;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's geocoder, which answers nothing under Robolectric; list it in a
 * test's {@code @Config(shadows = ...)}. It knows the places of {@link KnownPlaces}: a point gives
 * those within {@link KnownPlaces#REACH_KM}, the nearest first, and a name gives those that the
 * place search finds for it.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (KnownPlaces.Entry place : KnownPlaces.nearest(latitude, longitude)) {
            if (found.size() < maxResults && KnownPlaces.distanceKm(latitude, longitude, place.latitude, place.longitude) <= KnownPlaces.REACH_KM) {
                found.add(address(place));
            }
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (KnownPlaces.Entry place : KnownPlaces.matching(locationName)) {
            if (found.size() < maxResults) {
                found.add(address(place));
            }
        }
        return found;
    }

    private static Address address(KnownPlaces.Entry place) {
        Address address = new Address(Locale.ENGLISH);
        address.setFeatureName(place.name);
        address.setThoroughfare(place.road);
        address.setLocality(place.city);
        address.setAdminArea(place.state);
        address.setCountryName(place.country);
        address.setCountryCode(place.countryCode.toUpperCase(Locale.ENGLISH));
        address.setLatitude(place.latitude);
        address.setLongitude(place.longitude);
        address.setAddressLine(0, place.road + ", " + place.area());
        return address;
    }
}
