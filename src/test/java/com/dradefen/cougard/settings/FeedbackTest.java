/*
 * Walks the feedback screens through AppRunner against the stub server: the list, the new-feedback
 * form with a gallery screenshot, the thread view and its reply form. Each tap goes through click,
 * which follows two seconds and returns the activity then in front, so a form that finishes
 * returns the list it was opened from. Server-side feedback is read and seeded through SettingsApi
 * and MomentApi. The ten-minute wait between feedback is driven through the "feedback_time" flag
 * in shared preferences.
 */
package com.dradefen.cougard.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dradefen.cougard.AppRunner;
import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.presentation.activity.FeedbackActivity;
import com.dradefen.cougard.presentation.activity.FeedbackDetailActivity;
import com.dradefen.cougard.presentation.activity.FeedbackListActivity;
import com.dradefen.cougard.presentation.activity.SettingActivity;

import cougard.stub.MomentApi;
import cougard.stub.RestApi;
import cougard.stub.SettingsApi;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * JUnit makes a new instance per test, so each test gets a fresh runner. api is the RestApi of
     * AppRunner.rest(), used to read and seed server data.
     */
    private final AppRunner runner = new AppRunner();
    private final RestApi api = AppRunner.rest().api;

    /** New feedback with a screenshot goes to the list; its thread opens and takes a reply. */
    @Test
    public void feedbackIsSentListedAndAnsweredInItsThread() throws Exception {
        String uid = runner.signIn("Anna", 2).getJSONObject("user").getString("uid");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        runner.start(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        Activity list = click(runner.follow(Duration.ofMillis(500)), R.id.settings_feedback);
        assertTrue(list instanceof FeedbackListActivity);
        // A new user has no feedback, so the empty-list view shows.
        assertEquals(View.VISIBLE, list.findViewById(R.id.feedback_list_no_data).getVisibility());

        Activity form = click(list, R.id.feedback_list_no_button);
        assertTrue(form instanceof FeedbackActivity);
        // The account type gives the "Account issue" title later seen in the list.
        form.findViewById(R.id.feedback_type_account).performClick();
        ((EditText) form.findViewById(R.id.feedback_content_input)).setText("I cannot upload a photo.");
        form.findViewById(R.id.feedback_screenshot_1).performClick();
        // The gallery request is peeked and answered with the screenshot's file Uri, so the form
        // holds one image.
        ShadowActivity.IntentForResult gallery = shadowOf(form).peekNextStartedActivityForResult();
        shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(form))));
        // Done finishes the form, leaving the same list instance in front.
        assertTrue(click(form, R.id.feedback_done) == list);
        RecyclerView items = list.findViewById(R.id.feedback_list);
        // The item may arrive after the list shows, so the test waits up to five seconds for
        // exactly one.
        runner.followUntil(Duration.ofSeconds(5), () -> items.getAdapter().getItemCount() == 1);
        assertTrue(AppRunner.texts(list).containsAll(List.of("fb_title: Account issue", "fb_content: I cannot upload a photo.",
                "fb_status_text: Waiting for reply")));
        // The screenshot shows as the row's first image, and the server holds one image for this
        // feedback.
        assertEquals(View.VISIBLE, list.findViewById(R.id.fb_image_1).getVisibility());
        assertEquals(1, SettingsApi.feedbackOf(api, uid).get(0).getJSONArray("images").length());

        // Tapping the row opens FeedbackDetailActivity with the sent content.
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity thread = runner.follow(Duration.ofSeconds(2));
        assertTrue(thread instanceof FeedbackDetailActivity);
        assertTrue(AppRunner.texts(thread).contains("feedback_detail_content: I cannot upload a photo."));
        // The reply button opens the same form, titled Reply; done posts the text into this
        // thread.
        Activity reply = click(thread, R.id.feedback_detail_reply_button);
        assertTrue(AppRunner.texts(reply).contains("feedback_top_title: Reply"));
        ((EditText) reply.findViewById(R.id.feedback_content_input)).setText("It fails on every photo.");
        click(reply, R.id.feedback_done);
        RecyclerView replies = thread.findViewById(R.id.feedback_replies);
        // Waits for the thread's reply list to hold the one reply.
        runner.followUntil(Duration.ofSeconds(5), () -> replies.getAdapter().getItemCount() == 1);
        assertTrue(AppRunner.texts(thread).contains("fb_reply_text: It fails on every photo."));
    }

    /** Empty text is refused, and new feedback waits ten minutes after the last one. */
    @Test
    public void feedbackNeedsTextAndTenMinutesSinceTheLastOne() throws Exception {
        runner.signIn("Anna", 2);
        runner.start(FeedbackListActivity.class, new Intent(RuntimeEnvironment.getApplication(), FeedbackListActivity.class));
        Activity list = runner.follow(Duration.ofSeconds(1));
        Activity form = click(list, R.id.feedback_list_no_button);
        ((EditText) form.findViewById(R.id.feedback_content_input)).setText("   ");
        click(form, R.id.feedback_done);
        assertTrue(AppRunner.texts(form).contains("alert_dialog_tip: Please describe your problem or suggestion."));
        form.findViewById(R.id.alert_dialog_ok).performClick();

        ((EditText) form.findViewById(R.id.feedback_content_input)).setText("Please add dark mode.");
        // The valid feedback is sent and the list shows again.
        assertTrue(click(form, R.id.feedback_done) == list);
        // A second attempt right away stays on the list and shows the too-often toast.
        assertTrue(click(list, R.id.feedback_list_button) == list);
        assertEquals("You are doing this too often. Please try again later.", ShadowToast.getTextOfLatestToast());

        // Setting feedback_time ten minutes (600000 ms) back lets the form open again, so the wait
        // is measured from that stored time.
        CougarDApp.getSharedPreferenceUtils().updatePreference("flags", "feedback_time", System.currentTimeMillis() - 10 * 60 * 1000L);
        assertTrue(click(list, R.id.feedback_list_button) instanceof FeedbackActivity);
    }

    /** A thread that support closed shows their answer and takes no more replies. */
    @Test
    public void aClosedThreadShowsSupportsAnswerAndTakesNoReply() throws Exception {
        String uid = runner.signIn("Anna", 2).getJSONObject("user").getString("uid");
        // Feedback is created by a direct server call with content and the "lables" field, then
        // answered with the flag true, after which the list shows Closed.
        MomentApi.call(api, SessionManager.getSessionId(), "feedback/new", null, "content", "Where is my refund?", "lables", "Other problem");
        SettingsApi.answer(api, SettingsApi.feedbackOf(api, uid).get(0).getString("id"), "It was refunded today.", true);
        runner.start(FeedbackListActivity.class, new Intent(RuntimeEnvironment.getApplication(), FeedbackListActivity.class));
        Activity list = runner.follow(Duration.ofSeconds(1));
        assertTrue(AppRunner.texts(list).contains("fb_status_text: Closed"));

        // Tapping fb_reply on the row opens the thread, which shows the answer and hides the reply
        // button.
        Activity thread = click(list, R.id.fb_reply);
        assertTrue(AppRunner.texts(thread).contains("fb_reply_text: It was refunded today."));
        assertEquals(View.GONE, thread.findViewById(R.id.feedback_detail_reply_button).getVisibility());
    }

    private Activity click(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        return runner.follow(Duration.ofSeconds(2));
    }

    /**
     * Writes a plain 300x400 JPEG into the activity's cache directory and returns the file. It is
     * static and package-private, so it needs no test instance.
     */
    static File photo(Activity activity) throws Exception {
        File file = new File(activity.getCacheDir(), "screenshot.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
