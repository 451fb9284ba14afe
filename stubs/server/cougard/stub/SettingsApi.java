package cougard.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * REST stand-in endpoints for settings and support: the push switch, the password change, the
 * block list, feedback threads and their replies, notifications, the contact form of a suspended
 * account and account removal. An empty abuse report is refused before DiscoveryApi takes it.
 */
public final class SettingsApi {

    /** The sender id of the support team in a feedback thread. */
    static final int SUPPORT = 1;
    static final int WAITING = 1, REPLIED = 2, CLOSED = 3;

    private final RestApi api;
    /** Feedback threads by id, each with its owner, fields as the app reads them and comments. */
    private final Map<String, JSONObject> feedback = new LinkedHashMap<>();
    /** Messages from the contact form, as they came in. */
    final List<JSONObject> contacts = new ArrayList<>();
    private int nextFeedbackId = 1;

    private SettingsApi(RestApi api) {
        this.api = api;
    }

    static void register(RestApi api) {
        SettingsApi s = new SettingsApi(api);
        api.settings = s;
        api.authed.put("settings/push_set", (r, uid) -> {
            if (r.params.containsKey("new_msg")) {
                api.users.get(uid).put("new_msg", r.getInt("new_msg", 1));
            }
            return RestApi.ok();
        });
        api.authed.put("settings/change_pwd", (r, uid) -> {
            if (!r.get("old_pwd", "").equals(api.passwords.get(uid))) {
                return RestApi.error(102);
            }
            if (r.get("new_pwd", "").isEmpty()) {
                return RestApi.error(997);
            }
            api.passwords.put(uid, r.get("new_pwd"));
            return RestApi.ok();
        });
        api.authed.put("me/block_list", (r, uid) -> {
            double[] from = api.requestPoint(r, uid);
            JSONArray list = new JSONArray();
            for (String other : page(new ArrayList<>(api.set(api.blocks, uid)), r, "num", 15)) {
                if (api.users.containsKey(other)) {
                    list.put(api.view(other, from));
                }
            }
            return new JSONObject().put("list", list);
        });
        api.authed.put("feedback/list", (r, uid) -> {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject item : s.feedback.values()) {
                if (uid.equals(item.optString("owner"))) {
                    mine.add(0, item);
                }
            }
            JSONArray items = new JSONArray();
            for (JSONObject item : page(mine, r, "per_page", 10)) {
                items.put(s.summary(item));
            }
            return new JSONObject().put("items", items);
        });
        api.authed.put("feedback/new", (r, uid) -> {
            if (r.get("content", "").trim().isEmpty()) {
                return RestApi.error(997);
            }
            String id = String.valueOf(s.nextFeedbackId++);
            JSONObject item = new JSONObject().put("id", id).put("owner", uid).put("title", r.get("lables", ""))
                    .put("content", r.get("content")).put("images", s.screenshots(r))
                    .put("add_time", System.currentTimeMillis() / 1000).put("status", WAITING).put("comments", new JSONArray());
            s.feedback.put(id, item);
            return RestApi.ok();
        });
        api.authed.put("feedback/detail", (r, uid) -> {
            JSONObject item = s.feedback.get(r.get("item_id", ""));
            if (item == null || !uid.equals(item.optString("owner"))) {
                return RestApi.error(997);
            }
            return new JSONObject().put("item", s.summary(item).put("comments", item.getJSONArray("comments")));
        });
        api.authed.put("feedback/reply", (r, uid) -> {
            JSONObject item = s.feedback.get(r.get("item_id", ""));
            if (item == null || !uid.equals(item.optString("owner")) || item.optInt("status") == CLOSED
                    || r.get("content", "").trim().isEmpty()) {
                return RestApi.error(997);
            }
            s.comment(item, Integer.parseInt(uid), r.get("content"), s.screenshots(r));
            item.put("status", WAITING);
            return RestApi.ok();
        });
        api.authed.put("notification/list", (r, uid) -> {
            List<JSONObject> newestFirst = new ArrayList<>(api.notifications.getOrDefault(uid, Collections.emptyList()));
            Collections.reverse(newestFirst);
            return new JSONObject().put("items", new JSONArray(page(newestFirst, r, "per_page", 15)));
        });
        api.authed.put("notification/clear", (r, uid) -> {
            api.notifications.remove(uid);
            api.badges.computeIfAbsent(uid, k -> new HashMap<>()).put(RestApi.BADGE_NOTIFICATION, 0);
            return RestApi.ok();
        });
        api.open.put("settings/contact", (r, uid) -> {
            if (r.get("reg_email", "").trim().isEmpty() || r.get("content", "").trim().isEmpty()) {
                return RestApi.error(997);
            }
            s.contacts.add(new JSONObject().put("email", r.get("email", "")).put("reg_email", r.get("reg_email"))
                    .put("content", r.get("content")).put("screen_shots", s.screenshots(r)));
            return RestApi.ok();
        });
        api.authed.put("me/remove_account", (r, uid) -> {
            api.users.remove(uid);
            api.uidByEmail.values().remove(uid);
            api.passwords.remove(uid);
            api.sessions.values().removeAll(Collections.singleton(uid));
            api.rankTop.remove(uid);
            api.badges.remove(uid);
            for (Map<String, Set<String>> relation : List.of(api.likes, api.dislikes, api.blocks)) {
                relation.remove(uid);
                for (Set<String> others : relation.values()) {
                    others.remove(uid);
                }
            }
            api.notifications.remove(uid);
            return RestApi.ok();
        });
        RestApi.Endpoint report = api.authed.get("msg/report");
        api.authed.put("msg/report", (r, uid) ->
                r.get("content", "").trim().isEmpty() ? RestApi.error(997) : report.handle(r, uid));
    }

    /** The items of the requested page ("page" from 1, the given per-page key). */
    private static <T> List<T> page(List<T> all, RestServer.Request r, String perPageKey, int fallback) {
        int perPage = Math.max(1, r.getInt(perPageKey, fallback));
        int from = (Math.max(1, r.getInt("page", 1)) - 1) * perPage;
        return from >= all.size() ? Collections.emptyList() : all.subList(from, Math.min(all.size(), from + perPage));
    }

    /** Keeps the files that "screen_shots" names and gives back their media names. */
    private JSONArray screenshots(RestServer.Request r) {
        JSONArray names = new JSONArray();
        for (String key : r.get("screen_shots", "").split(",")) {
            byte[] data = r.files.get(key.trim());
            if (data != null) {
                names.put(api.storeMedia("feedback", data, ".jpg"));
            }
        }
        return names;
    }

    private void comment(JSONObject item, int sender, String content, JSONArray images) throws JSONException {
        item.getJSONArray("comments").put(new JSONObject().put("sender_id", sender).put("content", content)
                .put("images", images).put("add_time", System.currentTimeMillis() / 1000));
    }

    /** A thread as the list shows it, without its comments. */
    private JSONObject summary(JSONObject item) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : new String[] {"id", "title", "content", "images", "add_time", "status"}) {
            out.put(key, item.get(key));
        }
        return out;
    }

    // ------------------------------------------------------------------ for tests

    /** The support team answers a feedback thread, and may close it with that answer. */
    public static void answer(RestApi api, String feedbackId, String content, boolean close) throws JSONException {
        synchronized (api) {
            JSONObject item = api.settings.feedback.get(feedbackId);
            api.settings.comment(item, SUPPORT, content, new JSONArray());
            item.put("status", close ? CLOSED : REPLIED);
        }
    }

    /** The feedback threads of a user, the oldest first, each with owner and comments. */
    public static List<JSONObject> feedbackOf(RestApi api, String uid) {
        synchronized (api) {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject item : api.settings.feedback.values()) {
                if (uid.equals(item.optString("owner"))) {
                    mine.add(item);
                }
            }
            return mine;
        }
    }

    /** The server suspends a user's account: every request with its session answers error 996. */
    public static void suspend(RestApi api, String uid) {
        synchronized (api) {
            api.suspended.add(uid);
        }
    }

    /** The messages sent with the contact form. */
    public static List<JSONObject> contacts(RestApi api) {
        synchronized (api) {
            return new ArrayList<>(api.settings.contacts);
        }
    }
}
