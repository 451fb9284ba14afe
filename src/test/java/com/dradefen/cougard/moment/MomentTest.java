/*
 * Exercises the Moments feature end to end under Robolectric: the feed, posting with text, media
 * and a place, paging, likes, deletion and blocking, comments and replies, notifications, and one
 * user's moments. Each test creates other accounts and their moments straight through the REST
 * stub with account and post, and every test signs in through AppRunner. Tests then drive
 * activities and check both the views and the server state, which MomentApi.call reads back with a
 * user's token. NearbyGeocoder replaces the platform geocoder so that place lookups give two fixed
 * addresses, and follow lets time pass between each action and its check.
 */
package com.dradefen.cougard.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradefen.cougard.AppRunner;
import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.activity.CameraCaptureActivity;
import com.dradefen.cougard.presentation.activity.CreateMomentActivity;
import com.dradefen.cougard.presentation.activity.HomeActivity;
import com.dradefen.cougard.presentation.activity.MomentCommentActivity;
import com.dradefen.cougard.presentation.activity.MomentLikerActivity;
import com.dradefen.cougard.presentation.activity.MomentLocationActivity;
import com.dradefen.cougard.presentation.activity.MyCommentReplyActivity;
import com.dradefen.cougard.presentation.activity.NotificationListActivity;
import com.dradefen.cougard.presentation.activity.PhotoPagerActivity;
import com.dradefen.cougard.presentation.activity.UserMomentActivity;
import com.dradefen.cougard.presentation.view.EmotionKeyboard;
import com.dradefen.cougard.presentation.view.MomentView;
import com.dradefen.cougard.tool.Constants;
import com.google.android.material.tabs.TabLayout;

import cougard.stub.MomentApi;
import cougard.stub.RestApi;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The qualifiers fix the screen at 360 by 720 dp so that layout sizes, such as the list widths
 * compared below, are the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp", shadows = MomentTest.NearbyGeocoder.class)
public class MomentTest {

    /** The device's geocoder, which needs Google's services: two places near any point. */
    @Implements(Geocoder.class)
    public static class NearbyGeocoder {
        /**
         * Ignores its arguments, maxResults included, and always answers the same two addresses in
         * the same order, so every location screen lists the same places.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> list = new ArrayList<>();
            for (String[] place : new String[][] {{"Main St", "Springfield"}, {"Central Park", "New York"}}) {
                Address address = new Address(Locale.ENGLISH);
                address.setFeatureName(place[0]);
                address.setLocality(place[1]);
                // The address line joins the feature and the locality, for example "Central Park,
                // New York", which is the text a posted moment later shows.
                address.setAddressLine(0, place[0] + ", " + place[1]);
                list.add(address);
            }
            return list;
        }
    }

    private final AppRunner runner = new AppRunner();
    /**
     * The stub's API, shared through AppRunner.rest(), which tests call directly to set up and
     * read back server state.
     */
    private final RestApi api = AppRunner.rest().api;

