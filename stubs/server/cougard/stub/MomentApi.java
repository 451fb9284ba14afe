/*
 * Registers in-memory moment endpoints on the RestApi's authed table; each handler takes the
 * request and the caller's uid and reads or changes RestApi.moments, where a moment is a
 * JSONObject holding its likers as uid strings and its comments as objects. Moment and comment ids
 * come from one shared static counter, so no two are equal, and msg_list can order replies by
 * comment id. Listings skip moments and comments whose sender is gone from users, the feed and
 * user listings also hide blocks in either direction, pages are cut by slice, and each moment is
 * answered through view, which copies the sender's fields beside the moment's own. The static call
 * builds a request for a token, so tests can run these handlers without HTTP.
 */
package cougard.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * REST stand-in endpoints for moments: posting, the feed (moment/list), one user's moments, likes,
 * comments and replies, the replies to my moments and to me (moment/msg_list) and deleting. A
 * moment is kept in {@link RestApi#moments} with its likers and comments; its sender's fields are
 * sent flat in each moment, as the app reads them.
 */
public final class MomentApi {

    private static final AtomicLong NEXT_ID = new AtomicLong(1);
    private static final String[] SENDER_KEYS = {"uid", "nickname", "headimg", "gender", "age", "birthday", "vip_status", "verify_status"};

    private MomentApi() {
    }

    static void register(RestApi api) {
        api.authed.put("moment/post", (r, uid) -> {
            String content = r.get("content", "").trim();
            JSONArray photos = new JSONArray();
            for (String part : r.get("photo", "").split(",")) {
                if (r.files.containsKey(part)) {
                    photos.put(api.storeMedia(uid, r.files.get(part), ".jpg"));
                }
            }
            byte[] video = r.files.get(r.get("video", ""));
            if (content.isEmpty() && photos.length() == 0 && video == null) {
                return RestApi.error(103);
            }
            String id = String.valueOf(NEXT_ID.getAndIncrement());
            JSONObject moment = new JSONObject()
                    .put("moment_id", id)
                    .put("uid", uid)
                    .put("content", r.get("content", ""))
                    .put("type", video != null ? 2 : 1)
                    .put("photo", photos)
                    .put("video", video != null ? api.storeMedia(uid, video, ".mp4") : "")
                    .put("v_width", r.getInt("v_width", 0))
                    .put("v_height", r.getInt("v_height", 0))
                    .put("location", r.get("location", ""))
                    .put("create_time", System.currentTimeMillis() / 1000)
                    .put("likers", new JSONArray())
                    .put("comments", new JSONArray());
            if (r.params.containsKey("lx") && r.params.containsKey("ly")) {
                moment.put("lx", r.getDouble("lx", 0)).put("ly", r.getDouble("ly", 0));
            }
            api.moments.put(id, moment);
            return new JSONObject().put("moment_id", id);
        });
        api.authed.put("moment/list", (r, uid) -> {
            int gender = r.getInt("type", 0) == 3 ? 1 : r.getInt("type", 0) == 4 ? 2 : 0;
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject moment : newestFirst(api)) {
                String sender = moment.getString("uid");
                if (sender.equals(uid) || (!blocked(api, uid, sender)
                        && (gender == 0 || api.users.get(sender).optInt("gender") == gender))) {
                    found.add(moment);
                }
            }
            String subtab = r.get("subtab", "new");
            if ("hot".equals(subtab)) {
                found.sort(Comparator.comparingInt(m -> -(m.optJSONArray("likers").length() + m.optJSONArray("comments").length())));
            } else if ("nearby".equals(subtab)) {
                double[] from = api.requestPoint(r, uid);
                found.sort(Comparator.comparingDouble(m -> distanceKm(api, m, from)));
            }
            return new JSONObject().put("moments", page(api, found, r, uid));
        });
        api.authed.put("moment/user", (r, uid) -> {
            String owner = r.get("query_uid", uid);
            if (!api.users.containsKey(owner)) {
                return RestApi.error(101);
            }
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject moment : newestFirst(api)) {
                if (moment.getString("uid").equals(owner) && !blocked(api, uid, owner)) {
                    found.add(moment);
                }
            }
            return new JSONObject().put("moments", page(api, found, r, uid)).put("author", sender(api, owner));
        });
        api.authed.put("moment/detail", (r, uid) -> {
            JSONObject moment = api.moments.get(r.get("moment_id", ""));
            return moment == null || !api.users.containsKey(moment.getString("uid")) ? RestApi.error(108)
                    : new JSONObject().put("moment", view(api, moment, uid));
        });
        api.authed.put("moment/like", (r, uid) -> like(api, r.get("moment_id", ""), uid, true));
        api.authed.put("moment/unlike", (r, uid) -> like(api, r.get("moment_id", ""), uid, false));
        api.authed.put("moment/like_list", (r, uid) -> {
            JSONObject moment = api.moments.get(r.get("moment_id", ""));
            if (moment == null) {
                return RestApi.error(108);
            }
            List<String> likers = new ArrayList<>();
            for (int i = moment.getJSONArray("likers").length() - 1; i >= 0; i--) {
                if (api.users.containsKey(moment.getJSONArray("likers").getString(i))) {
                    likers.add(moment.getJSONArray("likers").getString(i));
                }
            }
            JSONArray items = new JSONArray();
            for (String liker : slice(likers, r)) {
                items.put(api.view(liker, null));
            }
            return new JSONObject().put("items", items);
        });
        api.authed.put("delete_moment", (r, uid) -> {
            JSONObject moment = api.moments.get(r.get("moment_id", ""));
            if (moment == null) {
                return RestApi.error(108);
            }
            if (!moment.getString("uid").equals(uid)) {
                return RestApi.error(103);
            }
            api.moments.remove(moment.getString("moment_id"));
            return RestApi.ok();
        });
        api.authed.put("comment/list", (r, uid) -> {
            JSONObject moment = api.moments.get(r.get("moment_id", ""));
            if (moment == null) {
                return RestApi.error(108);
            }
            JSONArray comments = new JSONArray();
            for (JSONObject comment : slice(newestComments(api, moment), r)) {
                comments.put(comment(api, comment));
            }
            return new JSONObject().put("comments", comments);
        });
        api.authed.put("comment/add", (r, uid) -> {
            JSONObject moment = api.moments.get(r.get("moment_id", ""));
            if (moment == null) {
                return RestApi.error(108);
            }
            String content = r.get("content", "").trim();
            String at = r.get("at", "");
            if (content.isEmpty() || (!at.isEmpty() && !api.users.containsKey(at))) {
                return RestApi.error(103);
            }
            String id = String.valueOf(NEXT_ID.getAndIncrement());
            moment.getJSONArray("comments").put(new JSONObject().put("id", id).put("uid", uid).put("content", content)
                    .put("at", at).put("create_time", System.currentTimeMillis() / 1000));
            if (!moment.getString("uid").equals(uid)) {
                api.addBadge(moment.getString("uid"), RestApi.BADGE_MOMENT, 1);
            }
            if (!at.isEmpty() && !at.equals(uid) && !at.equals(moment.getString("uid"))) {
                api.addBadge(at, RestApi.BADGE_MOMENT, 1);
            }
            return new JSONObject().put("id", id);
        });
        api.authed.put("comment/delete", (r, uid) -> {
            JSONObject moment = api.moments.get(r.get("moment_id", ""));
            if (moment == null) {
                return RestApi.error(108);
            }
            JSONArray comments = moment.getJSONArray("comments");
            for (int i = 0; i < comments.length(); i++) {
                JSONObject comment = comments.getJSONObject(i);
                if (comment.getString("id").equals(r.get("comment_id"))) {
                    if (!comment.getString("uid").equals(uid) && !moment.getString("uid").equals(uid)) {
                        return RestApi.error(103);
                    }
                    comments.remove(i);
                    return RestApi.ok();
                }
            }
            return RestApi.error(103);
        });
        api.authed.put("moment/msg_list", (r, uid) -> {
            List<JSONObject[]> replies = new ArrayList<>();
            for (JSONObject moment : newestFirst(api)) {
                for (JSONObject comment : newestComments(api, moment)) {
                    if (!comment.getString("uid").equals(uid) && (moment.getString("uid").equals(uid) || comment.optString("at").equals(uid))) {
                        replies.add(new JSONObject[] {comment, moment});
                    }
                }
            }
            replies.sort(Comparator.comparingLong(c -> -c[0].optLong("id")));
            JSONArray msg = new JSONArray();
            for (JSONObject[] reply : slice(replies, r)) {
                msg.put(comment(api, reply[0]).put("moment", view(api, reply[1], uid)));
            }
            return new JSONObject().put("msg", msg);
        });
    }

    /**
     * Runs an endpoint of the stand-in for the session of the given token, as the app calls it:
     * params are name, value pairs; files are the uploaded parts by name. For tests that arrange
     * data as other users would make it.
     */
    public static JSONObject call(RestApi api, String token, String path, Map<String, byte[]> files, String... params) throws JSONException {
        RestServer.Request request = new RestServer.Request(path);
        request.params.put("token", token);
        for (int i = 0; i + 1 < params.length; i += 2) {
            request.params.put(params[i], params[i + 1]);
        }
        if (files != null) {
            request.files.putAll(files);
        }
        return api.handle(request);
    }

    private static JSONObject like(RestApi api, String momentId, String uid, boolean like) throws JSONException {
        JSONObject moment = api.moments.get(momentId);
        if (moment == null) {
            return RestApi.error(108);
        }
        JSONArray likers = moment.getJSONArray("likers");
        int index = indexOf(likers, uid);
        if (like && index < 0) {
            likers.put(uid);
            if (!moment.getString("uid").equals(uid)) {
                api.addNotification(moment.getString("uid"), uid, "liked your moment");
            }
        } else if (!like && index >= 0) {
            likers.remove(index);
        }
        return new JSONObject().put("like_count", likers.length());
    }

    private static boolean blocked(RestApi api, String uid, String other) {
        return api.set(api.blocks, uid).contains(other) || api.set(api.blocks, other).contains(uid);
    }

    /** The moments of users that still exist, the newest first. */
    static List<JSONObject> newestFirst(RestApi api) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject moment : api.moments.values()) {
            if (api.users.containsKey(moment.optString("uid"))) {
                list.add(0, moment);
            }
        }
        return list;
    }

    private static List<JSONObject> newestComments(RestApi api, JSONObject moment) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray comments = moment.getJSONArray("comments");
        for (int i = comments.length() - 1; i >= 0; i--) {
            if (api.users.containsKey(comments.getJSONObject(i).getString("uid"))) {
                list.add(comments.getJSONObject(i));
            }
        }
        return list;
    }

    /** The page of a list that the request asks for: page (from 1) of per_page items. */
    private static <T> List<T> slice(List<T> list, RestServer.Request r) {
        int perPage = Math.max(1, r.getInt("per_page", 20));
        int from = (Math.max(1, r.getInt("page", 1)) - 1) * perPage;
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + perPage));
    }

    private static JSONArray page(RestApi api, List<JSONObject> moments, RestServer.Request r, String viewer) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject moment : slice(moments, r)) {
            out.put(view(api, moment, viewer));
        }
        return out;
    }

    private static double distanceKm(RestApi api, JSONObject moment, double[] from) {
        JSONObject sender = api.users.get(moment.optString("uid"));
        return RestApi.distanceKm(from[0], from[1], moment.optDouble("ly", sender.optDouble("lat")), moment.optDouble("lx", sender.optDouble("long")));
    }

    private static JSONObject sender(RestApi api, String uid) throws JSONException {
        JSONObject user = api.view(uid, null);
        JSONObject out = new JSONObject();
        for (String key : SENDER_KEYS) {
            out.put(key, user.opt(key));
        }
        return out;
    }

    /** A moment as the viewer sees it: its fields, counts, whether the viewer liked it, and its sender. */
    static JSONObject view(RestApi api, JSONObject moment, String viewer) throws JSONException {
        JSONObject out = sender(api, moment.getString("uid"));
        for (String key : new String[] {"moment_id", "content", "type", "photo", "video", "v_width", "v_height", "location", "create_time"}) {
            out.put(key, moment.get(key));
        }
        return out.put("like_count", moment.getJSONArray("likers").length())
                .put("comment_count", moment.getJSONArray("comments").length())
                .put("is_liked", indexOf(moment.getJSONArray("likers"), viewer) >= 0 ? 1 : 0);
    }

    private static JSONObject comment(RestApi api, JSONObject comment) throws JSONException {
        JSONObject out = sender(api, comment.getString("uid"));
        out.put("id", comment.getString("id")).put("content", comment.getString("content"))
                .put("create_time", comment.getLong("create_time"));
        JSONObject at = api.users.get(comment.optString("at"));
        out.put("at_nickname", at == null ? "" : at.optString("nickname"));
        return out;
    }

    private static int indexOf(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(array.optString(i))) {
                return i;
            }
        }
        return -1;
    }
}
