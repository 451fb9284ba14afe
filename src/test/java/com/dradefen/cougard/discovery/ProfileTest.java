/*
 * Drives the profile screens against the server through AppRunner. Each test signs in, builds or
 * edits the other user's record with DiscoveryApi, opens a screen, then checks both the texts
 * shown and what the server stored afterwards. The gina helper creates a new account with a moment
 * and with fields written into her record. show opens a profile screen for a uid and waits until
 * her about-me text has loaded. The first test walks one profile through voice, moments, wink,
 * chat, report and block in that order; the second reaches a profile from the swipe deck; the
 * third checks the older detail screen.
 */
package com.dradefen.cougard.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dradefen.cougard.AppRunner;
import com.dradefen.cougard.R;
import com.dradefen.cougard.bean.People;
import com.dradefen.cougard.presentation.activity.ChatActivity;
import com.dradefen.cougard.presentation.activity.HomeActivity;
import com.dradefen.cougard.presentation.activity.ReportAbuseActivity;
import com.dradefen.cougard.presentation.activity.UserDetailActivity;
import com.dradefen.cougard.presentation.activity.UserInfoActivity;
import com.dradefen.cougard.presentation.activity.UserMomentActivity;
import com.dradefen.cougard.presentation.view.card.CardQueueView;

import cougard.stub.DiscoveryApi;
import cougard.stub.MomentApi;
import cougard.stub.RestApi;

