package cougard.stub;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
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

    /** text: a wink's content, else null. */
    interface Control {
        void send(String kind, String from, String to, String text);
    }

    /** Badge types the app resets with me/badge. */
    static final int BADGE_FLIRT = 2, BADGE_LIKE = 3, BADGE_VISITOR = 4, BADGE_NOTIFICATION = 5, BADGE_MOMENT = 7;

    /** Endpoints that need no session, and those that need a valid token (else error 106). */
    final Map<String, Endpoint> open = new HashMap<>();
    final Map<String, Endpoint> authed = new HashMap<>();

    final Map<String, JSONObject> users = new LinkedHashMap<>();
    final Map<String, String> uidByEmail = new HashMap<>();
    final Map<String, String> passwords = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, Set<String>> likes = new HashMap<>();
    final Map<String, Set<String>> dislikes = new HashMap<>();
    final Map<String, Map<Integer, Integer>> badges = new HashMap<>();
    final List<String> rankTop = new ArrayList<>();
    final Map<String, byte[]> media = new HashMap<>();
    final Map<String, JSONObject> moments = new LinkedHashMap<>();
    final Map<String, Set<String>> blocks = new HashMap<>();
    /** Coin records by user: purchases (BillingApi) and spendings (DiscoveryApi). */
    final Map<String, List<JSONObject>> coinRecords = new HashMap<>();
    /** The chat's friends and messages, which the XMPP stand-in serves too. */
    ChatApi chat;
    /** Sends an XMPP control message (block, delete, unlock, wink, super_like) from one user to another; the XMPP stand-in sets it. */
    Control control = (kind, from, to, text) -> { };
    /** Each user's notifications, the oldest first, as notification/list answers them. */
    final Map<String, List<JSONObject>> notifications = new HashMap<>();
    /** Users whose account the server has suspended: their sessions get error 996. */
    final Set<String> suspended = new HashSet<>();
    /** Feedback, contact messages and the other settings endpoints. */
    SettingsApi settings;
    private int nextUid = 1000;

    RestApi() {
        AccountApi.register(this);
        DiscoveryApi.register(this);
        ProfileApi.register(this);
        MomentApi.register(this);
        ChatApi.register(this);
        SettingsApi.register(this);
        BillingApi.register(this);
        LocationApi.register(this);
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
            if (suspended.contains(uid)) {
                return error(996);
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

    /**
     * A kept file by the path of its URL: {type}/{owner}/{name}, as the app builds it from a media
     * name (PhotoUtils.getMediaUrl), or {owner}/{name}.
     */
    synchronized byte[] media(String path) {
        byte[] data = media.get(path);
        return data != null || path.indexOf('/') < 0 ? data : media.get(path.substring(path.indexOf('/') + 1));
    }

    /** Keeps an uploaded file under its owner and gives back its media name. */
    String storeMedia(String owner, byte[] data, String extension) {
        String name = UUID.randomUUID() + extension;
        media.put(owner + "/" + name, data);
        return name;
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

    /**
     * Creates a user record, with no place until the app sends one; the password is kept as the app
     * sends it (MD5).
     */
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

    /** A user as another user sees them: the profile plus age and, when both places are known, distance in km. */
    JSONObject view(String uid, double[] from) throws JSONException {
        JSONObject user = new JSONObject(users.get(uid).toString());
        user.put("user_id", uid);
        user.put("age", age(user.optString("birthday")));
        double km = from == null ? Double.NaN : distanceKm(from[0], from[1], user.optDouble("lat"), user.optDouble("long"));
        if (!Double.isNaN(km)) {
            user.put("distance", Math.round(km * 10) / 10.0);
        }
        return user;
    }

    Set<String> set(Map<String, Set<String>> map, String uid) {
        return map.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    void addBadge(String uid, int type, int delta) {
        badges.computeIfAbsent(uid, k -> new HashMap<>()).merge(type, delta, Integer::sum);
    }

    /**
     * Tells a user what another one did: a notification "{nickname} {action}" from them (as
     * "liked you") and one more on the notifications badge.
     */
    public synchronized void addNotification(String to, String from, String action) throws JSONException {
        JSONObject sender = users.get(from);
        notifications.computeIfAbsent(to, k -> new ArrayList<>()).add(new JSONObject()
                .put("from_id", from)
                .put("from_username", sender.optString("nickname"))
                .put("from_headimg", sender.optString("headimg"))
                .put("content", sender.optString("nickname") + " " + action)
                .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()))
                .put("create_time", System.currentTimeMillis() / 1000));
        addBadge(to, BADGE_NOTIFICATION, 1);
    }

    int badge(String uid, int type) {
        return badges.getOrDefault(uid, new HashMap<>()).getOrDefault(type, 0);
    }

    // ------------------------------------------------------------------ accounts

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
