package cougard.stub;

/**
 * REST stand-in endpoint for the device location: me/update_gps (NetworkService.UPDATE_GPS)
 * keeps the user's lat and long, the same fields that me/over_view and sign-up set and that the
 * distances of discovery are measured from.
 */
final class LocationApi {

    private LocationApi() {
    }

    static void register(RestApi api) {
        api.authed.put("me/update_gps", (r, uid) -> {
            if (!r.params.containsKey("lat") || !r.params.containsKey("long")) {
                return RestApi.error(997);
            }
            api.users.get(uid).put("lat", r.getDouble("lat", 0)).put("long", r.getDouble("long", 0));
            return RestApi.ok();
        });
    }
}
