/*
 * A callback that receives one JSON object through process(json) and returns nothing.
 */
package com.dradefen.cougard;

import org.json.JSONObject;

public interface JsonCallBack {

    void process(JSONObject json);
}
