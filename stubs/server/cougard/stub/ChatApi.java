package cougard.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * REST stand-in endpoints that the chat calls, and the chat records that the REST and XMPP
 * stand-ins share: each user's friends (their contact list; "active" holds the app's
 * Friend.Status value: 1 active, 0 temporary, 2 wink) and the kept messages. msg/user tells the
 * chat screen whether the other user blocked me and whether my daily number of new friends is used
 * up, me/add_friend makes a friend (error 155 past that number), me/upload_video keeps a chat
 * video or the user's verification video. Blocks and super likes made through the discovery
 * endpoints also reach the other user as XMPP control messages, and a like back makes both users
 * friends.
 */
public final class ChatApi {

    static final int ACTIVE = 1, TEMP = 0, WINK = 2;
    /** The me/upload_video type of a verification video. */
    static final int UPLOAD_VERIFY_VIDEO = 8;
    /** New friends a user may add in a day. */
    static final int FRIENDS_PER_DAY = 10;

    private final RestApi api;
    /** owner, then friend: {active, match_time}. */
    private final Map<String, Map<String, JSONObject>> friends = new HashMap<>();
    /** Every message: {messageid, sender, receiver, body, time, ext, read, hidden (" uid uid ": who cleared it)}. */
    private final List<JSONObject> messages = new ArrayList<>();
    /** Friends added, by "uid date". */
    private final Map<String, Set<String>> added = new HashMap<>();
    /** Whom each user super-liked. */
    private final Map<String, Set<String>> superLikes = new HashMap<>();
    private int nextMessageId = 1;

    private ChatApi(RestApi api) {
        this.api = api;
    }

    static void register(RestApi api) {
        ChatApi chat = new ChatApi(api);
        api.chat = chat;
        api.authed.put("msg/user", chat::check);
        api.authed.put("me/add_friend", chat::addFriend);
        api.authed.putIfAbsent("me/upload_video", (r, uid) -> {
            byte[] data = r.files.get(r.get("file", ""));
            if (data == null) {
                return RestApi.error(997);
            }
            String name = api.storeMedia(uid, data, ".mp4");
            if (r.getInt("type", 0) == UPLOAD_VERIFY_VIDEO) {
                api.users.get(uid).put("verify_video", name).put("verify_action", r.get("verify_action", "")).put("verify_status", 2);
            }
            return new JSONObject().put("file", new JSONArray().put(name));
        });
        RestApi.Endpoint block = api.authed.get("me/block");
        api.authed.put("me/block", (r, uid) -> {
            JSONObject answer = block.handle(r, uid);
            if (!answer.has("error_code")) {
                api.set(api.blocks, uid).add(r.get("block_user_id"));
                api.control.send("block", uid, r.get("block_user_id"), null);
            }
            return answer;
        });
        RestApi.Endpoint unblock = api.authed.get("me/unblock");
        api.authed.put("me/unblock", (r, uid) -> {
            JSONObject answer = unblock.handle(r, uid);
            if (!answer.has("error_code")) {
                api.set(api.blocks, uid).remove(r.get("unblock_id"));
            }
            return answer;
        });
        RestApi.Endpoint action = api.authed.get("search/action");
        api.authed.put("search/action", (r, uid) -> {
            JSONObject answer = action.handle(r, uid);
            String other = r.get("uid", "");
            if (!answer.has("error_code") && "super_like".equals(r.get("option"))) {
                api.set(chat.superLikes, uid).add(other);
                api.control.send("super_like", uid, other, null);
            }
            if (answer.optInt("match") == 1) {
                chat.befriend(uid, other, ACTIVE);
                chat.befriend(other, uid, ACTIVE);
            }
            return answer;
        });
    }

    // ------------------------------------------------------------------ endpoints

    /** The other user's profile, is_block (they blocked me), is_limit (no new friend left today), superliked. */
    private JSONObject check(RestServer.Request r, String uid) throws JSONException {
        String other = r.get("check_user_id", "");
        if (!api.users.containsKey(other)) {
            return RestApi.error(154);
        }
        return new JSONObject()
                .put("user", api.view(other, api.requestPoint(r, uid)))
                .put("is_block", api.set(api.blocks, other).contains(uid) ? 1 : 0)
                .put("is_limit", api.set(added, uid + " " + r.get("date", "")).size() >= FRIENDS_PER_DAY ? 1 : 0)
                .put("superliked", api.set(superLikes, other).contains(uid) ? 1 : 0);
    }

    /** Makes "to" an active friend of mine; one who blocked me can't be added (111). */
    private JSONObject addFriend(RestServer.Request r, String uid) throws JSONException {
        String other = r.get("to", "");
        if (!api.users.containsKey(other) || other.equals(uid)) {
            return RestApi.error(101);
        }
        if (api.set(api.blocks, other).contains(uid)) {
            return RestApi.error(111);
        }
        JSONObject friend = friend(uid, other);
        if (friend == null || friend.optInt("active") != ACTIVE) {
            Set<String> today = api.set(added, uid + " " + r.get("date", ""));
            if (today.size() >= FRIENDS_PER_DAY) {
                return RestApi.error(155);
            }
            today.add(other);
            befriend(uid, other, ACTIVE);
        }
        return RestApi.ok();
    }

