/*
 * Exercises the profile editor end to end against the stub server reached through AppRunner:
 * wizard edits, album and avatar photos, and the voice intro. Each step taps a view and then lets
 * AppRunner follow time, after which it returns whichever activity is in front; the open and click
 * helpers rely on that to hand back the next screen. Server-side results are read from the user
 * JSON that DiscoveryApi returns, which the tests read after each action.
 */
package com.dradefen.cougard.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dradefen.cougard.AppRunner;
import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.LocationNode;
import com.dradefen.cougard.tool.FileUtils;

import cougard.stub.DiscoveryApi;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditActivityTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own AppRunner.
     */
    private final AppRunner runner = new AppRunner();

    @Test
    public void editedItemsAreSavedAndShowAgainAfterARestart() throws Exception {
        runner.signIn("Anna", 2);
        Activity edit = open(ProfileEditActivity.class);

        Activity wizard = click(edit, R.id.profile_height);
        // Row 20 of the height list ends up as 172 cm, the text checked after the wizard closes.
        pick(wizard, 20);
        wizard.findViewById(R.id.next_btn).performClick();
        // Next moves the wizard on to body type, and the 300 ms let that step appear before its
        // title is checked.
        runner.follow(Duration.ofMillis(300));
        assertTrue(AppRunner.texts(wizard).contains("title: Your body type"));
        pick(wizard, 1);
        closeWizard(wizard);

        wizard = click(edit, R.id.profile_nick);
        ((EditText) wizard.findViewById(R.id.text_input)).setText(" ");
        wizard.findViewById(R.id.next_btn).performClick();
        assertTrue(AppRunner.texts(wizard).contains("alert_dialog_tip: Your nickname must have at least 2 characters."));
        wizard.findViewById(R.id.alert_dialog_ok).performClick();
        ((EditText) wizard.findViewById(R.id.text_input)).setText("Annie");
        closeWizard(wizard);

        wizard = click(edit, R.id.profile_about);
        ((EditText) wizard.findViewById(R.id.text_input)).setText("I love hiking.");
        closeWizard(wizard);

        wizard = click(edit, R.id.profile_location);
        // Country, state and city are chosen by name in that order. choose fails the test with the
        // name when a list does not hold it.
        choose(wizard, R.id.tv_country_list, "Canada");
        choose(wizard, R.id.tv_state_list, "Ontario");
        choose(wizard, R.id.tv_city_list, "Toronto");
        closeWizard(wizard);
        assertTrue(AppRunner.texts(edit).contains("profile_height_text: 172 cm"));
        edit.onBackPressed();
        // Three seconds let leaving the editor finish before the stored profile is cleared.
        runner.follow(Duration.ofSeconds(3));

        // a restart that has lost the saved profile reads it back from the server
        CougarDApp.getSharedPreferenceUtils().clearPreferences("profile");
        // A fresh AppRunner is launched and given four seconds to start, so the editor opened
        // after it shows whatever profile that launch brought back.
        AppRunner restarted = new AppRunner();
        restarted.launch();
        restarted.follow(Duration.ofSeconds(4));
        edit = restarted.start(ProfileEditActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProfileEditActivity.class));
        List<String> texts = AppRunner.texts(edit);
        assertTrue(texts.toString(), texts.containsAll(List.of("profile_height_text: 172 cm", "profile_figure_text: Athletic",
                "profile_nick_text: Annie", "profile_about_text: I love hiking.", "profile_location_text: Toronto, CA",
                "profile_compl_title: Profile 23% complete")));

        // Preview is expected to open UserInfoActivity with the "preview" extra set to true.
        edit.findViewById(R.id.profile_preview).performClick();
        Activity preview = restarted.follow(Duration.ofSeconds(1));
        assertTrue(preview instanceof UserInfoActivity);
        assertTrue(preview.getIntent().getBooleanExtra("preview", false));
    }

    @Test
    public void albumPhotosAreUploadedAndRemovedAndTheAvatarNeedsAFace() throws Exception {
        String uid = runner.signIn("Anna", 2).getJSONObject("user").getString("uid");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // stored is the stub server's record of this user. It is read after each step to see what
        // reached the server.
        JSONObject stored = DiscoveryApi.user(AppRunner.rest().api, uid);
        Activity edit = open(ProfileEditActivity.class);
        // A plain 300x400 JPEG holds no face, so it serves both the album upload and the refused
        // avatar.
        File blank = new File(edit.getCacheDir(), "blank.jpg");
        try (FileOutputStream out = new FileOutputStream(blank)) {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File face = new File(edit.getCacheDir(), "face.jpg");
        Files.copy(AppRunner.class.getResourceAsStream("face.jpg"), face.toPath(), StandardCopyOption.REPLACE_EXISTING);

        // Cell 1 is an album slot. After one upload, common_album holds one entry, its value is
        // kept in the "profile" preference public_photo_0, and completion reads 10%.
        pickFromGallery(edit, 1, blank);
        assertEquals(1, stored.getJSONArray("common_album").length());
        assertEquals(stored.getJSONArray("common_album").getString(0), CougarDApp.getSharedPreferenceUtils().getStringData("profile", "public_photo_0"));
        assertTrue(AppRunner.texts(edit).contains("profile_compl_title: Profile 10% complete"));

        // Tapping the filled cell again removes the photo from common_album.
        cell(edit, 1).performClick();
        runner.follow(Duration.ofSeconds(3));
        assertEquals(0, stored.getJSONArray("common_album").length());

        // Cell 0 is the avatar. The blank photo is refused with the no-face alert, and headimg
        // stays empty.
        pickFromGallery(edit, 0, blank);
        assertTrue(AppRunner.texts(edit).contains("alert_dialog_tip: No face was found in this photo. Please use a clear photo of your face."));
        assertEquals("", stored.getString("headimg"));
        edit.findViewById(R.id.alert_dialog_ok).performClick();

        // With a face, the avatar is uploaded, and the server value matches the one in
        // UserInfoHolder.
        pickFromGallery(edit, 0, face);
        assertFalse(stored.getString("headimg").isEmpty());
        assertEquals(stored.getString("headimg"), UserInfoHolder.getInstance().getProfile().getHeadImage());
    }

    @Test
    public void voiceIntroIsRecordedUploadedAndRemoved() throws Exception {
        String uid = runner.signIn("Anna", 2).getJSONObject("user").getString("uid");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        JSONObject stored = DiscoveryApi.user(AppRunner.rest().api, uid);
        Activity edit = open(ProfileEditActivity.class);

        click(edit, R.id.profile_voice_button);
        // Holding the record button for six seconds gives a voice length of 6, checked on the
        // server as the string "6" and in the on-screen label.
        touch(edit, MotionEvent.ACTION_DOWN);
        runner.follow(Duration.ofSeconds(6));
        // the recorder here writes no sound, so the file stands in for what the microphone gave
        try (FileOutputStream out = new FileOutputStream(FileUtils.getFile("audio_rec.amr", edit))) {
            out.write("#!AMR\n".getBytes());
        }
        // Releasing the button ends the recording, and save then uploads it.
        touch(edit, MotionEvent.ACTION_UP);
        click(edit, R.id.dialog_voice_save);
        assertEquals("6", stored.getString("voice_length"));
        assertTrue(AppRunner.texts(edit).contains("profile_voice_length: 6\""));

        // Play opens the dialog that offers remove. Removing deletes voice_intro on the server and
        // shows the record button again.
        click(edit, R.id.profile_voice_play);
        click(edit, R.id.dialog_voice_remove);
        assertFalse(stored.has("voice_intro"));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.profile_voice_button).getVisibility());
    }

    /**
     * Starts the screen and returns the activity AppRunner reports in front after 500 ms, rather
     * than anything start itself gives back.
     */
    private Activity open(Class<? extends Activity> screen) {
        runner.start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
        return runner.follow(Duration.ofMillis(500));
    }

    /**
     * Returns whatever activity is in front two seconds after the tap. That is the new screen when
     * the tap opens one, and the same activity otherwise.
     */
    private Activity click(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        return runner.follow(Duration.ofSeconds(2));
    }

    private static void pick(Activity wizard, int position) {
        ListView list = wizard.findViewById(R.id.value_list);
        // Only the first child is passed as the view, whatever the position; the position and id
        // carry the choice.
        list.performItemClick(list.getChildAt(0), position, position);
    }

    private static void choose(Activity wizard, int listId, String place) {
        ListView list = wizard.findViewById(listId);
        // Scans the adapter for a LocationNode whose name matches and clicks that index with no
        // view. The test fails with the name if none matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (place.equals(((LocationNode) list.getAdapter().getItem(i)).name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail(place);
    }

    /** Closes the wizard and confirms leaving the items that are still empty. */
    private void closeWizard(Activity wizard) {
        wizard.findViewById(R.id.close_btn).performClick();
        wizard.findViewById(R.id.alert_dialog_cancel).performClick();
        runner.follow(Duration.ofMillis(500));
    }

    private static View cell(Activity edit, int position) {
        // The tests use position 0 of the album grid as the avatar and higher positions as album
        // slots. The tap target is each cell's image_add view.
        return ((GridView) edit.findViewById(R.id.profile_album)).getChildAt(position).findViewById(R.id.image_add);
    }

    /** Taps an album cell and picks the photo in the gallery; it is cropped and handed back. */
    private void pickFromGallery(Activity edit, int position, File photo) {
        cell(edit, position).performClick();
        edit.findViewById(R.id.photo_options_choose).performClick();
        // The gallery request is peeked, not consumed, and answered with RESULT_OK and the photo's
        // file Uri. Three seconds then let the handling and upload finish.
        ShadowActivity.IntentForResult gallery = shadowOf(edit).peekNextStartedActivityForResult();
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        runner.follow(Duration.ofSeconds(3));
    }

    private static void touch(Activity activity, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, at point (1,1) with no meta state. Each call
        // sends one event, so down and up come in separate calls.
        activity.findViewById(R.id.dialog_voice_main_btn).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }
}
