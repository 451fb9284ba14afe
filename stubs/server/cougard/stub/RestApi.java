package cougard.stub;

import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The endpoints of the REST API stand-in and the state they keep in memory: accounts, sessions
 * by token, profiles, likes, badge counts, coins, the boosted top list and uploaded media. Every
 * answer is computed from that state and the request. A small seed set of users is loaded at
 * start. Errors follow the app's rule: a JSON object with error_code.
 */
public class RestApi {

    interface Endpoint {
        JSONObject handle(RestServer.Request request, String uid) throws JSONException;
    }

    /** Badge types the app resets with me/badge. */
    static final int BADGE_FLIRT = 2, BADGE_LIKE = 3, BADGE_VISITOR = 4, BADGE_NOTIFICATION = 5, BADGE_MOMENT = 7;

    private final Map<String, Endpoint> open = new HashMap<>();
    private final Map<String, Endpoint> authed = new HashMap<>();

    final Map<String, JSONObject> users = new LinkedHashMap<>();
    final Map<String, String> uidByEmail = new HashMap<>();
    final Map<String, String> passwords = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, Set<String>> likes = new HashMap<>();
    final Map<String, Set<String>> dislikes = new HashMap<>();
    final Map<String, Map<Integer, Integer>> badges = new HashMap<>();
    final List<String> rankTop = new ArrayList<>();
    final Map<String, byte[]> media = new HashMap<>();
    private int nextUid = 1000;

    RestApi() {
        registerAccountEndpoints();
        registerDiscoveryEndpoints();
        seed();
    }

    // ------------------------------------------------------------------ plumbing

    JSONObject handle(RestServer.Request request) throws JSONException {
        synchronized (this) {
            Endpoint endpoint = open.get(request.path);
            if (endpoint != null) {
                return endpoint.handle(request, sessions.get(request.get("token")));
            }
            endpoint = authed.get(request.path);
            if (endpoint == null) {
                return error(103);
            }
            String uid = sessions.get(request.get("token"));
            if (uid == null || !users.containsKey(uid)) {
                return error(106);
            }
            return endpoint.handle(request, uid);
        }
    }

