/*
 * Drives ChatActivity end to end for a signed-in user Anna, with a ChatPeer client Tom who can
 * send and await XMPP messages, and checks the results against the server through ChatApi and
 * against the app's local database. Every test starts from the same setup, which signs Anna in,
 * brings Tom online and makes them friends on the server. The tests then cover text, photo, video,
 * voice, location and wink messages, resending after a dropped connection, blocking, reporting and
 * being blocked. Waits go through AppRunner's follow and followUntil, so that asynchronous sends,
 * uploads and screen changes settle before each assertion.
 */
package com.dradefen.cougard.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradefen.cougard.AppRunner;
import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.bean.ChatMessage;
import com.dradefen.cougard.bean.People;
import com.dradefen.cougard.message.AppChatManager;
import com.dradefen.cougard.message.XmppConnection;
import com.dradefen.cougard.presentation.activity.ChatActivity;
import com.dradefen.cougard.presentation.activity.HomeActivity;
import com.dradefen.cougard.presentation.activity.MatchSuccessActivity;
import com.dradefen.cougard.presentation.activity.PickLocationActivity;
import com.dradefen.cougard.presentation.activity.ReportAbuseActivity;
import com.dradefen.cougard.presentation.activity.SettingActivity;
import com.dradefen.cougard.presentation.activity.WelcomeActivity;
import com.dradefen.cougard.presentation.view.textinput.ExtendEditText;
import com.dradefen.cougard.tool.FileUtils;

