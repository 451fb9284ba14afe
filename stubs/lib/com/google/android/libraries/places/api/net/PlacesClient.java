package com.google.android.libraries.places.api.net;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.KnownPlaces;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the Places SDK's PlacesClient (the SDK needs Google's servers). It searches the few
 * places of {@link KnownPlaces}: a query finds those with a word starting with each of its words,
 * the nearest to the request's origin first when it has one, and a found place's id fetches its
 * position; an unknown id fails.
 */
public class PlacesClient {

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        List<KnownPlaces.Entry> found = KnownPlaces.matching(request.getQuery() == null ? "" : request.getQuery());
        LatLng origin = request.getOrigin();
        if (origin != null) {
            found.sort(Comparator.comparingDouble(e -> KnownPlaces.distanceKm(origin.latitude, origin.longitude, e.latitude, e.longitude)));
        }
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (KnownPlaces.Entry entry : found) {
            predictions.add(new AutocompletePrediction(entry.id, entry.name, entry.area()));
        }
        return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        KnownPlaces.Entry entry = KnownPlaces.byId(request.getPlaceId());
        if (entry == null) {
            return Tasks.forException(new IllegalArgumentException("Unknown place id: " + request.getPlaceId()));
        }
        return Tasks.forResult(new FetchPlaceResponse(new Place(new LatLng(entry.latitude, entry.longitude))));
    }
}
