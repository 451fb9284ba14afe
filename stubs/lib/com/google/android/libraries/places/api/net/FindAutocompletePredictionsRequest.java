package com.google.android.libraries.places.api.net;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;

import java.util.List;

/**
 * Stand-in for the Places SDK's FindAutocompletePredictionsRequest (the SDK needs Google's servers):
 * the query text with its place types, session, location bias and origin.
 */
public final class FindAutocompletePredictionsRequest {
    private final String query;
    private final List<String> typesFilter;
    private final AutocompleteSessionToken sessionToken;
    private final RectangularBounds locationBias;
    private final LatLng origin;

    private FindAutocompletePredictionsRequest(Builder builder) {
        query = builder.query;
        typesFilter = builder.typesFilter;
        sessionToken = builder.sessionToken;
        locationBias = builder.locationBias;
        origin = builder.origin;
    }

    /**
     * Only the query and origin can be read back, and only from this package; the Places SDK's
     * request has public getters for all its fields, including the types filter, session token and
     * location bias, which this stub stores but never returns.
     */
    String getQuery() {
        return query;
    }

    LatLng getOrigin() {
        return origin;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String query;
        private List<String> typesFilter;
        private AutocompleteSessionToken sessionToken;
        private RectangularBounds locationBias;
        private LatLng origin;

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public Builder setTypesFilter(List<String> typesFilter) {
            this.typesFilter = typesFilter;
            return this;
        }

        public Builder setSessionToken(AutocompleteSessionToken sessionToken) {
            this.sessionToken = sessionToken;
            return this;
        }

        public Builder setLocationBias(RectangularBounds locationBias) {
            this.locationBias = locationBias;
            return this;
        }

        public Builder setOrigin(LatLng origin) {
            this.origin = origin;
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest(this);
        }
    }
}
