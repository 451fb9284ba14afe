package cougard.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * REST stand-in endpoints for accounts: e-mail check, sign-up, sign-in, forgotten password, log-out,
 * the push device, the overview, badges and a user's profile.
 */
public final class AccountApi {

    static void register(RestApi api) {
        api.open.put("me/check_email", (r, uid) -> {
            String email = r.get("email", "").trim().toLowerCase();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return RestApi.error(995);
            }
            return api.uidByEmail.containsKey(email) ? RestApi.error(104) : RestApi.ok();
        });
        api.open.put("me/sign_up", (r, uid) -> {
            String email = r.get("email", "").trim().toLowerCase();
            if (email.isEmpty() || r.get("password", "").isEmpty()) {
                return RestApi.error(997);
            }
            if (api.uidByEmail.containsKey(email)) {
                return RestApi.error(104);
            }
            JSONObject user = api.createUser(email, r.get("password"), r.get("nickname", ""), r.getInt("gender", 0), r.get("birthday", ""));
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
                user.put("headimg", api.storeMedia(id, avatar, ".jpg"));
            }
            return new JSONObject().put("user_id", id).put("token", api.newSession(id)).put("headimg", user.optString("headimg"));
        });
        api.open.put("me/sign_in", (r, uid) -> {
            String id = api.uidByEmail.get(r.get("email", "").trim().toLowerCase());
            if (id == null) {
                return RestApi.error(101);
            }
            if (!api.passwords.get(id).equals(r.get("password"))) {
                return RestApi.error(102);
            }
            return new JSONObject().put("user_id", id).put("token", api.newSession(id)).put("user", api.view(id, null));
        });
        api.open.put("me/forgot_pwd", (r, uid) ->
                api.uidByEmail.containsKey(r.get("email", "").trim().toLowerCase()) ? RestApi.ok() : RestApi.error(101));
        api.open.put("settings/version", (r, uid) -> new JSONObject().put("version",
                new JSONObject().put("version", "1.0.0").put("min_version", "1.0.0").put("url", "").put("title", "")));
        Map<String, String> deviceTokens = new HashMap<>();
        api.authed.put("msg/device", (r, uid) -> {
            if (r.get("device_token", "").isEmpty()) {
                return RestApi.error(997);
            }
            deviceTokens.put(uid, r.get("device_token"));
            return RestApi.ok();
        });
        api.authed.put("me/log_out", (r, uid) -> {
            api.sessions.remove(r.get("token"));
            return RestApi.ok();
        });
        api.authed.put("me/over_view", (r, uid) -> {
            JSONObject me = api.users.get(uid);
            if (r.params.containsKey("lat")) {
                me.put("lat", r.getDouble("lat", 0)).put("long", r.getDouble("long", 0));
            }
            JSONObject user = api.view(uid, null)
                    .put("new_flirt", api.badge(uid, RestApi.BADGE_FLIRT))
                    .put("new_like", api.badge(uid, RestApi.BADGE_LIKE))
                    .put("new_visitor", api.badge(uid, RestApi.BADGE_VISITOR))
                    .put("new_notification", api.badge(uid, RestApi.BADGE_NOTIFICATION))
                    .put("new_moment", api.badge(uid, RestApi.BADGE_MOMENT))
                    .put("total_like", api.likersOf(uid).size());
            List<JSONObject> notes = api.notifications.getOrDefault(uid, new ArrayList<>());
            if (!notes.isEmpty()) {
                JSONObject last = notes.get(notes.size() - 1);
                user.put("l_notification", new JSONArray().put(last.getString("content")).put(last.getLong("create_time")));
            }
            return new JSONObject().put("user", user).put("purchase_status", 0);
        });
        api.authed.put("me/badge", (r, uid) -> {
            api.badges.computeIfAbsent(uid, k -> new HashMap<>()).put(r.getInt("type", 0), r.getInt("value", 0));
            return RestApi.ok();
        });
        api.authed.put("me/intro", (r, uid) -> {
            String other = r.get("check_user_id", uid);
            if (!api.users.containsKey(other)) {
                return RestApi.error(101);
            }
            if (!other.equals(uid)) {
                api.addBadge(other, RestApi.BADGE_VISITOR, 1);
            }
            // the latest four moment pictures, as the profile's grid shows them
            JSONArray pictures = new JSONArray();
            for (JSONObject moment : MomentApi.newestFirst(api)) {
                JSONArray photos = moment.getJSONArray("photo");
                if (moment.getString("uid").equals(other)) {
                    for (int i = 0; i < photos.length() && pictures.length() < 4; i++) {
                        pictures.put(photos.getString(i));
                    }
                }
            }
            return new JSONObject().put("user", api.view(other, api.requestPoint(r, uid)))
                    .put("can_flirt", true)
                    .put("can_superlike", 1)
                    .put("superliked", api.set(api.likes, other).contains(uid) ? 1 : 0)
                    .put("moments", pictures);
        });
    }

    /** The user record that a session token belongs to, or null. */
    public static JSONObject userOfSession(RestApi api, String token) {
        synchronized (api) {
            String uid = api.sessions.get(token);
            return uid == null ? null : api.users.get(uid);
        }
    }
}
