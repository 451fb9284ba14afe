package cougard.stub;

import com.google.android.libraries.places.api.model.KnownPlaces;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the reverse-geocoding service (OpenStreetMap Nominatim's /reverse, which
 * NetworkService.GET_ADDRESS names and which can't be had here), served by {@link RestServer} at
 * /reverse; the system property cougard.geocode.url points the app at it. It answers a lat/lon
 * with the nearest of the few places that {@link KnownPlaces} holds, in Nominatim's JSON form
 * (addresstype, name, display_name and the address parts), or with Nominatim's "Unable to
 * geocode" when none is within {@link KnownPlaces#REACH_KM}.
 */
final class GeoApi {

    private GeoApi() {
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String answer;
        try {
            answer = reverse(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon"))).toString();
        } catch (RuntimeException | JSONException e) {
            answer = "{\"error\":\"Parameter lat/lon missing or invalid\"}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    static JSONObject reverse(double lat, double lon) throws JSONException {
        KnownPlaces.Entry place = KnownPlaces.nearest(lat, lon).get(0);
        if (KnownPlaces.distanceKm(lat, lon, place.latitude, place.longitude) > KnownPlaces.REACH_KM) {
            return new JSONObject().put("error", "Unable to geocode");
        }
        JSONObject address = new JSONObject()
                .put(place.kind, place.name)
                .put("road", place.road)
                .put("city", place.city)
                .put("state", place.state)
                .put("country", place.country)
                .put("country_code", place.countryCode);
        return new JSONObject()
                .put("place_id", place.id)
                .put("lat", String.valueOf(place.latitude))
                .put("lon", String.valueOf(place.longitude))
                .put("addresstype", place.kind)
                .put("name", place.name)
                .put("display_name", place.name + ", " + place.road + ", " + place.area())
                .put("address", address);
    }
}
