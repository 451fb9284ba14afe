package cougard.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * REST stand-in endpoints for discovery and matching: the user grid and swipe cards (search/play),
 * likes, nopes and super likes (search/action, a like back is a match), the play history (likers,
 * matches), the boosted top list (rank/list, rank/add), and what one user does on another's
 * profile: views (me/intro), flirts, winks, blocks and reports, with the lists of who liked, viewed
 * or flirted with me. Everything is kept in memory and answered from that state.
 */
public final class DiscoveryApi {

    /** Winks a user may send in a day; a VIP gets more. */
    static final int WINKS_FREE = 3, WINKS_VIP = 10;
    static final int SUPER_LIKE_COINS = 20, BOOST_COINS = 50;

    private final RestApi api;
    /** When user a liked, viewed or flirted with user b, keyed "a>b", as a running count. */
    private final Map<String, Long> likedAt = new HashMap<>();
    private final Map<String, Long> viewedAt = new HashMap<>();
    private final Map<String, Long> flirtedAt = new HashMap<>();
    private long clock;
    private final Map<String, Set<String>> superLikes = new HashMap<>();
    /** Winks sent, by "uid date". */
    private final Map<String, Set<String>> winks = new HashMap<>();
    /** Reports of abuse as they came in. */
    final List<JSONObject> reports = new ArrayList<>();

    private DiscoveryApi(RestApi api) {
        this.api = api;
    }

    static void register(RestApi api) {
        DiscoveryApi d = new DiscoveryApi(api);
        api.authed.put("search/play", d::play);
        api.authed.put("search/action", d::action);
        api.authed.put("me/play_history", (r, uid) -> d.page(r, d.history(uid, r.getInt("type", 3), r.getInt("filter_type", 0)), uid, 20));
        api.authed.put("connect/fav_list", (r, uid) -> d.page(r, d.likers(uid, false), uid, 20));
        api.authed.put("connect/view_list", (r, uid) -> d.page(r, d.newestFirst(d.viewedAt, uid), uid, 20));
        api.authed.put("connect/flirt_list", (r, uid) -> d.page(r, d.newestFirst(d.flirtedAt, uid), uid, 20));
        api.authed.put("rank/list", d::rankList);
        api.authed.put("rank/add", d::rankAdd);
        api.authed.put("connect/flirt", d::flirt);
        api.authed.put("wink", (r, uid) -> new JSONObject().put("left_count", d.winksLeft(uid, r.get("date", ""))));
        api.authed.put("wink/add", d::wink);
        api.authed.put("me/block", (r, uid) -> d.block(uid, r.get("block_user_id"), true));
        api.authed.put("me/unblock", (r, uid) -> d.block(uid, r.get("unblock_id"), false));
        api.authed.put("msg/report", d::report);
        RestApi.Endpoint intro = api.authed.get("me/intro");
        api.authed.put("me/intro", (r, uid) -> d.intro(intro, r, uid));
        RestApi.Endpoint overview = api.authed.get("me/over_view");
        api.authed.put("me/over_view", (r, uid) -> {
            JSONObject answer = overview.handle(r, uid);
            JSONObject user = answer.optJSONObject("user");
            if (user != null) {
                user.put("total_visitor", d.newestFirst(d.viewedAt, uid).size()).put("total_flirt", d.newestFirst(d.flirtedAt, uid).size());
            }
            return answer;
        });
    }

    // ------------------------------------------------------------------ search