    @Test
    public void theFeedLikesOpensPhotosAndPlaysAVideoInPlace() throws Exception {
        String tom = account("Tom", 1);
        post(tom, "Two photos", "photo", "a,b");
        // Tom posts photo parts a and b first and then a video with its 320 by 240 size, so the
        // video is the newer moment.
        String video = post(tom, "A clip", "video", "v", "v_width", "320", "v_height", "240");
        runner.signIn("Anna", 2);
        Activity home = openFeed("new");
        RecyclerView list = home.findViewById(R.id.moment_moment_list);
        // The newest moment comes first, so child 0 is the video and child 1 the photos.
        MomentView clip = (MomentView) list.getChildAt(0);
        MomentView photos = (MomentView) list.getChildAt(1);
        assertTrue(AppRunner.texts(home).containsAll(List.of("moment_content: A clip", "moment_content: Two photos")));
        // The video row must fill the whole width of the list.
        assertEquals(list.getWidth(), clip.getWidth());

        // A slow drag on the list makes the feed start the visible video in place, with its play
        // icon hidden.
        drag(list);
        runner.follow(Duration.ofMillis(300));
        assertEquals(ShadowVideoView.START, shadowOf((VideoView) clip.findViewById(R.id.moment_video)).getCurrentVideoState());
        assertEquals(View.GONE, clip.findViewById(R.id.moment_video_play_icon).getVisibility());
        ((TabLayout) home.findViewById(R.id.home_tabs)).getTabAt(0).select();
        runner.follow(Duration.ofMillis(300));
        assertEquals(ShadowVideoView.PAUSE, shadowOf((VideoView) clip.findViewById(R.id.moment_video)).getCurrentVideoState());
        ((TabLayout) home.findViewById(R.id.home_tabs)).getTabAt(2).select();
        runner.follow(Duration.ofMillis(300));

        clip.findViewById(R.id.moment_like_action).performClick();
        runner.follow(Duration.ofSeconds(2));
        assertEquals("1", text(clip, R.id.moment_like_num));
        // The like shows up both in the row and on the server, where it is read back with Tom's
        // token.
        assertEquals(1, detail(tom, video).getInt("like_count"));

        GridView grid = photos.findViewById(R.id.moment_image_grid);
        // In Robolectric, getCreatedFromResId answers -1 when a drawable was not created from a
        // resource, which is what the second grid image must hold.
        assertEquals(-1, shadowOf(((ImageView) grid.getChildAt(1)).getDrawable()).getCreatedFromResId());
        // Tapping photo 1 opens the pager with both images and start_index 1.
        grid.getChildAt(1).performClick();
        Activity pager = runner.follow(Duration.ofSeconds(1));
        assertTrue(pager instanceof PhotoPagerActivity);
        assertEquals(2, ((List<?>) pager.getIntent().getSerializableExtra("images")).size());
        assertEquals(1, pager.getIntent().getIntExtra("start_index", -1));
    }

    @Test
    public void aMomentWithTextAVideoAndAPlaceIsPostedAndShowsAtTheTopOfTheFeed() throws Exception {
        // Anna's token is kept so that her posted moment can be read back from the server.
        String anna = runner.signIn("Anna", 2).getString("token");
        Activity home = openFeed("new");
        home.findViewById(R.id.moment_create_button).performClick();
        Activity create = runner.follow(Duration.ofSeconds(2));
        assertTrue(create instanceof CreateMomentActivity);
        // Posting with no content shows this toast and stays on the create screen.
        create.findViewById(R.id.post_btn).performClick();
        runner.follow(Duration.ofMillis(200));
        assertEquals("Please write something for your moment.", ShadowToast.getTextOfLatestToast());
        assertTrue(create == runner.top());

        ((EditText) create.findViewById(R.id.moment_create_content)).setText("Sunny day");
        // The location frame opens MomentLocationActivity, whose list is built from the two
        // geocoder addresses.
        create.findViewById(R.id.moment_create_location_frame).performClick();
        Activity place = runner.follow(Duration.ofSeconds(1));
        assertTrue(place instanceof MomentLocationActivity);
        ListView places = place.findViewById(R.id.moment_location_list);
        // Row 2 is picked, and the posted moment later shows "Central Park, New York", the address
        // line of the geocoder's second place.
        places.performItemClick(places.getChildAt(2), 2, 2);
        // Done on the menu takes the chosen place back to the create screen.
        shadowOf(place).clickMenuItem(R.id.action_done);
        runner.follow(Duration.ofSeconds(1));
        GridView media = create.findViewById(R.id.moment_media_grid);
        // Grid slot 0 opens CameraCaptureActivity.
        media.performItemClick(media.getChildAt(0), 0, 0);
        Activity camera = runner.follow(Duration.ofSeconds(1));
        // The recording is written as video_rec.mp4 in the camera activity's files directory so
        // that its bytes can be compared with what the feed plays.
        File video = new File(camera.getFilesDir(), "video_rec.mp4");
        Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The preview screen confirms the recording.
        ((CameraCaptureActivity) camera).onActivityResult(Constants.REQ_REC_CONFIRM, Activity.RESULT_OK,
                new Intent().putExtra("file", video.getPath()).putExtra("width", 540).putExtra("height", 960));
        runner.follow(Duration.ofSeconds(1));
        create.findViewById(R.id.post_btn).performClick();
        // A successful post ends on HomeActivity within three seconds.
        assertTrue(runner.follow(Duration.ofSeconds(3)) instanceof HomeActivity);

        MomentView first = (MomentView) ((RecyclerView) home.findViewById(R.id.moment_moment_list)).getChildAt(0);
        assertEquals("Sunny day", text(first, R.id.moment_content));
        assertEquals("Central Park, New York", text(first, R.id.moment_location));
        JSONObject posted = MomentApi.call(api, anna, "moment/list", null, "subtab", "new").getJSONArray("moments").getJSONObject(0);
        // The server stores the moment with type 2 and the 960 height taken from the confirm
        // intent.
        assertEquals(2, posted.getInt("type"));
        assertEquals(960, posted.getInt("v_height"));
        String played = shadowOf((VideoView) first.findViewById(R.id.moment_video)).getVideoPath();
        // The video view plays from a URL, and the bytes it serves must equal the recorded file,
        // so the upload reached the server unchanged.
        try (InputStream in = new URL(played).openStream()) {
            assertTrue(Arrays.equals(Files.readAllBytes(video.toPath()), in.readAllBytes()));
        }
    }

