/*
 * Builds one DialogPlus around the rating layout at construction, routes its clicks by view id,
 * and keeps the RatingBar so submit can read the chosen stars later. show only displays the dialog
 * that is already built. tag is used only as the label of the analytics event sent on submit.
 */
package com.dradefen.cougard.presentation.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.widget.RatingBar;

import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.event.GoodRatingEvent;
import com.dradefen.cougard.presentation.activity.FeedbackActivity;
import com.dradefen.cougard.presentation.view.dialog.plus.DialogPlus;
import com.dradefen.cougard.presentation.view.dialog.plus.ViewHolder;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.FlurryEvents;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks for a one-to-five star rating. Submitting stores the stars under flags/rating_stars (so
 * the app stops asking); four or five stars open the store page and post GoodRatingEvent, fewer
 * open the feedback screen.
 */
public class AppRatingDialog {
    private final Context context;
    private final String tag;
    private final DialogPlus dialog;
    private final RatingBar ratingBar;

    public AppRatingDialog(Context context, String tag) {
        this.context = context;
        this.tag = tag;
        dialog = new DialogPlus.Builder(context)
                .setCancelable(true)
                .setContentHolder(new ViewHolder(R.layout.dialog_app_rating))
                .setGravity(DialogPlus.Gravity.CENTER)
                .setMargins(CommonUtil.dip2px(context, 40), 0, CommonUtil.dip2px(context, 40), 0)
                .setOnClickListener((dialogPlus, view) -> {
                    // Only the later and submit ids act here; any other view with an id in the
                    // layout also reaches this listener through DialogPlus and is ignored.
                    switch (view.getId()) {
                        case R.id.app_rating_later:
                            dialogPlus.dismiss();
                            break;
                        case R.id.app_rating_submit:
                            submit();
                            break;
                        default:
                            break;
                    }
                })
                .setInAnimation(R.anim.fade_in_center)
                .setOutAnimation(R.anim.fade_out)
                .create();
        ratingBar = (RatingBar) dialog.findViewById(R.id.app_rating_stars);
    }

    public void show() {
        dialog.show();
    }

    private void submit() {
        // The cast drops any fraction, e.g. 3.5 becomes 3 and goes to the feedback screen; with
        // nothing picked the value is 0 and submit returns early, leaving the dialog open.
        int stars = (int) ratingBar.getRating();
        if (stars == 0) {
            return;
        }
        // The dialog starts closing before the preference write and before the store or feedback
        // screen opens.
        dialog.dismiss();
        CougarDApp.getSharedPreferenceUtils().updatePreference("flags", "rating_stars", stars);
        // The star count is sent as text alongside the tag, e.g. "4".
        FlurryEvents.logEvent(context, "App_rating", tag, String.valueOf(stars));
        if (stars >= 4) {
            CommonUtil.openGooglePlay(context);
            EventBus.getDefault().post(new GoodRatingEvent());
        } else {
            context.startActivity(new Intent(context, FeedbackActivity.class));
        }
    }
}