    /**
     * The swipe cards (type 1: people not yet liked or noped, "num" of them) or a page of the grid
     * (type 2, "subtab" new, toppick, verified, active or wink), filtered by gender (0 or absent:
     * the other gender, 3: all), age, distance and verification.
     */
    private JSONObject play(RestServer.Request r, String uid) throws JSONException {
        double[] from = api.requestPoint(r, uid);
        JSONObject me = api.users.get(uid);
        int gender = r.getInt("gender", 0);
        if (gender == 0) {
            gender = me.optInt("gender") == 1 ? 2 : me.optInt("gender") == 2 ? 1 : 3;
        }
        int minAge = r.getInt("min_age", 0), maxAge = r.getInt("max_age", 200);
        int maxDistance = r.getInt("distance", Integer.MAX_VALUE);
        boolean cards = r.getInt("type", 2) == 1;
        String subtab = cards ? "" : r.get("subtab", "new");
        String today = uid + " " + r.get("date", "");
        List<JSONObject> found = new ArrayList<>();
        for (String other : api.users.keySet()) {
            JSONObject user = api.view(other, from);
            if (other.equals(uid) || blocked(uid, other)
                    || (gender != 3 && user.optInt("gender") != gender)
                    || user.optInt("age") < minAge || user.optInt("age") > maxAge
                    || user.optDouble("distance", Integer.MAX_VALUE) > maxDistance
                    || ((r.getInt("verified", 0) == 1 || "verified".equals(subtab)) && user.optInt("verify_status") != 4)
                    || ("toppick".equals(subtab) && user.optInt("vip_status") == 0)
                    || ("active".equals(subtab) && !api.sessions.containsValue(other))
                    || ("wink".equals(subtab) && (api.set(winks, today).contains(other) || flirtedAt.containsKey(uid + ">" + other)))
                    || (cards && (api.set(api.likes, uid).contains(other) || api.set(api.dislikes, uid).contains(other)))) {
                continue;
            }
            user.put("superliked", api.set(superLikes, other).contains(uid) ? 1 : 0);
            found.add(user);
        }
        if ("new".equals(subtab)) {
            found.sort(Comparator.comparingLong((JSONObject u) -> -u.optLong("reg_time")).thenComparing(u -> -u.optLong("uid")));
        } else {
            found.sort(Comparator.comparingDouble(u -> u.optDouble("distance")));
        }
        int perPage = r.getInt(cards ? "num" : "per_page", 20);
        int page = cards ? 1 : r.getInt("page", 1);
        JSONArray match = new JSONArray();
        for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) {
            match.put(found.get(i));
        }
        return new JSONObject().put("match", match);
    }

    /** like, unlike or super_like (20 coins) the user "uid"; "match" is 1 when they liked me before. */
    private JSONObject action(RestServer.Request r, String uid) throws JSONException {
        String other = r.get("uid", "");
        String option = r.get("option", "");
        if (!api.users.containsKey(other) || other.equals(uid)) {
            return RestApi.error(101);
        }
        if ("unlike".equals(option)) {
            api.set(api.dislikes, uid).add(other);
            return new JSONObject().put("match", 0);
        }
        if ("super_like".equals(option)) {
            JSONObject me = api.users.get(uid);
            if (me.optInt("coins") < SUPER_LIKE_COINS) {
                return RestApi.error(110);
            }
            me.put("coins", me.optInt("coins") - SUPER_LIKE_COINS);
            BillingApi.record(api, uid, BillingApi.RECORD_SUPER_LIKE, SUPER_LIKE_COINS, "Super like");
            api.set(superLikes, uid).add(other);
        } else if (!"like".equals(option)) {
            return RestApi.error(997);
        }
        api.set(api.dislikes, uid).remove(other);
        if (api.set(api.likes, uid).add(other)) {
            likedAt.put(uid + ">" + other, ++clock);
            api.addBadge(other, RestApi.BADGE_LIKE, 1);
        }
        return new JSONObject().put("match", api.set(api.likes, other).contains(uid) ? 1 : 0);
    }

    // ------------------------------------------------------------------ lists

    /** Play history: type 6 my matches, other types who liked me (filter_type 1: only matches). */
    private List<String> history(String uid, int type, int filterType) {
        if (type == 6) {
            List<String> matches = likers(uid, true);
            matches.sort(Comparator.comparingLong(other -> -matchedAt(uid, other)));
            return matches;
        }
        return likers(uid, filterType == 1);
    }

    /** Who liked me, newest first; with onlyMutual, only those I liked too. */
    private List<String> likers(String uid, boolean onlyMutual) {
        List<String> result = new ArrayList<>();
        for (String liker : newestFirst(likedAt, uid)) {
            if (!onlyMutual || api.set(api.likes, uid).contains(liker)) {
                result.add(liker);
            }
        }
        return result;
    }

    /** The users a with "a>uid" in the given log, the latest first, leaving out blocks. */
    private List<String> newestFirst(Map<String, Long> log, String uid) {
        List<Map.Entry<String, Long>> entries = new ArrayList<>();
        for (Map.Entry<String, Long> entry : log.entrySet()) {
            if (entry.getKey().endsWith(">" + uid) && !blocked(uid, entry.getKey().substring(0, entry.getKey().indexOf('>')))) {
                entries.add(entry);
            }
        }
        entries.sort(Comparator.comparingLong(e -> -e.getValue()));
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, Long> entry : entries) {
            result.add(entry.getKey().substring(0, entry.getKey().indexOf('>')));
        }
        return result;
    }

    private long matchedAt(String uid, String other) {
        return Math.max(likedAt.getOrDefault(uid + ">" + other, 0L), likedAt.getOrDefault(other + ">" + uid, 0L));
    }

    /**
     * One page ("page", "num" or "per_page") of users as items, each as I see them; is_read is 1
     * once I opened the profile after we matched.
     */
    private JSONObject page(RestServer.Request r, List<String> ids, String uid, int defaultPerPage) throws JSONException {
        int perPage = Math.max(1, r.getInt("num", r.getInt("per_page", defaultPerPage)));
        int page = r.getInt("page", 1);
        double[] from = api.requestPoint(r, uid);
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * perPage; i >= 0 && i < Math.min(ids.size(), page * perPage); i++) {
            String other = ids.get(i);
            items.put(api.view(other, from).put("is_read", viewedAt.getOrDefault(uid + ">" + other, 0L) > matchedAt(uid, other) ? 1 : 0));
        }
        return new JSONObject().put("items", items);
    }

    // ------------------------------------------------------------------ top list

    private JSONObject rankList(RestServer.Request r, String uid) throws JSONException {
        List<String> ids = new ArrayList<>();
        for (String id : api.rankTop) {
            int gender = r.getInt("gender", 0);
            if (gender == 0 || api.users.get(id).optInt("gender") == gender) {
                ids.add(id);
            }
        }
        return page(r, ids, uid, ids.size());
    }

    /** A boost: 50 coins put me at the head of the top list; error 110 when the coins are short. */
    private JSONObject rankAdd(RestServer.Request r, String uid) throws JSONException {
        JSONObject me = api.users.get(uid);
        if (me.optInt("coins") < BOOST_COINS) {
            return RestApi.error(110);
        }
        me.put("coins", me.optInt("coins") - BOOST_COINS);
        BillingApi.record(api, uid, BillingApi.RECORD_BOOST, BOOST_COINS, "Boost");
        api.rankTop.remove(uid);
        api.rankTop.add(0, uid);
        return new JSONObject().put("coins", me.optInt("coins"));
    }

    // ------------------------------------------------------------------ profile actions

    /**
     * A user's page: can_flirt and can_superlike follow what I did; a user who blocked me answers
     * error 156. The view counts for their visitors and reads our match.
     */
    private JSONObject intro(RestApi.Endpoint base, RestServer.Request r, String uid) throws JSONException {
        String other = r.get("check_user_id", uid);
        if (api.set(api.blocks, other).contains(uid)) {
            return RestApi.error(156);
        }
        JSONObject answer = base.handle(r, uid);
        if (!answer.has("error_code") && !other.equals(uid)) {
            viewedAt.put(uid + ">" + other, ++clock);
            answer.put("can_flirt", !flirtedAt.containsKey(uid + ">" + other))
                    .put("can_superlike", api.set(superLikes, uid).contains(other) ? 0 : 1)
                    .put("superliked", api.set(superLikes, other).contains(uid) ? 1 : 0);
        }
        return answer;
    }

    private JSONObject flirt(RestServer.Request r, String uid) throws JSONException {
        String other = r.get("to", "");
        if (!api.users.containsKey(other)) {
            return RestApi.error(101);
        }
        if (flirtedAt.putIfAbsent(uid + ">" + other, ++clock) == null) {
            api.addBadge(other, RestApi.BADGE_FLIRT, 1);
        }
        return RestApi.ok();
    }

    private int winksLeft(String uid, String date) {
        int limit = api.users.get(uid).optInt("vip_status") > 0 ? WINKS_VIP : WINKS_FREE;
        return Math.max(0, limit - api.set(winks, uid + " " + date).size());
    }

    /** Counts a wink to add_id on "date": code 1 while winks are left that day, else code 0. */
    private JSONObject wink(RestServer.Request r, String uid) throws JSONException {
        String date = r.get("date", "");
        String other = r.get("add_id", "");
        if (!api.users.containsKey(other) || winksLeft(uid, date) == 0) {
            return new JSONObject().put("code", 0).put("left_count", winksLeft(uid, date));
        }
        api.set(winks, uid + " " + date).add(other);
        return new JSONObject().put("code", 1).put("left_count", winksLeft(uid, date));
    }

    private JSONObject block(String uid, String other, boolean block) {
        if (other == null || !api.users.containsKey(other)) {
            return RestApi.error(101);
        }
        if (block) {
            api.set(api.blocks, uid).add(other);
        } else {
            api.set(api.blocks, uid).remove(other);
        }
        return RestApi.ok();
    }

    private boolean blocked(String uid, String other) {
        return api.set(api.blocks, uid).contains(other) || api.set(api.blocks, other).contains(uid);
    }

    private JSONObject report(RestServer.Request r, String uid) throws JSONException {
        String other = r.get("report_uid", "");
        if (!api.users.containsKey(other)) {
            return RestApi.error(101);
        }
        reports.add(new JSONObject().put("from", uid).put("report_uid", other).put("type", r.getInt("type", 0))
                .put("content", r.get("content", "")).put("photos", r.files.size()));
        return RestApi.ok();
    }

    // ------------------------------------------------------------------ for tests

    /** The id of the first user with this nickname (the seed users have fixed nicknames). */
    public static String uidOf(RestApi api, String nickname) {
        synchronized (api) {
            for (JSONObject user : api.users.values()) {
                if (nickname.equals(user.optString("nickname"))) {
                    return user.optString("uid");
                }
            }
            return null;
        }
    }

    /** The stored record of a user, to arrange or read coins and the like. */
    public static JSONObject user(RestApi api, String uid) {
        synchronized (api) {
            return api.users.get(uid);
        }
    }

    /** Calls an endpoint as the given user would, with key, value pairs as the request. */
    public static JSONObject callAs(RestApi api, String uid, String path, String... keyValues) {
        synchronized (api) {
            RestServer.Request request = new RestServer.Request(path);
            String token = null;
            for (Map.Entry<String, String> session : api.sessions.entrySet()) {
                token = session.getValue().equals(uid) ? session.getKey() : token;
            }
            request.params.put("token", token != null ? token : api.newSession(uid));
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                request.params.put(keyValues[i], keyValues[i + 1]);
            }
            try {
                return api.handle(request);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