    @Test
    public void photosPickedOnTheCameraScreenArePostedWithTheMoment() throws Exception {
        String anna = runner.signIn("Anna", 2).getString("token");
        // The image-reading permission is granted up front, before the album button is used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Activity home = openFeed("new");
        home.findViewById(R.id.moment_create_button).performClick();
        Activity create = runner.follow(Duration.ofSeconds(1));
        ((EditText) create.findViewById(R.id.moment_create_content)).setText("Two views");
        GridView media = create.findViewById(R.id.moment_media_grid);
        // Each round taps grid slot i, which opens the camera screen, presses the album button and
        // hands back a picked file through REQ_GALLERY.
        for (int i = 0; i < 2; i++) {
            media.performItemClick(media.getChildAt(i), i, i);
            Activity camera = runner.follow(Duration.ofSeconds(1));
            camera.findViewById(R.id.album_btn).performClick();
            File photo = new File(camera.getCacheDir(), "picked" + i + ".jpg");
            // Each file gets three bytes, the last of them i, so the two picks have different
            // content.
            Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) i});
            ((CameraCaptureActivity) camera).onActivityResult(Constants.REQ_GALLERY, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            runner.follow(Duration.ofSeconds(1));
        }
        // After two picks the adapter counts three, one more than the photos that get posted.
        assertEquals(3, media.getAdapter().getCount());
        create.findViewById(R.id.post_btn).performClick();
        runner.follow(Duration.ofSeconds(3));

