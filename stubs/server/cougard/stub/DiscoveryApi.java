package cougard.stub;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * REST stand-in endpoints for discovery: the user grid and swipe cards (search/play), who liked me
 * (me/play_history) and the boosted top list (rank/list, rank/add).
 */
final class DiscoveryApi {

    static void register(RestApi api) {
        api.authed.put("search/play", (r, uid) -> {
            double[] from = api.requestPoint(r, uid);
            int gender = r.getInt("gender", 0);
            int minAge = r.getInt("min_age", 0), maxAge = r.getInt("max_age", 200);
            int maxDistance = r.getInt("distance", Integer.MAX_VALUE);
            boolean cards = r.getInt("type", 2) == 1;
            JSONArray match = new JSONArray();
            List<JSONObject> found = new ArrayList<>();
            for (String other : api.users.keySet()) {
                JSONObject user = api.view(other, from);
                if (other.equals(uid)
                        || (gender > 0 && gender != 3 && user.optInt("gender") != gender)
                        || user.optInt("age") < minAge || user.optInt("age") > maxAge
                        || user.optDouble("distance") > maxDistance
                        || (r.getInt("verified", 0) == 1 && user.optInt("verify_status") != 4)
                        || (cards && (api.set(api.likes, uid).contains(other) || api.set(api.dislikes, uid).contains(other)))) {
                    continue;
                }
                user.put("superliked", api.set(api.likes, other).contains(uid) ? 1 : 0);
                found.add(user);
            }
            int perPage = r.getInt(cards ? "num" : "per_page", 20);
            int page = cards ? 1 : r.getInt("page", 1);
            for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) {
                match.put(found.get(i));
            }
            return new JSONObject().put("match", match);
        });
        api.authed.put("me/play_history", (r, uid) -> {
            JSONArray items = new JSONArray();
            for (String liker : api.likersOf(uid)) {
                items.put(api.view(liker, api.requestPoint(r, uid)).put("is_read", 0));
            }
            return new JSONObject().put("items", items);
        });
        api.authed.put("rank/list", (r, uid) -> {
            JSONArray items = new JSONArray();
            for (String id : api.rankTop) {
                items.put(api.view(id, api.requestPoint(r, uid)));
            }
            return new JSONObject().put("items", items);
        });
        api.authed.put("rank/add", (r, uid) -> {
            JSONObject me = api.users.get(uid);
            if (me.optInt("coins") < 50) {
                return RestApi.error(110);
            }
            me.put("coins", me.optInt("coins") - 50);
            api.rankTop.remove(uid);
            api.rankTop.add(0, uid);
            return new JSONObject().put("coins", me.optInt("coins"));
        });
    }
}
