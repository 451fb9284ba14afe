package cougard.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * REST stand-in endpoints for purchases and coins: the check of a Google Play purchase
 * (me/android_purchase_verify), which makes the user VIP or adds the coins of the pack named by
 * the sku, and the coin records (coins_record). Google Play can't be asked here, so a purchase
 * token is taken as paid for the sku it first came with; it counts once, and only for its user.
 */
public final class BillingApi {

    /** Record types: up to 10 earn coins, above 10 spend them. */
    static final int RECORD_PURCHASE = 1, RECORD_SUPER_LIKE = 11, RECORD_BOOST = 12;

    private static final String VIP_PREFIX = "cougard_vip_", COINS_PREFIX = "cougard_coins_";
    private static final String[] VIP_SKUS = {"1", "3", "6", "10off", "20off"};
    private static final int[] COIN_PACKS = {200, 500, 2000, 10000};

    static void register(RestApi api) {
        // the purchases already checked: "uid sku" by token
        Map<String, String> verified = new HashMap<>();
        api.authed.put("me/android_purchase_verify", (r, uid) -> {
            String token = r.get("purchase_token", "");
            String sku = r.get("sku", "");
            boolean subscription = sku.startsWith(VIP_PREFIX) && List.of(VIP_SKUS).contains(sku.substring(VIP_PREFIX.length()));
            int coins = sku.startsWith(COINS_PREFIX) ? packCoins(sku.substring(COINS_PREFIX.length())) : 0;
            String type = subscription ? "subs" : coins > 0 ? "inapp" : null;
            if (token.isEmpty() || type == null || !type.equals(r.get("type"))) {
                return RestApi.error(997);
            }
            JSONObject me = api.users.get(uid);
            String owner = verified.putIfAbsent(token, uid + " " + sku);
            if (owner == null) {
                if (subscription) {
                    me.put("vip_status", 1);
                } else {
                    me.put("coins", me.optInt("coins") + coins);
                    record(api, uid, RECORD_PURCHASE, coins, "Bought " + coins + " coins");
                }
            } else if (!owner.equals(uid + " " + sku)) {
                return RestApi.error(997);
            }
            return subscription ? new JSONObject().put("vip_status", me.optInt("vip_status"))
                    : new JSONObject().put("coins", me.optInt("coins"));
        });
        api.authed.put("coins_record", (r, uid) -> {
            boolean earn = "earn".equals(r.get("subtab"));
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject item : api.coinRecords.getOrDefault(uid, new ArrayList<>())) {
                if ((item.optInt("type") <= 10) == earn) {
                    found.add(0, item);
                }
            }
            int page = Math.max(1, r.getInt("page", 1)), perPage = Math.max(1, r.getInt("per_page", 10));
            JSONArray items = new JSONArray();
            for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) {
                items.put(found.get(i));
            }
            return new JSONObject().put("items", items);
        });
    }

    private static int packCoins(String amount) {
        for (int pack : COIN_PACKS) {
            if (String.valueOf(pack).equals(amount)) {
                return pack;
            }
        }
        return 0;
    }

    /** Keeps a coin record of the user; callers hold the api lock. */
    static void record(RestApi api, String uid, int type, int coins, String description) throws JSONException {
        List<JSONObject> records = api.coinRecords.computeIfAbsent(uid, k -> new ArrayList<>());
        records.add(new JSONObject().put("id", uid + "-" + (records.size() + 1)).put("type", type).put("coins", coins)
                .put("description", description).put("time", System.currentTimeMillis() / 1000));
    }
}
