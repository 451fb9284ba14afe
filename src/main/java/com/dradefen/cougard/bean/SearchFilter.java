package com.dradefen.cougard.bean;

import com.loopj.android.http.RequestParams;

/**
 * Search conditions for the swipe deck ("search_preference") and the user square
 * ("filter_preference"). gender: 0 server default, 1 male, 2 female, 3 all. A distance of 100 means
 * no distance limit. Latitude and longitude 0 mean no point chosen.
 */
public class SearchFilter implements Cloneable {
    private int gender;
    private int minAge;
    private int maxAge;
    private int distance;
    private boolean verified;
    private LocationNode country;
    private LocationNode area;
    private LocationNode city;
    private boolean currentLocation;
    private double latitude;
    private double longitude;

    public SearchFilter() {
        clear();
    }

    /**
     * Back to the defaults: any gender, ages 18 to 99, no distance limit, no place.
     */
    public void clear() {
        gender = 0;
        minAge = 18;
        maxAge = 99;
        distance = 100;
        verified = false;
        country = null;
        area = null;
        city = null;
        currentLocation = false;
        latitude = 0;
        longitude = 0;
    }

    /**
     * Adds gender, min_age, max_age, distance (only below 100), verified, and the country, district
     * and city ids that are set. The point is left to the caller.
     */
    public void fillRequestParams(RequestParams params) {
        if (gender > 0) {
            params.put("gender", gender);
        }
        params.put("min_age", minAge);
        params.put("max_age", maxAge);
        if (distance < 100) {
            params.put("distance", distance);
        }
        if (verified) {
            params.put("verified", 1);
        }
        if (country != null) {
            params.put("country", country.id);
        }
        if (area != null) {
            params.put("district", area.id);
        }
        if (city != null) {
            params.put("city", city.id);
        }
    }

    @Override
    public SearchFilter clone() {
        try {
            return (SearchFilter) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getMinAge() {
        return minAge;
    }

    public void setMinAge(int minAge) {
        this.minAge = minAge;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public LocationNode getCountry() {
        return country;
    }

    public void setCountry(LocationNode country) {
        this.country = country;
    }

    public LocationNode getArea() {
        return area;
    }

    public void setArea(LocationNode area) {
        this.area = area;
    }

    public LocationNode getCity() {
        return city;
    }

    public void setCity(LocationNode city) {
        this.city = city;
    }

    public boolean isCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(boolean currentLocation) {
        this.currentLocation = currentLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