    // ------------------------------------------------------------------ records (callers hold the api lock)

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    JSONObject friend(String owner, String other) {
        return friends.computeIfAbsent(owner, k -> new HashMap<>()).get(other);
    }

    /** Gives owner the friend "other" with this status, matched now unless they were already. */
    void befriend(String owner, String other, int status) {
        try {
            JSONObject friend = friends.computeIfAbsent(owner, k -> new HashMap<>())
                    .computeIfAbsent(other, k -> new JSONObject());
            friend.put("active", status);
            if (!friend.has("match_time")) {
                friend.put("match_time", now());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends the friendship both ways. */
    void unfriend(String a, String b) {
        friends.computeIfAbsent(a, k -> new HashMap<>()).remove(b);
        friends.computeIfAbsent(b, k -> new HashMap<>()).remove(a);
    }

    boolean blocked(String a, String b) {
        return api.set(api.blocks, a).contains(b) || api.set(api.blocks, b).contains(a);
    }

    /** Keeps a message; ext holds the ext-info values (msg_type, unlock, sizes, place...). */
    JSONObject store(String from, String to, String body, JSONObject ext) {
        try {
            JSONObject message = new JSONObject().put("messageid", nextMessageId++).put("sender", from).put("receiver", to)
                    .put("body", body).put("time", now()).put("ext", ext).put("read", false).put("hidden", " ");
            messages.add(message);
            return message;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The messages between uid and other that uid has not cleared, oldest first. */
    List<JSONObject> between(String uid, String other) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject message : messages) {
            String sender = message.optString("sender"), receiver = message.optString("receiver");
            if (((sender.equals(uid) && receiver.equals(other)) || (sender.equals(other) && receiver.equals(uid)))
                    && !message.optString("hidden").contains(" " + uid + " ")) {
                result.add(message);
            }
        }
        return result;
    }

    /** The messages to or from uid, not cleared by uid, with an id above this one, oldest first. */
    List<JSONObject> since(String uid, long messageId) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject message : messages) {
            String other = uid.equals(message.optString("sender")) ? message.optString("receiver") : message.optString("sender");
            if (message.optLong("messageid") > messageId && between(uid, other).contains(message)) {
                result.add(message);
            }
        }
        return result;
    }

    /** Hides the messages between uid and other from uid. */
    void clear(String uid, String other) {
        try {
            for (JSONObject message : between(uid, other)) {
                message.put("hidden", message.optString("hidden") + uid + " ");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Marks the messages from sender to uid as read: all of them, or only the one with this id. */
    void markRead(String uid, String sender, String messageId) {
        for (JSONObject message : between(uid, sender)) {
            if (message.optString("sender").equals(sender) && (messageId == null || messageId.equals(message.optString("messageid")))) {
                try {
                    message.put("read", true);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    int unread(String uid, String other) {
        int count = 0;
        for (JSONObject message : between(uid, other)) {
            if (message.optString("sender").equals(other) && !message.optBoolean("read")) {
                count++;
            }
        }
        return count;
    }

    /** uid's friends, leaving out blocks either way, the latest message or match first. */
    List<String> contacts(String uid) {
        List<String> result = new ArrayList<>();
        for (String other : friends.computeIfAbsent(uid, k -> new HashMap<>()).keySet()) {
            if (api.users.containsKey(other) && !blocked(uid, other)) {
                result.add(other);
            }
        }
        result.sort((a, b) -> lastTime(uid, b).compareTo(lastTime(uid, a)));
        return result;
    }

    private String lastTime(String uid, String other) {
        List<JSONObject> talk = between(uid, other);
        return talk.isEmpty() ? friend(uid, other).optString("match_time") : talk.get(talk.size() - 1).optString("time");
    }

    // ------------------------------------------------------------------ for tests

    /** The messages kept between two users, oldest first, as the first of them sees them. */
    public static List<JSONObject> messages(RestApi api, String uid, String other) {
        synchronized (api) {
            return api.chat.between(uid, other);
        }
    }

    /** The Friend.Status value with which owner has "other" as a friend, or -1 when they are none. */
    public static int friendStatus(RestApi api, String owner, String other) {
        synchronized (api) {
            JSONObject friend = api.chat.friend(owner, other);
            return friend == null ? -1 : friend.optInt("active");
        }
    }

    /** Makes two users friends, as a match does. */
    public static void befriend(RestApi api, String a, String b) {
        synchronized (api) {
            api.chat.befriend(a, b, ACTIVE);
            api.chat.befriend(b, a, ACTIVE);
        }
    }
}