    static JSONObject error(int code) {
        try {
            return new JSONObject().put("error_code", code);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject ok() {
        return new JSONObject();
    }

    synchronized byte[] media(String path) {
        return media.get(path);
    }

    /** Keeps an uploaded file and gives back its media path. */
    String storeMedia(String owner, byte[] data, String extension) {
        String path = owner + "/" + UUID.randomUUID() + extension;
        media.put(path, data);
        return path;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ users

    /** Creates a user record; the password is kept as the app sends it (MD5). */
    JSONObject createUser(String email, String passwordMd5, String nickname, int gender, String birthday) throws JSONException {
        String uid = String.valueOf(nextUid++);
        JSONObject user = new JSONObject()
                .put("uid", uid)
                .put("nickname", nickname)
                .put("gender", gender)
                .put("birthday", birthday)
                .put("headimg", "")
                .put("vip_status", 0)
                .put("verify_status", 1)
                .put("coins", 0)
                .put("lat", 40.7128)
                .put("long", -74.0060)
                .put("reg_time", System.currentTimeMillis() / 1000);
        users.put(uid, user);
        if (email != null) {
            uidByEmail.put(email.toLowerCase(), uid);
            passwords.put(uid, passwordMd5);
        }
        return user;
    }

    /**
     * Creates an account with a session, as me/sign_up then me/sign_in would: answers the token
     * and the user.
     */
    public synchronized JSONObject createAccount(String email, String password, String nickname, int gender) throws JSONException {
        JSONObject user = createUser(email, md5(password), nickname, gender, "1980-05-20");
        String uid = user.getString("uid");
        return new JSONObject().put("token", newSession(uid)).put("user", view(uid, null));
    }

    String newSession(String uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, uid);
        return token;
    }

    static int age(String birthday) {
        try {
            return Period.between(LocalDate.parse(birthday.substring(0, 10)), LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Where the request says the user is: lx/ly or Long/Lat, else the user's last known place. */
    double[] requestPoint(RestServer.Request request, String uid) {
        JSONObject me = users.get(uid);
        double lat = request.getDouble("ly", request.getDouble("Lat", request.getDouble("lat", me.optDouble("lat"))));
        double lng = request.getDouble("lx", request.getDouble("Long", request.getDouble("long", me.optDouble("long"))));
        return new double[] {lat, lng};
    }

    /** A user as another user sees them: the profile plus age and distance in km. */
    JSONObject view(String uid, double[] from) throws JSONException {
        JSONObject user = new JSONObject(users.get(uid).toString());
        user.put("user_id", uid);
        user.put("age", age(user.optString("birthday")));
        if (from != null) {
            user.put("distance", Math.round(distanceKm(from[0], from[1], user.optDouble("lat"), user.optDouble("long")) * 10) / 10.0);
        }
        return user;
    }

    Set<String> set(Map<String, Set<String>> map, String uid) {
        return map.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    void addBadge(String uid, int type, int delta) {
        badges.computeIfAbsent(uid, k -> new HashMap<>()).merge(type, delta, Integer::sum);
    }

    int badge(String uid, int type) {
        return badges.getOrDefault(uid, new HashMap<>()).getOrDefault(type, 0);
    }

    // ------------------------------------------------------------------ accounts

    private void registerAccountEndpoints() {
        open.put("me/check_email", (r, uid) -> {
            String email = r.get("email", "").trim().toLowerCase();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return error(995);
            }
            return uidByEmail.containsKey(email) ? error(104) : ok();
        });
        open.put("me/sign_up", (r, uid) -> {
            String email = r.get("email", "").trim().toLowerCase();
            if (email.isEmpty() || r.get("password", "").isEmpty()) {
                return error(997);
            }
            if (uidByEmail.containsKey(email)) {
                return error(104);
            }
            JSONObject user = createUser(email, r.get("password"), r.get("nickname", ""), r.getInt("gender", 0), r.get("birthday", ""));
            String id = user.getString("uid");
            user.put("about_me", r.get("about_me", ""));
            if (r.params.containsKey("r_s")) user.put("r_s", r.getInt("r_s", 0));
            if (r.params.containsKey("relationship")) user.put("relationship", r.getInt("relationship", 0));
            if (r.params.containsKey("h_b")) user.put("h_b", r.get("h_b"));
            if (r.params.containsKey("hobbies")) user.put("hobbies", r.get("hobbies"));
            if (r.params.containsKey("lat")) user.put("lat", r.getDouble("lat", 0)).put("long", r.getDouble("long", 0));
            String avatarField = r.get("headimg", r.get("file", "headimg"));
            byte[] avatar = r.files.containsKey(avatarField) ? r.files.get(avatarField) : r.files.get("headimg");
            if (avatar != null) {
                user.put("headimg", storeMedia(id, avatar, ".jpg"));
            }
            return new JSONObject().put("user_id", id).put("token", newSession(id)).put("headimg", user.optString("headimg"));
        });
        open.put("me/sign_in", (r, uid) -> {
            String id = uidByEmail.get(r.get("email", "").trim().toLowerCase());
            if (id == null) {
                return error(101);
            }
            if (!passwords.get(id).equals(r.get("password"))) {
                return error(102);
            }
            return new JSONObject().put("user_id", id).put("token", newSession(id)).put("user", view(id, null));
        });
        open.put("me/forgot_pwd", (r, uid) ->
                uidByEmail.containsKey(r.get("email", "").trim().toLowerCase()) ? ok() : error(101));
        open.put("settings/version", (r, uid) -> new JSONObject().put("version",
                new JSONObject().put("version", "1.0.0").put("min_version", "1.0.0").put("url", "").put("title", "")));
        authed.put("me/log_out", (r, uid) -> {
            sessions.remove(r.get("token"));
            return ok();
        });
        authed.put("me/over_view", (r, uid) -> {
            JSONObject me = users.get(uid);
            if (r.params.containsKey("lat")) {
                me.put("lat", r.getDouble("lat", 0)).put("long", r.getDouble("long", 0));
            }
            JSONObject user = view(uid, null)
                    .put("new_flirt", badge(uid, BADGE_FLIRT))
                    .put("new_like", badge(uid, BADGE_LIKE))
                    .put("new_visitor", badge(uid, BADGE_VISITOR))
                    .put("new_notification", badge(uid, BADGE_NOTIFICATION))
                    .put("new_moment", badge(uid, BADGE_MOMENT))
                    .put("total_like", likersOf(uid).size());
            return new JSONObject().put("user", user).put("purchase_status", 0);
        });
        authed.put("me/badge", (r, uid) -> {
            badges.computeIfAbsent(uid, k -> new HashMap<>()).put(r.getInt("type", 0), r.getInt("value", 0));
            return ok();
        });
        authed.put("me/intro", (r, uid) -> {
            String other = r.get("check_user_id", uid);
            if (!users.containsKey(other)) {
                return error(101);
            }
            if (!other.equals(uid)) {
                addBadge(other, BADGE_VISITOR, 1);
            }
            return new JSONObject().put("user", view(other, requestPoint(r, uid)))
                    .put("can_flirt", true)
                    .put("can_superlike", 1)
                    .put("superliked", set(likes, other).contains(uid) ? 1 : 0)
                    .put("moments", new JSONArray());
        });
    }

    // ------------------------------------------------------------------ discovery

    List<String> likersOf(String uid) {
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, Set<String>> entry : likes.entrySet()) {
            if (entry.getValue().contains(uid)) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    private void registerDiscoveryEndpoints() {
        authed.put("search/play", (r, uid) -> {
            double[] from = requestPoint(r, uid);
            int gender = r.getInt("gender", 0);
            int minAge = r.getInt("min_age", 0), maxAge = r.getInt("max_age", 200);
            int maxDistance = r.getInt("distance", Integer.MAX_VALUE);
            boolean cards = r.getInt("type", 2) == 1;
            JSONArray match = new JSONArray();
            List<JSONObject> found = new ArrayList<>();
            for (String other : users.keySet()) {
                JSONObject user = view(other, from);
                if (other.equals(uid)
                        || (gender > 0 && gender != 3 && user.optInt("gender") != gender)
                        || user.optInt("age") < minAge || user.optInt("age") > maxAge
                        || user.optDouble("distance") > maxDistance
                        || (r.getInt("verified", 0) == 1 && user.optInt("verify_status") != 4)
                        || (cards && (set(likes, uid).contains(other) || set(dislikes, uid).contains(other)))) {
                    continue;
                }
                user.put("superliked", set(likes, other).contains(uid) ? 1 : 0);
                found.add(user);
            }
            int perPage = r.getInt(cards ? "num" : "per_page", 20);
            int page = cards ? 1 : r.getInt("page", 1);
            for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) {
                match.put(found.get(i));
            }
            return new JSONObject().put("match", match);
        });
        authed.put("me/play_history", (r, uid) -> {
            JSONArray items = new JSONArray();
            for (String liker : likersOf(uid)) {
                items.put(view(liker, requestPoint(r, uid)).put("is_read", 0));
            }
            return new JSONObject().put("items", items);
        });
        authed.put("rank/list", (r, uid) -> {
            JSONArray items = new JSONArray();
            for (String id : rankTop) {
                items.put(view(id, requestPoint(r, uid)));
            }
            return new JSONObject().put("items", items);
        });
        authed.put("rank/add", (r, uid) -> {
            JSONObject me = users.get(uid);
            if (me.optInt("coins") < 50) {
                return error(110);
            }
            me.put("coins", me.optInt("coins") - 50);
            rankTop.remove(uid);
            rankTop.add(0, uid);
            return new JSONObject().put("coins", me.optInt("coins"));
        });
    }

    // ------------------------------------------------------------------ seed

    /** A few users that exist before anyone signs up. */
    private void seed() {
        String[][] seeds = {
                // nickname, gender (1 man, 2 woman), birthday, lat, long, vip, verify status
                {"Grace", "2", "1980-04-12", "40.7306", "-73.9352", "1", "4"},
                {"Helen", "2", "1975-09-30", "40.6782", "-73.9442", "0", "4"},
                {"Linda", "2", "1983-01-21", "40.7580", "-73.9855", "0", "1"},
                {"Karen", "2", "1978-06-05", "41.2033", "-77.1945", "1", "1"},
                {"Daniel", "1", "1995-11-02", "40.7411", "-74.0018", "0", "4"},
                {"Ryan", "1", "1998-03-17", "40.6501", "-73.9496", "0", "1"},
                {"Mark", "1", "1992-08-09", "34.0522", "-118.2437", "1", "1"},
                {"Susan", "2", "1972-12-14", "40.7831", "-73.9712", "0", "4"},
        };
        try {
            for (String[] s : seeds) {
                JSONObject user = createUser(null, null, s[0], Integer.parseInt(s[1]), s[2]);
                user.put("lat", Double.parseDouble(s[3])).put("long", Double.parseDouble(s[4]))
                        .put("vip_status", Integer.parseInt(s[5])).put("verify_status", Integer.parseInt(s[6]))
                        .put("about_me", "Hi, I am " + s[0] + ".");
                if (rankTop.size() < 3 && "1".equals(s[5])) {
                    rankTop.add(user.getString("uid"));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
