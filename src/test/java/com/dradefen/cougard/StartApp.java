package com.dradefen.cougard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dradefen.cougard.bean.Friend;
import com.dradefen.cougard.presentation.activity.ChatActivity;
import com.dradefen.cougard.presentation.activity.FeedbackDetailActivity;
import com.dradefen.cougard.presentation.activity.LinksActivity;
import com.dradefen.cougard.presentation.activity.PhotoPagerActivity;
import com.dradefen.cougard.presentation.activity.ProfileItemEditActivity;
import com.dradefen.cougard.tool.CommonUtil;

import cougard.stub.DiscoveryApi;

import java.util.ArrayList;
import java.util.Collections;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): runs the app from its launcher with the stand-ins running,
 * follows the screens it opens while the splash plays, and prints the screen it reaches with its
 * texts. -Dopen=SomeActivity opens that screen instead, for a demo user signed in on the
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRunner runner = new AppRunner();
        String open = System.getProperty("open", "");
        Activity top;
        if (open.isEmpty()) {
            runner.launch();
            top = runner.follow(Duration.ofSeconds(6));
        } else {
            runner.signIn("Demo", 1);
            String name = open.contains(".") ? open : "com.dradefen.cougard.presentation.activity." + open;
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            runner.start(cls, intentFor(cls));
            top = runner.follow(Duration.ofSeconds(3));
        }
        System.out.println("Screen: " + top.getClass().getSimpleName());
        for (String text : AppRunner.texts(top)) {
            System.out.println("  " + text);
        }
    }

    /**
     * The intent a screen is opened with by -Dopen: the extras that its callers in the app always
     * give it, for the signed-in demo user and a user of the stand-in's seed set.
     */
    static Intent intentFor(Class<? extends Activity> cls) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, cls);
        if (cls == ChatActivity.class) {
            JSONObject grace = DiscoveryApi.user(AppRunner.rest().api, DiscoveryApi.uidOf(AppRunner.rest().api, "Grace"));
            intent.putExtra("user", new Friend(grace.getString("uid"), grace.getString("nickname"), grace.optString("headimg"), grace.getInt("gender")));
        } else if (cls == LinksActivity.class) {
            intent = CommonUtil.getLinkIntent(context, 3, 1, "me/play_history", false,
                    R.string.all_matches, R.string.no_matches, R.drawable.match_grey, R.string.go_swipe);
        } else if (cls == PhotoPagerActivity.class) {
            intent.putExtra("images", new ArrayList<>(Collections.singletonList(UserInfoHolder.getInstance().getProfile().getHeadImage())));
            intent.putExtra("uid", UserInfoHolder.getInstance().getProfile().getId());
        } else if (cls == ProfileItemEditActivity.class) {
            intent.putExtra("user", UserInfoHolder.getInstance().getProfile());
        } else if (cls == FeedbackDetailActivity.class) {
            intent.putExtra("id", "1");
            intent.putExtra("title", "Feedback");
            intent.putStringArrayListExtra("images", new ArrayList<>());
        }
        return intent;
    }
}
