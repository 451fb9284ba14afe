package com.google.android.libraries.places.api.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in data, not part of the Places SDK: the few places that the place-search stand-in
 * ({@link com.google.android.libraries.places.api.net.PlacesClient}) finds and that the
 * reverse-geocoding stand-in (stubs/server, cougard.stub.GeoApi) names, so a place searched for
 * and the same point looked up give the same name.
 */
public final class KnownPlaces {

    /** One place: its name, its kind (the address type a geocoder reports) and where it is. */
    public static final class Entry {
        public final String id;
        public final String name;
        public final String kind;
        public final String road;
        public final String city;
        public final String state;
        public final String country;
        public final String countryCode;
        public final double latitude;
        public final double longitude;

        Entry(String id, String name, String kind, String road, String city, String state, String country,
              String countryCode, double latitude, double longitude) {
            this.id = id;
            this.name = name;
            this.kind = kind;
            this.road = road;
            this.city = city;
            this.state = state;
            this.country = country;
            this.countryCode = countryCode;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        /** City, state and country, as a place's secondary line reads. */
        public String area() {
            return city + ", " + state + ", " + country;
        }
    }

    /** How far from a place a point is still named after it, in kilometres. */
    public static final double REACH_KM = 50;

    public static final List<Entry> ALL = Collections.unmodifiableList(Arrays.asList(
            new Entry("p1", "Central Park", "leisure", "East Drive", "New York", "New York", "United States", "us", 40.7829, -73.9654),
            new Entry("p2", "Times Square", "place", "Broadway", "New York", "New York", "United States", "us", 40.7580, -73.9855),
            new Entry("p3", "Empire State Building", "building", "Fifth Avenue", "New York", "New York", "United States", "us", 40.7484, -73.9857),
            new Entry("p4", "The High Line", "leisure", "West 17th Street", "New York", "New York", "United States", "us", 40.7430, -74.0068),
            new Entry("p5", "Brooklyn Bridge", "man_made", "Brooklyn Bridge", "New York", "New York", "United States", "us", 40.7061, -73.9969),
            new Entry("p6", "Griffith Observatory", "tourism", "West Observatory Road", "Los Angeles", "California", "United States", "us", 34.1184, -118.3004),
            new Entry("p7", "Santa Monica Pier", "tourism", "Colorado Avenue", "Santa Monica", "California", "United States", "us", 34.0094, -118.4973),
            new Entry("p8", "Tower Bridge", "man_made", "Tower Bridge Road", "London", "England", "United Kingdom", "gb", 51.5055, -0.0754)));

    private KnownPlaces() {
    }

    public static Entry byId(String id) {
        for (Entry entry : ALL) {
            if (entry.id.equals(id)) {
                return entry;
            }
        }
        return null;
    }

    /** The places whose name or area has a word starting with each word of the query. */
    public static List<Entry> matching(String query) {
        List<Entry> found = new ArrayList<>();
        String[] wanted = query.trim().toLowerCase(Locale.ENGLISH).split("\\s+");
        for (Entry entry : ALL) {
            List<String> words = Arrays.asList((entry.name + " " + entry.area()).toLowerCase(Locale.ENGLISH).split("[\\s,]+"));
            boolean all = !query.trim().isEmpty();
            for (String w : wanted) {
                boolean hit = false;
                for (String word : words) {
                    hit |= word.startsWith(w);
                }
                all &= hit;
            }
            if (all) {
                found.add(entry);
            }
        }
        return found;
    }

    /** The places ordered by distance from the point, the nearest first. */
    public static List<Entry> nearest(double latitude, double longitude) {
        List<Entry> sorted = new ArrayList<>(ALL);
        sorted.sort(Comparator.comparingDouble(e -> distanceKm(latitude, longitude, e.latitude, e.longitude)));
        return sorted;
    }

    /** Great-circle distance in kilometres. */
    public static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