import java.time.Duration;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private final AppRunner runner = new AppRunner();
    /**
     * The server API used to seed users before a screen opens and to read back what the app's
     * actions stored.
     */
    private final RestApi api = AppRunner.rest().api;

    /** A woman with an album, a voice intro, a moment with a photo and some basic facts. */
    private String gina() throws Exception {
        // System.nanoTime makes the address differ on each call, so every call creates a separate
        // account instead of reusing one.
        JSONObject account = api.createAccount("gina" + System.nanoTime() + "@example.com", AppRunner.PASSWORD, "Gina", 2);
        String gina = account.getJSONObject("user").getString("uid");
        // The byte array is sent as upload part "p" and the post's photo field names that part, so
        // the moment carries one photo; its content is the text later looked for on the moments
        // screen.
        MomentApi.call(api, account.getString("token"), "moment/post", Map.of("p", new byte[] {1}), "content", "On court", "photo", "p");
        // These fields are what the screens show. about_me is the text show waits for, the voice
        // fields back the play button, the two album entries feed the pager, and relationship 2
        // reads as Divorced on the older screen.
        DiscoveryApi.user(api, gina).put("about_me", "Tennis and jazz.").put("voice_intro", "gina/voice.m4a").put("voice_length", "12")
                .put("common_album", new JSONArray().put("gina/1.jpg").put("gina/2.jpg")).put("relationship", 2).put("height", 170);
        return gina;
    }

    private <T extends Activity> T show(Class<T> screen, String uid, boolean fromSwipe) {
        // Only the uid in People is filled. The rest is expected to come from the server, which is
        // why show waits for her about-me text instead of returning at once.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("user", new People(uid, "", "", 0)).putExtra("swipe", fromSwipe);
        T activity = runner.start(screen, intent);
        runner.followUntil(Duration.ofSeconds(10), () -> AppRunner.texts(activity).toString().contains("Tennis and jazz."));
        return activity;
    }

    @Test
    public void aProfileShowsTheUserAndSendsFlirtReportChatAndBlock() throws Exception {
        String me = runner.signIn("Ivan", 1).getJSONObject("user").getString("uid");
        String gina = gina();
        UserInfoActivity profile = show(UserInfoActivity.class, gina, false);
        // texts gives each text view as its id name, a colon and its text, so each check ties a
        // value to the view that shows it.
        assertTrue(AppRunner.texts(profile).contains("user_info_nickname: Gina"));
        assertTrue(AppRunner.texts(profile).contains("user_info_about_me: Tennis and jazz."));
        // The record has two common_album entries, yet the pager is expected to hold three pages,
        // one beyond the album itself.
        assertEquals(3, ((ViewPager) profile.findViewById(R.id.user_info_album)).getAdapter().getCount());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.user_info_voice).getVisibility());
        // Pressing play shows the loading animation at once; one second later it is expected gone.
        profile.findViewById(R.id.user_voice_play_btn).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.user_voice_load_anim).getVisibility());
        runner.follow(Duration.ofSeconds(1));
        assertEquals(View.GONE, profile.findViewById(R.id.user_voice_load_anim).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.user_info_moment).getVisibility());
        profile.findViewById(R.id.user_info_moment_mask).performClick();
        // follow hands back the activity on top afterwards, here the moments screen opened by the
        // mask.
        Activity moments = runner.follow(Duration.ofSeconds(2));
        assertTrue(moments instanceof UserMomentActivity && AppRunner.texts(moments).contains("moment_content: On court"));
        // Finishing and following a second returns to the profile, so its views can be clicked
        // again.
        moments.finish();
        runner.follow(Duration.ofSeconds(1));

        profile.findViewById(R.id.user_info_wink).performClick();
        // The wait is on the server, not the screen, since the wink only counts once Gina's flirt
        // list holds this user; the further three seconds give the wink button time to hide.
        runner.followUntil(Duration.ofSeconds(10), () -> DiscoveryApi.callAs(api, gina, "connect/flirt_list").toString().contains(me));
        runner.follow(Duration.ofSeconds(3));
        assertEquals(View.GONE, profile.findViewById(R.id.user_info_wink).getVisibility());
        // Item 0 of Gina's flirt list is expected to be this user.
        assertEquals(me, DiscoveryApi.callAs(api, gina, "connect/flirt_list").getJSONArray("items").getJSONObject(0).getString("uid"));

        profile.findViewById(R.id.user_info_chat_nor).performClick();
        // followUntil hands back an activity, which is asserted to be the chat opened by the chat
        // button.
        assertTrue(runner.followUntil(Duration.ofSeconds(2), () -> runner.top() instanceof ChatActivity) instanceof ChatActivity);
        runner.top().finish();
        runner.follow(Duration.ofSeconds(1));

        profile.findViewById(R.id.user_info_more).performClick();
        // Report goes through the options menu and then the first reason; only then does the
        // report screen open, carrying Gina's uid as user_id.
        profile.findViewById(R.id.report_options_report).performClick();
        ((ListView) profile.findViewById(R.id.reason_list)).performItemClick(null, 0, 0);
        Activity report = runner.followUntil(Duration.ofSeconds(2), () -> runner.top() instanceof ReportAbuseActivity);
        assertTrue(report instanceof ReportAbuseActivity);
        assertEquals(gina, report.getIntent().getStringExtra("user_id"));
        report.finish();
        runner.follow(Duration.ofSeconds(1));

        profile.findViewById(R.id.user_info_more).performClick();
        profile.findViewById(R.id.report_options_block).performClick();
        // Blocking finishes the profile. Afterwards, Gina's me/intro check on this user answers
        // with error_code 156.
        runner.followUntil(Duration.ofSeconds(10), profile::isFinishing);
        assertTrue(profile.isFinishing());
        assertEquals(156, DiscoveryApi.callAs(api, gina, "me/intro", "check_user_id", me).getInt("error_code"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aLikeOnAProfileOpenedFromTheCardsGoesBackToTheDeck() throws Exception {
        String me = runner.signIn("Jack", 1).getJSONObject("user").getString("uid");
        String susan = DiscoveryApi.uidOf(api, "Susan");
        DiscoveryApi.user(api, susan).put("relationship", 2).put("smoking", 1).put("drinking", 2).put("body_type", 2);
        runner.locate(40.7831, -73.9712);
        // init_page 1 opens the home screen on its swipe tab, where the card deck lives.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("init_page", 1);
        Activity home = runner.start(HomeActivity.class, intent);
        CardQueueView cards = home.findViewById(R.id.quick_match_card_view);
        runner.followUntil(Duration.ofSeconds(10), () -> cards.getTopCard() != null);
        assertEquals("Susan", cards.getTopCard().getContent().getNickname());

        // A tap at 10, 10 on the top card opens that user's profile. The wait also needs Susan's
        // about-me text, so the profile has loaded before its rows are counted.
        cards.getTopCard().onClick(10f, 10f);
        Activity profile = runner.followUntil(Duration.ofSeconds(10), () -> runner.top() instanceof UserInfoActivity
                && AppRunner.texts(runner.top()).contains("user_info_about_me: Hi, I am Susan."));
        RecyclerView details = profile.findViewById(R.id.user_info_profile_content);
        // Equal counts mean every profile row is laid out on this screen size.
        assertEquals(details.getAdapter().getItemCount(), details.getChildCount());
        profile.findViewById(R.id.user_info_like_button).performClick();
        // A like from a profile opened from the cards must both reach Susan's type 3 history and
        // close the profile back to the home screen.
        runner.followUntil(Duration.ofSeconds(10), () -> DiscoveryApi.callAs(api, susan, "me/play_history", "type", "3").toString().contains(me));
        assertTrue(runner.top() instanceof HomeActivity);
        assertEquals(me, DiscoveryApi.callAs(api, susan, "me/play_history", "type", "3").getJSONArray("items").getJSONObject(0).getString("uid"));
        // Either the deck is empty or it has moved on; Susan must not be back on top.
        assertTrue(cards.getTopCard() == null || !"Susan".equals(cards.getTopCard().getContent().getNickname()));
    }

    @Test
    public void theOlderProfileScreenShowsAUser() throws Exception {
        runner.signIn("Kyle", 1);
        UserDetailActivity detail = show(UserDetailActivity.class, gina(), false);
        assertTrue(AppRunner.texts(detail).contains("user_details_nickname: Gina"));
        assertTrue(AppRunner.texts(detail).contains("user_info_about_me_content: Tennis and jazz."));
        // The texts are passed as the failure message so a miss shows what the screen did display;
        // relationship 2, set in gina, reads as Divorced here.
        assertTrue(AppRunner.texts(detail).toString(), AppRunner.texts(detail).contains("Relationship status: Divorced"));
    }
}
