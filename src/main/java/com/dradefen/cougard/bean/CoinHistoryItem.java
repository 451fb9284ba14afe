package com.dradefen.cougard.bean;

import com.dradefen.cougard.tool.CommonUtil;

import org.json.JSONObject;

/**
 * One coin record. Types up to 10 are earnings, higher types are spendings. time is in
 * milliseconds; the JSON "time" is in seconds. Records are equal when their ids are equal.
 */
public class CoinHistoryItem {
    public String id;
    public String description;
    public long time;
    public int type;
    public int coins;

    public static CoinHistoryItem fromJSON(JSONObject json) {
        CoinHistoryItem item = new CoinHistoryItem();
        item.id = json.optString("id");
        item.description = json.optString("description");
        item.time = json.optLong("time") * 1000L;
        item.type = json.optInt("type");
        item.coins = json.optInt("coins");
        return item;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CoinHistoryItem && CommonUtil.isObjectEquals(id, ((CoinHistoryItem) obj).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