import cougard.stub.ChatApi;
import cougard.stub.DiscoveryApi;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** ChatActivity's jobs, with Anna in the app and her friend Tom on a second client. */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

    /**
     * Replaced by a fresh AppRunner in the log-out test, so that Anna's second login runs against
     * a newly started app.
     */
    private AppRunner runner;
    /**
     * Anna's server uid, read from the sign-in response; the ChatApi and database checks below key
     * their lookups on it.
     */
    private String me;
    private ChatPeer tom;

    /**
     * Runs before each test, so each one starts with Anna signed in and Tom online as her friend.
     */
    @Before
    public void twoFriends() throws Exception {
        runner = new AppRunner();
        // The sign-in reply nests the new account under "user"; only its uid is kept.
        me = runner.signIn("Anna", 2).getJSONObject("user").getString("uid");
        tom = new ChatPeer("Tom", 1).online();
        // The friendship is made on the server, so the app can list a chat with Tom when the chat
        // is opened.
        ChatApi.befriend(AppRunner.rest().api, me, tom.uid);
    }

    @Test
    public void aChatShowsItsHistorySendsAndReceivesTextAndMarksItRead() throws Exception {
        // Sent before the chat is opened, so the message must come in through history rather than
        // as a live arrival.
        tom.send(me, "Hello Anna", 1);
        Activity chat = Chats.openChat(runner, "Tom");
        assertTrue(Chats.shows(runner, chat, "Hello Anna"));
        RecyclerView list = chat.findViewById(R.id.chat_message_list);
        // The first row must fill the list's width, so a message row that is laid out narrower
        // than the RecyclerView fails here.
        assertEquals(list.getWidth(), list.getChildAt(0).getWidth());

        Chats.type(runner, chat, "Hi Tom");
        // The null argument here differs from the "block" argument passed in the blocking test.
        assertEquals("Hi Tom", tom.await(runner, null).getBody());

        tom.send(me, "How are you?", 1);
        assertTrue(Chats.shows(runner, chat, "How are you?"));
        List<JSONObject> kept = ChatApi.messages(AppRunner.rest().api, me, tom.uid);
        // Three messages are stored: Tom's two and Anna's "Hi Tom".
        assertEquals(3, kept.size());
        // Each stored message must be marked read unless Anna sent it, so Tom's two messages must
        // have been marked read while the chat was open.
        for (JSONObject message : kept) {
            assertTrue(message.toString(), message.getBoolean("read") || message.getString("sender").equals(me));
        }
    }

    @Test
    public void aChatShowsItsHistoryAgainWhenTheAppIsOpenedAfterALogOut() throws Exception {
        tom.send(me, "Hello Anna", 1);
        tom.send(me, "How are you?", 1);
        assertTrue(Chats.shows(runner, Chats.openChat(runner, "Tom"), "Hello Anna"));
        // The address is read before logging out, because the second login below needs it to fill
        // the form.
        String email = CougarDApp.getAuthenManager().getAuthToken().getEmail();
        runner.start(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        runner.follow(Duration.ofMillis(500)).findViewById(R.id.settings_logout).performClick();
        // Logging out must reach WelcomeActivity within 5 s; the assertion checks the activity
        // that followUntil returns.
        assertTrue(runner.followUntil(Duration.ofSeconds(5), () -> runner.top() instanceof WelcomeActivity) instanceof WelcomeActivity);

        // the app starts anew and Anna logs in again
        runner = new AppRunner();
        // The welcome screen's log-in button leads to the login form that is filled in below.
        runner.start(WelcomeActivity.class, new Intent()).findViewById(R.id.welcome_log_in).performClick();
        Activity login = runner.follow(Duration.ofSeconds(1));
        ((ExtendEditText) login.findViewById(R.id.login_email_input)).setText(email);
        ((ExtendEditText) login.findViewById(R.id.login_password_input)).setText(AppRunner.PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        // Three seconds is allowed for the login to land on HomeActivity.
        assertTrue(runner.follow(Duration.ofSeconds(3)) instanceof HomeActivity);

        // the log-out wiped the messages kept on the device, so they come from the server again
        assertTrue(Chats.shows(runner, Chats.openChat(runner, "Tom"), "Hello Anna"));
    }

    @Test
    public void aPhotoFromTheAlbumIsUploadedAndSent() throws Exception {
        Activity chat = Chats.openChat(runner, "Tom");
        // Permission to read images is granted before the album is picked, so the app's media
        // permission check passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        File photo = new File(chat.getCacheDir(), "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 300×400 JPEG at quality 90 is written, so the Uri handed back below points to
            // a file that can be read and uploaded.
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Index 0 of the chat functions is the one whose launched intent this test treats as the
        // gallery request.
        Chats.func(runner, chat, 0);
        ShadowActivity.IntentForResult gallery = shadowOf(chat).peekNextStartedActivityForResult();
        // Hands the photo's file Uri back to the chat as an OK result for the intent it started.
        shadowOf(chat).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Message got = tom.await(runner, null);
        assertEquals("2", Chats.ext(got, "msg_type"));
        // The body must let Chats.media fetch non-empty bytes, which shows the photo was uploaded
        // before the message went out.
        assertTrue(Chats.media(me, got.getBody()).length > 0);
    }

    @Test
    public void aVideoFromTheCameraIsUploadedAndSentWithItsSizeAndLength() throws Exception {
        Activity chat = Chats.openChat(runner, "Tom");
        Chats.func(runner, chat, 2);
        ShadowActivity.IntentForResult camera = shadowOf(chat).peekNextStartedActivityForResult();
        // The capture screen is asked for mode 2 through the "mode" extra.
        assertEquals(2, camera.intent.getIntExtra("mode", 0));
        File video = new File(chat.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // Eight bytes are written, so the size of the uploaded file can be checked exactly at
            // the end.
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        // The result mimics what the capture screen returns: a type, the file path, its pixel size
        // and its length.
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("type", 2)
                .putExtra("file", video.getPath()).putExtra("width", 480).putExtra("height", 640).putExtra("length", 7L));

        Message got = tom.await(runner, null);
        assertEquals("6", Chats.ext(got, "msg_type"));
        assertEquals("480", Chats.ext(got, "width"));
        assertEquals("640", Chats.ext(got, "height"));
        // The video's length of 7 travels in the voice_length field, as the string "7".
        assertEquals("7", Chats.ext(got, "voice_length"));
        // The 8 matches the eight bytes written above, so the upload carried the file unchanged.
        assertEquals(8, Chats.media(me, got.getBody()).length);
    }

    @Test
    public void aVoiceMessageIsRecordedUploadedAndSentWithItsLength() throws Exception {
        // Recording needs RECORD_AUDIO, which is granted before the chat opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity chat = Chats.openChat(runner, "Tom");
        // Switches the keyboard row to voice input, which reveals the hold-to-record button.
        chat.findViewById(R.id.chat_kb_voice_or_text).performClick();
        // Read on the same clock as the release below, so their difference is the time the button
        // was held.
        long pressed = SystemClock.elapsedRealtime();
        // Pressing down starts recording; the release below stops it and sends.
        touch(chat.findViewById(R.id.chat_kb_voice), MotionEvent.ACTION_DOWN);
        runner.follow(Duration.ofSeconds(5));
        // the recorder here writes no sound, so the file stands in for what the microphone gave
        try (FileOutputStream out = new FileOutputStream(FileUtils.getFile("audio_rec.amr", chat))) {
            // An AMR header is written, so the file the app uploads holds some bytes.
            out.write("#!AMR\n".getBytes());
        }
        touch(chat.findViewById(R.id.chat_kb_voice), MotionEvent.ACTION_UP);
        // the whole seconds the button was held: the clock here runs on a little past the 5 s
        // followed, by an amount that varies between runs
        long held = (SystemClock.elapsedRealtime() - pressed) / 1000;

        Message got = tom.await(runner, null);
        assertEquals("3", Chats.ext(got, "msg_type"));
        assertEquals(Long.toString(held), Chats.ext(got, "voice_length"));
        assertTrue(Chats.media(me, got.getBody()).length > 0);
    }

    @Test
    public void aVoiceMessageRecordedWhereTheClockIsHalfAnHourOffTheHourKeepsItsLength() throws Exception {
        // The current default zone is saved so the finally block can restore it.
        TimeZone zone = TimeZone.getDefault();
        // Kolkata's offset of +05:30 is not a whole number of hours.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // Runs the full voice test under that zone, with its exact length check.
            aVoiceMessageIsRecordedUploadedAndSentWithItsLength();
        } finally {
            // Restored even if the test fails, so later tests in the same JVM do not inherit the
            // zone.
            TimeZone.setDefault(zone);
        }
    }

    /** The device's geocoder, which needs Google's services: Broadway, New York at any point. */
    @Implements(Geocoder.class)
    public static class BroadwayGeocoder {
        /**
         * Ignores the coordinates and maxResults and always returns the one Broadway address, so
         * the text shown and sent does not depend on the location.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setThoroughfare("Broadway");
            address.setLocality("New York");
            address.setCountryName("United States");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = BroadwayGeocoder.class)
    public void aPlacePickedOnTheMapIsSent() throws Exception {
        // Places the device at 40.7128, −74.0060; these coordinates reappear in the sent message
        // below.
        runner.locate(40.7128, -74.0060);
        Activity chat = Chats.openChat(runner, "Tom");
        // Index 3 of the chat functions is expected to open PickLocationActivity.
        Chats.func(runner, chat, 3);
        Activity pick = runner.follow(Duration.ofSeconds(1));
        assertTrue(pick instanceof PickLocationActivity);
        // The name shown on the picker comes from the geocoder's thoroughfare.
        assertTrue(Chats.shows(runner, pick, "map_loc_name: Broadway"));
        pick.findViewById(R.id.map_loc_send).performClick();

        Message got = tom.await(runner, null);
        // The place name goes in the message body, and the coordinates and address go in
        // extensions.
        assertEquals("Broadway", got.getBody());
        assertEquals("5", Chats.ext(got, "msg_type"));
        assertEquals("40.7128", Chats.ext(got, "latitude"));
        // The longitude was given as −74.0060 and arrives as "-74.006", without the trailing zero.
        assertEquals("-74.006", Chats.ext(got, "longitude"));
        // The locality and the country are joined with ", "; the thoroughfare already travels in
        // the body.
        assertEquals("New York, United States", Chats.ext(got, "address"));
    }

    @Test
    public void aWinkGoesFromTheMatchScreenAndOneComesBack() throws Exception {
        // The chat tab is opened first, before the match screen is started on top of it.
        Chats.openChatTab(runner);
        // The match screen receives Tom as a People extra, and that is who the wink goes to.
        runner.start(MatchSuccessActivity.class, new Intent(RuntimeEnvironment.getApplication(), MatchSuccessActivity.class)
                .putExtra("user", new People(tom.uid, "Tom", "tom.jpg", 1)));
        // Tapping the first hi emoji sends the wink and opens the chat with Tom.
        runner.top().findViewById(R.id.hi_message_emoji_1).performClick();
        Activity chat = runner.follow(Duration.ofSeconds(1));
        assertTrue(chat instanceof ChatActivity);

        Message wink = tom.await(runner, null);
        assertEquals("4", Chats.ext(wink, "msg_type"));
        // Tom replies with type 4 and an "unlock" extra of "0", and the chat must show his text.
        tom.send(me, "Winking back", 4, "unlock", "0");
        assertTrue(Chats.shows(runner, chat, "Winking back"));
    }

    @Test
    public void aWinkFromTheMatchScreenIsSentOnceThoughTheChatComesBackToTheFront() throws Exception {
        Chats.openChatTab(runner);
        runner.start(MatchSuccessActivity.class, new Intent(RuntimeEnvironment.getApplication(), MatchSuccessActivity.class)
                .putExtra("user", new People(tom.uid, "Tom", "tom.jpg", 1)));
        runner.top().findViewById(R.id.hi_message_emoji_1).performClick();
        Activity chat = runner.follow(Duration.ofSeconds(1));
        // The first wink must reach Tom before the report detour begins.
        assertEquals("4", Chats.ext(tom.await(runner, null), "msg_type"));

        // the report screen opens over the chat and is left with back; the chat coming back sends no second wink
        chat.findViewById(R.id.chat_more_option).performClick();
        runner.follow(Duration.ofMillis(300));
        Chats.inWindows(R.id.block_report_report).performClick();
        runner.follow(Duration.ofMillis(300));
        ListView reasons = chat.findViewById(R.id.reason_list);
        reasons.performItemClick(reasons.getChildAt(0), 0, 0);
        // Backs out of the report screen, which the tap on the first reason opened.
        runner.follow(Duration.ofSeconds(1)).onBackPressed();
        // The chat must be on top again within 3 s.
        assertEquals(chat, runner.follow(Duration.ofSeconds(3)));
        // The server holds exactly one message between them, so bringing the chat back to the
        // front resent nothing.
        assertEquals(1, ChatApi.messages(AppRunner.rest().api, me, tom.uid).size());
    }

    @Test
    public void aMessageThatFailsShowsSoAndIsSentAgainOnATap() throws Exception {
        Activity chat = Chats.openChat(runner, "Tom");
        // Cuts Anna's XMPP session on the server side; the app only notices asynchronously, hence
        // the wait for DISCONNECTED.
        AppRunner.xmpp().drop(me);
        runner.followUntil(Duration.ofSeconds(30), () -> XmppConnection.getInstance().status == XmppConnection.Status.DISCONNECTED);
        Chats.type(runner, chat, "Still there?");
        RecyclerView list = chat.findViewById(R.id.chat_message_list);
        // The last row is the message just typed; its mask is the view that shows a failed send.
        View mask = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.chat_message_mask);
        assertEquals(View.VISIBLE, mask.getVisibility());
        List<ChatMessage> stored = CougarDApp.getDatabaseService().getChatMessageHistory(tom.uid);
        // The failure is also stored: the newest local message with Tom is SENDED_FAIL.
        assertEquals(ChatMessage.Status.SENDED_FAIL, stored.get(stored.size() - 1).getStatus());

        // Waits up to 300 s, because the reconnect must be authenticated again before a resend can
        // go through.
        runner.followUntil(Duration.ofSeconds(300), () -> XmppConnection.getInstance().getConnection().isAuthenticated());
        // Tapping the failed message's mask sends it again over the restored connection.
        mask.performClick();
        assertEquals("Still there?", tom.await(runner, null).getBody());
    }

    @Test
    public void blockingFromTheMenuStopsTheChat() throws Exception {
        Activity chat = Chats.openChat(runner, "Tom");
        chat.findViewById(R.id.chat_more_option).performClick();
        runner.follow(Duration.ofMillis(300));
        // Block is taken from the options popup, which inWindows searches for, and the alert's OK
        // below confirms it.
        Chats.inWindows(R.id.block_report_block).performClick();
        runner.follow(Duration.ofMillis(300));
        chat.findViewById(R.id.alert_dialog_ok).performClick();

        // Tom must receive something when awaited with "block" rather than null.
        assertNotNull(tom.await(runner, "block"));
        assertTrue(chat.isFinishing());
        tom.send(me, "Why?", 1);
        runner.follow(Duration.ofSeconds(1));
        // Tom's message after the block leaves no stored message between them on the server.
        assertTrue(ChatApi.messages(AppRunner.rest().api, me, tom.uid).isEmpty());
    }

    @Test
    public void reportingFromTheMenuOpensTheReportForThisUser() throws Exception {
        Activity chat = Chats.openChat(runner, "Tom");
        chat.findViewById(R.id.chat_more_option).performClick();
        runner.follow(Duration.ofMillis(300));
        Chats.inWindows(R.id.block_report_report).performClick();
        runner.follow(Duration.ofMillis(300));
        ListView reasons = chat.findViewById(R.id.reason_list);
        // Picking the first reason leads to the report screen for this conversation's user.
        reasons.performItemClick(reasons.getChildAt(0), 0, 0);

        Activity report = runner.follow(Duration.ofSeconds(1));
        assertTrue(report instanceof ReportAbuseActivity);
        // The report is for Tom, whose uid is passed as "user_id".
        assertEquals(tom.uid, report.getIntent().getStringExtra("user_id"));
    }

    @Test
    public void beingBlockedOffersToDeleteTheConversation() throws Exception {
        tom.send(me, "Bye", 1);
        Activity chat = Chats.openChat(runner, "Tom");
        // Tom blocks Anna through the discovery API, while her chat with him is open.
        DiscoveryApi.callAs(AppRunner.rest().api, tom.uid, "me/block", "block_user_id", me);
        // The app must react to the block with a dialog that names Tom and offers to delete the
        // chat.
        assertTrue(Chats.shows(runner, chat,
                "alert_dialog_tip: You have been blocked by Tom and can no longer send messages to Tom. Delete this chat?"));
        chat.findViewById(R.id.alert_dialog_ok).performClick();

        runner.follow(Duration.ofSeconds(1));
        assertTrue(chat.isFinishing());
        // Agreeing must delete the conversation, the friendship and the local history with Tom.
        assertFalse(AppChatManager.getInstance().isConversationExists(tom.uid));
        assertFalse(CougarDApp.getDatabaseService().isFriend(tom.uid));
        assertTrue(CougarDApp.getDatabaseService().getChatMessageHistory(tom.uid).isEmpty());
    }

    /**
     * Builds one MotionEvent at (1, 1), using the current uptime as both down time and event time,
     * and dispatches it straight to the view, so no layout or hit testing is involved.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }
}
