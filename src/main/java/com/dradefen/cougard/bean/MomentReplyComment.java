package com.dradefen.cougard.bean;

import org.json.JSONObject;

/**
 * A comment made on one of the current user's moments, with that moment attached.
 */
public class MomentReplyComment extends MomentComment {
    private Moment moment = new Moment();

    @Override
    public void initData(JSONObject json) {
        super.initData(json);
        moment = new Moment();
        JSONObject momentJson = json.optJSONObject("moment");
        if (momentJson != null) {
            moment.initData(momentJson);
        }
    }

    public Moment getMoment() {
        return moment;
    }
}
