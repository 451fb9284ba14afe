package cougard.stub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * REST stand-in endpoints for my profile: field updates (me/update_profile), uploads of the avatar,
 * album photos, the verification photo, the voice intro and chat media (me/upload_img), and removal
 * of an album photo or the voice intro (me/update_img). Country, state and city ids are named from
 * the app's own location list (res/raw/locations.sql).
 */
final class ProfileApi {

    /** Upload types of me/upload_img. */
    static final int UPLOAD_AVATAR = 1, UPLOAD_ALBUM = 2, UPLOAD_VERIFY = 3, UPLOAD_VOICE = 4;
    /** Removal types of me/update_img. */
    static final int REMOVE_ALBUM = 3, REMOVE_VOICE = 7;

    private static final String[] INT_FIELDS = {"gender", "height", "figure", "work", "p_n", "income", "r_s",
            "intention", "smoke", "drink", "wink_switch"};
    private static final String[] LIST_FIELDS = {"p_h_b", "p_o_p", "h_b"};

    private static final Map<String, JSONObject> locations = new HashMap<>();

    static void register(RestApi api) {
        api.authed.put("me/update_profile", (r, uid) -> {
            JSONObject me = api.users.get(uid);
            if (r.params.containsKey("nickname") && r.get("nickname").trim().isEmpty()) {
                return RestApi.error(997);
            }
            if (r.params.containsKey("birthday")) {
                int age = RestApi.age(r.get("birthday"));
                if (age < 18 || age > 99) {
                    return RestApi.error(997);
                }
                me.put("birthday", r.get("birthday"));
            }
            for (String key : new String[] {"nickname", "about_me"}) {
                if (r.params.containsKey(key)) {
                    me.put(key, r.get(key));
                }
            }
            for (String key : INT_FIELDS) {
                if (r.params.containsKey(key)) {
                    me.put(key, r.getInt(key, 0));
                }
            }
            for (String key : LIST_FIELDS) {
                if (r.params.containsKey(key)) {
                    JSONArray values = new JSONArray();
                    for (String value : r.get(key).split(",")) {
                        if (!value.trim().isEmpty()) {
                            values.put(Integer.parseInt(value.trim()));
                        }
                    }
                    me.put(key, values);
                }
            }
            for (String key : new String[] {"country", "district", "city"}) {
                if (r.params.containsKey(key)) {
                    JSONObject place = location(key, r.get(key));
                    if (place == null) {
                        me.remove(key);
                    } else {
                        me.put(key, place);
                    }
                }
            }
            return RestApi.ok();
        });
        api.authed.put("me/upload_img", (r, uid) -> {
            byte[] data = r.files.get(r.get("file", ""));
            if (data == null) {
                return RestApi.error(997);
            }
            int type = r.getInt("type", 0);
            JSONObject me = api.users.get(uid);
            String name = api.storeMedia(uid, data, type == UPLOAD_VOICE || type == 6 ? ".amr" : ".jpg");
            if (type == UPLOAD_AVATAR) {
                me.put("headimg", name);
            } else if (type == UPLOAD_ALBUM) {
                album(me).put(name);
            } else if (type == UPLOAD_VERIFY) {
                me.put("verify_img", name).put("verify_status", 2);
            } else if (type == UPLOAD_VOICE) {
                me.put("voice_intro", name).put("voice_length", r.get("voice_length", "0"));
            }
            return new JSONObject().put("file", new JSONArray().put(name));
        });
        api.authed.put("me/update_img", (r, uid) -> {
            JSONObject me = api.users.get(uid);
            String photo = r.get("photo_id", "");
            if (!"delete".equals(r.get("action"))) {
                return RestApi.error(997);
            }
            if (r.getInt("type", 0) == REMOVE_VOICE && photo.equals(me.optString("voice_intro"))) {
                me.remove("voice_intro");
                me.remove("voice_length");
                return RestApi.ok();
            }
            if (r.getInt("type", 0) == REMOVE_ALBUM) {
                JSONArray album = album(me);
                for (int i = 0; i < album.length(); i++) {
                    if (photo.equals(album.optString(i))) {
                        album.remove(i);
                        return RestApi.ok();
                    }
                }
            }
            return RestApi.error(103);
        });
    }

    private static JSONArray album(JSONObject user) throws JSONException {
        if (!user.has("common_album")) {
            user.put("common_album", new JSONArray());
        }
        return user.getJSONArray("common_album");
    }

    /** A place as the app reads it from a profile, or null for an empty or unknown id. */
    private static synchronized JSONObject location(String kind, String id) throws JSONException {
        if (locations.isEmpty()) {
            loadLocations();
        }
        JSONObject place = locations.get(kind + ":" + id.trim());
        return place == null ? null : new JSONObject(place.toString());
    }

    private static void loadLocations() throws JSONException {
        Pattern insert = Pattern.compile("INSERT INTO (\\w+) \\(id, name, (\\w+)\\) VALUES \\((\\d+), '((?:[^']|'')*)', '?([^')]*)'?\\);");
        try {
            File file = new File(System.getProperty("basedir", "."), "src/main/res/raw/locations.sql");
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                Matcher m = insert.matcher(line.trim());
                if (m.matches()) {
                    String kind = m.group(1).equals("state") ? "district" : m.group(1);
                    locations.put(kind + ":" + m.group(3), new JSONObject().put("id", m.group(3))
                            .put("name", m.group(4).replace("''", "'")).put(m.group(2), m.group(5)));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the location list", e);
        }
    }
}