        JSONObject posted = MomentApi.call(api, anna, "moment/list", null, "subtab", "new").getJSONArray("moments").getJSONObject(0);
        assertEquals("Two views", posted.getString("content"));
        // Both picked photos reach the server, and the new moment's grid in the feed shows two
        // images.
        assertEquals(2, posted.getJSONArray("photo").length());
        GridView grid = ((RecyclerView) home.findViewById(R.id.moment_moment_list)).getChildAt(0).findViewById(R.id.moment_image_grid);
        assertEquals(2, grid.getChildCount());
    }

    @Test
    public void theFeedAppendsTheNextPageAtItsEnd() throws Exception {
        String tom = account("Tom", 1);
        // 21 moments are one more than the 20 that the feed loads at first.
        for (int i = 0; i < 21; i++) {
            post(tom, "Moment " + i);
        }
        String anna = runner.signIn("Anna", 2).getString("token");
        Activity home = openFeed("new");
        RecyclerView list = home.findViewById(R.id.moment_moment_list);
        assertEquals(20, list.getAdapter().getItemCount());

        // Scrolling to the last loaded row and then dragging the outer layout makes the feed fetch
        // the next page.
        list.scrollToPosition(19);
        runner.follow(Duration.ofMillis(200));
        drag(home.findViewById(R.id.moment_moment_layout));
        runner.follow(Duration.ofSeconds(2));
        // The expected total comes from the server's own page 2, asked for with type 3, rather
        // than from a fixed count.
        int second = MomentApi.call(api, anna, "moment/list", null, "subtab", "new", "type", "3", "page", "2").getJSONArray("moments").length();
        assertEquals(20 + second, list.getAdapter().getItemCount());
        list.scrollToPosition(20);
        runner.follow(Duration.ofSeconds(1));
        // Moment 0 was posted first, so as the oldest it lands at position 20, the first row of
        // the appended page.
        assertEquals("Moment 0", text(list.getLayoutManager().findViewByPosition(20), R.id.moment_content));
    }

    @Test
    public void likesAreCountedOnceAndUnlikingTakesThemBack() throws Exception {
        String id = post(account("Tom", 1), "Hello");
        String anna = runner.signIn("Anna", 2).getString("token");
        MomentView moment = (MomentView) ((RecyclerView) openFeed("new").findViewById(R.id.moment_moment_list)).getChildAt(0);
        View like = moment.findViewById(R.id.moment_like_action);
        // Two taps before any time passes must still leave a single like, both on screen and on
        // the server.
        like.performClick();
        like.performClick();
        runner.follow(Duration.ofSeconds(2));
        assertEquals("1", text(moment, R.id.moment_like_num));
        assertEquals(1, detail(anna, id).getInt("like_count"));

        like.performClick();
        runner.follow(Duration.ofSeconds(1));
        // With no likes the count label reads "Like" instead of 0, and the server clears both the
        // count and is_liked.
        assertEquals("Like", text(moment, R.id.moment_like_num));
        assertEquals(0, detail(anna, id).getInt("like_count"));
        assertEquals(0, detail(anna, id).getInt("is_liked"));
    }

    @Test
    public void deletingMyMomentAndBlockingAUserTakeTheirMomentsOffTheFeed() throws Exception {
        String tom = account("Tom", 1);
        String his = post(tom, "From Tom");
        String anna = runner.signIn("Anna", 2).getString("token");
        String mine = post(anna, "Mine");
        Activity home = openFeed("new");
        RecyclerView list = home.findViewById(R.id.moment_moment_list);
        // Anna's own moment is the newest, so row 0 is hers; its action menu offers delete, which
        // is confirmed in a dialog.
        list.getChildAt(0).findViewById(R.id.moment_action).performClick();
        home.findViewById(R.id.delete_options_delete).performClick();
        runner.follow(Duration.ofMillis(500));
        home.findViewById(R.id.alert_dialog_ok).performClick();
        runner.follow(Duration.ofSeconds(1));
        // The detail call answers error code 108 once the moment is deleted.
        assertEquals(108, MomentApi.call(api, anna, "moment/detail", null, "moment_id", mine).getInt("error_code"));
        // The row that remains on top is Tom's.
        assertEquals("From Tom", text(list.getChildAt(0), R.id.moment_content));

        // Tom's moment is now row 0; blocking him from its menu removes his moments from the
        // screen and from the server's list for Anna.
        list.getChildAt(0).findViewById(R.id.moment_action).performClick();
        home.findViewById(R.id.report_options_block).performClick();
        runner.follow(Duration.ofSeconds(1));
        assertFalse(AppRunner.texts(home).contains("moment_content: From Tom"));
        assertFalse(MomentApi.call(api, anna, "moment/list", null, "subtab", "new").toString().contains("\"moment_id\":\"" + his + "\""));
    }

    @Test
    public void theCommentScreenShowsTheMomentAddsCommentsAndRepliesAndListsLikers() throws Exception {
        String tom = account("Tom", 1);
        String anna = runner.signIn("Anna", 2).getString("token");
        String id = post(anna, "Picnic");
        MomentApi.call(api, tom, "comment/add", null, "moment_id", id, "content", "Looks fun");
        MomentApi.call(api, tom, "moment/like", null, "moment_id", id);
        // The comment screen loads the moment named by the "moment_id" extra.
        Activity screen = runner.start(MomentCommentActivity.class, new Intent().putExtra("moment_id", id));
        runner.follow(Duration.ofSeconds(2));
        // Tom's comment and like, made through the API before the screen opens, must show once it
        // has loaded.
        assertTrue(AppRunner.texts(screen).containsAll(List.of("moment_content: Picnic", "moment_comment_text: Looks fun", "moment_comment_num: 1")));

        EmotionKeyboard input = screen.findViewById(R.id.moment_comment_emoji_bar);
        // Anna first sends "Thanks" through the emotion keyboard's field and send button.
        input.getEtChat().setText("Thanks");
        input.getSendButton().performClick();
        runner.follow(Duration.ofSeconds(1));
        RecyclerView comments = screen.findViewById(R.id.moment_comments_list);
        // Tapping row 1 starts a reply to Tom's comment, as the server's at_nickname shows below.
        comments.getChildAt(1).performClick();
        runner.follow(Duration.ofMillis(500));
        // The text is appended rather than set, yet the server stores only "see you" as the
        // content, with Tom as at_nickname.
        input.getEtChat().append("see you");
        input.getSendButton().performClick();
        runner.follow(Duration.ofSeconds(1));
        // comment/list returns the newest comment first, so item 0 is the reply.
        JSONObject reply = MomentApi.call(api, anna, "comment/list", null, "moment_id", id).getJSONArray("comments").getJSONObject(0);
        assertEquals("see you", reply.getString("content"));
        assertEquals("Tom", reply.getString("at_nickname"));
        // The count reaches 3: Tom's comment, Anna's comment and her reply.
        assertTrue(AppRunner.texts(screen).containsAll(List.of("moment_comment_reply_name: Tom:", "moment_comment_num: 3")));

        // The more-likes control opens MomentLikerActivity, which lists Tom.
        screen.findViewById(R.id.moment_likes_more).performClick();
        Activity likers = runner.follow(Duration.ofSeconds(1));
        assertTrue(likers instanceof MomentLikerActivity);
        assertTrue(AppRunner.texts(likers).contains("people_item_nick: Tom"));
    }

    @Test
    public void aCommentAndTheMomentAreDeletedFromTheCommentScreen() throws Exception {
        String anna = runner.signIn("Anna", 2).getString("token");
        String id = post(anna, "Picnic");
        MomentApi.call(api, anna, "comment/add", null, "moment_id", id, "content", "First");
        Activity screen = runner.start(MomentCommentActivity.class, new Intent().putExtra("moment_id", id));
        runner.follow(Duration.ofSeconds(2));
        ((RecyclerView) screen.findViewById(R.id.moment_comments_list)).getChildAt(0).performLongClick();
        assertNotNull(((View) screen.findViewById(R.id.delete_options_delete).getParent()).getBackground());
        screen.findViewById(R.id.delete_options_delete).performClick();
        runner.follow(Duration.ofSeconds(1));
        assertEquals(0, MomentApi.call(api, anna, "comment/list", null, "moment_id", id).getJSONArray("comments").length());
        // With no comments left, the count label reads "Comment" instead of 0.
        assertEquals("Comment", text(screen, R.id.moment_comment_num));

        // The more option opens a dialog whose OK deletes the moment and finishes the screen.
        screen.findViewById(R.id.moment_comment_more_option).performClick();
        screen.findViewById(R.id.alert_dialog_ok).performClick();
        runner.follow(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
        assertEquals(108, MomentApi.call(api, anna, "moment/detail", null, "moment_id", id).getInt("error_code"));
    }

    @Test
    public void repliesToMyMomentsAndOneUsersMomentsAreListed() throws Exception {
        String tom = account("Tom", 1);
        String anna = runner.signIn("Anna", 2).getString("token");
        String id = post(anna, "Picnic");
        MomentApi.call(api, tom, "comment/add", null, "moment_id", id, "content", "Looks fun");
        // Tom's user id is read as uid from the detail of his first moment.
        String tomId = detail(tom, post(tom, "Tom's first")).getString("uid");
        String second = post(tom, "Tom's second");
        // Tom's comment on his own second moment is addressed to Anna through "at", using her uid.
        MomentApi.call(api, tom, "comment/add", null, "moment_id", second, "content", "See you there", "at", detail(anna, id).getString("uid"));
        MomentApi.call(api, tom, "moment/like", null, "moment_id", id);
        // The app is launched after the location is set, and the home screen is expected within
        // five seconds.
        runner.locate(40.72, -73.99);
        runner.launch();
        Activity home = runner.follow(Duration.ofSeconds(5));
        ((TabLayout) home.findViewById(R.id.home_tabs)).getTabAt(2).select();
        runner.follow(Duration.ofSeconds(1));
        // The indicator reads 2, and the replies screen lists both of Tom's comments that are
        // addressed to Anna.
        assertEquals("2", text(home, R.id.moment_top_message_new_indicator));
        home.findViewById(R.id.moment_top_message_icon).performClick();
        Activity replies = runner.follow(Duration.ofSeconds(2));
        assertTrue(replies instanceof MyCommentReplyActivity);
        assertTrue(AppRunner.texts(replies).containsAll(List.of("moment_sender_name: Tom replied to you",
                "moment_comment_content: Looks fun", "user_moment_content: Picnic", "moment_comment_content: See you there")));
        RecyclerView replyList = replies.findViewById(R.id.moment_comment_list);
        // A reply row must fill the list's width.
        assertEquals(replyList.getWidth(), replyList.getChildAt(1).getWidth());
        // Opening the replies brings the server's new_moment count back to 0.
        assertEquals(0, MomentApi.call(api, anna, "me/over_view", null).getJSONObject("user").getInt("new_moment"));

        replies.finish();
        runner.follow(Duration.ofSeconds(1));
        ((TabLayout) home.findViewById(R.id.home_tabs)).getTabAt(3).select();
        runner.follow(Duration.ofSeconds(1));
        assertTrue(AppRunner.texts(home).containsAll(List.of("contact_list_item_nickname: Notifications",
                "contact_list_item_last_message: Tom liked your moment")));
        ((RecyclerView) home.findViewById(R.id.contact_list_view)).getChildAt(0).findViewById(R.id.contact_list_item_main_fr).performClick();
        Activity notifications = runner.follow(Duration.ofSeconds(2));
        assertTrue(notifications instanceof NotificationListActivity);
        assertTrue(AppRunner.texts(notifications).contains("notification_item_content: Tom liked your moment"));

        // UserMomentActivity takes the user id and the gender as extras; Tom's moments must all
        // appear, newest first.
        Activity moments = runner.start(UserMomentActivity.class, new Intent().putExtra("user_id", tomId).putExtra("gender", 1));
        runner.follow(Duration.ofSeconds(2));
        List<String> texts = AppRunner.texts(moments);
        assertTrue(texts.indexOf("moment_content: Tom's second") < texts.indexOf("moment_content: Tom's first"));
        assertTrue(texts.indexOf("moment_content: Tom's first") >= 0);
    }

    // ------------------------------------------------------------------ helpers

    private String account(String nickname, int gender) throws Exception {
        // nanoTime in the address makes every call create a fresh account; the method returns that
        // account's token.
        JSONObject answer = api.createAccount(nickname.toLowerCase() + System.nanoTime() + "@example.com", AppRunner.PASSWORD, nickname, gender);
        return answer.getString("token");
    }

    /** Posts a moment as the user of the token; "photo" and "video" name parts that get a few bytes. */
    private String post(String token, String content, String... params) throws Exception {
        // params are name and value pairs; for a photo or video name, each comma-separated part
        // becomes a file whose bytes are the content followed by the part name, so content "Two
        // photos" with "a,b" gives file a holding "Two photosa".
        Map<String, byte[]> files = new HashMap<>();
        // The bound i + 1 < params.length skips a trailing name that has no value.
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i].equals("photo") || params[i].equals("video")) {
                for (String part : params[i + 1].split(",")) {
                    files.put(part, (content + part).getBytes());
                }
            }
        }
        // The content pair goes in front of all params, photo and video pairs included, so the
        // server also receives the part names.
        String[] all = new String[params.length + 2];
        all[0] = "content";
        all[1] = content;
        System.arraycopy(params, 0, all, 2, params.length);
        return MomentApi.call(api, token, "moment/post", files, all).getString("moment_id");
    }

    private JSONObject detail(String token, String momentId) throws Exception {
        return MomentApi.call(api, token, "moment/detail", null, "moment_id", momentId).getJSONObject("moment");
    }

    /** Shows the Moments tab of the home screen on the given sub tab. */
    private Activity openFeed(String subTab) {
        // The device is placed at fixed coordinates before HomeActivity starts.
        runner.locate(40.72, -73.99);
        Activity home = runner.start(HomeActivity.class, new Intent());
        ((TabLayout) home.findViewById(R.id.home_tabs)).getTabAt(2).select();
        runner.follow(Duration.ofSeconds(1));
        TabLayout tabs = home.findViewById(R.id.moment_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Sub tabs are matched by tag, so a name that matches no tag leaves the current sub
            // tab selected.
            if (subTab.equals(tabs.getTabAt(i).getTag())) {
                tabs.getTabAt(i).select();
            }
        }
        runner.follow(Duration.ofSeconds(2));
        return home;
    }

    /** A short slow drag up, as a finger would make, which ends without a fling. */
    private static void drag(View view) {
        // Every event shares the same down time; moving 40 px over 100 ms and lifting 900 ms later
        // keeps the release velocity low, so the view sees a scroll that ends without a fling.
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y - 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, y - 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y - 40, 0));
    }

    private static String text(Activity activity, int id) {
        // Searches the activity's whole window, starting from its decor view.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // The view found must be a TextView, and it must be present for getText to succeed.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
