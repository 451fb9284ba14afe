/*
 * Walks the multi-step sign-up from the welcome screen. The steps are an account step (email,
 * password), a profile step (nickname, gender, birthday, photo), then either a location permission
 * prompt or a recorded verification video, and a last step that creates the account. The helpers
 * act in that order on one SignUpActivity: openSignUp, account (built on textsAfter), profile,
 * then lastStep. Most of them assert that the next step is shown before returning. click checks
 * that the view is on screen and then idles the main looper, so each tap's posted work runs before
 * the next line. Results are read from the server's user record and from the app's auth and
 * profile holders.
 */
package com.dradefen.cougard.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dradefen.cougard.AppRunner;
import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.presentation.activity.HomeActivity;
import com.dradefen.cougard.presentation.activity.SignUpActivity;
import com.dradefen.cougard.presentation.activity.WelcomeActivity;
import com.dradefen.cougard.presentation.view.textinput.ExtendEditText;

import cougard.stub.AccountApi;
import cougard.stub.DeviceCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private final AppRunner runner = new AppRunner();
    /**
     * Used for permission grants, for the cache directory that holds gallery photos, and for the
     * camera service.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aManSignsUpStepByStepAndLandsHome() throws Exception {
        Activity signUp = openSignUp();
        String email = "tom" + System.nanoTime() + "@example.com";
        account(signUp, email, AppRunner.PASSWORD);
        profile(signUp, "Tom", R.id.reg_gender_male);

        click(signUp, R.id.reg_loc_allow);
        // No permission dialog appears under Robolectric. The test grants what the screen asked
        // for and delivers the result itself; each 0 is PERMISSION_GRANTED, one for each of the
        // two permissions the screen is expected to request.
        ShadowActivity.PermissionsRequest request = shadowOf(signUp).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        signUp.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0, 0});
        runner.follow(Duration.ofSeconds(1));

        Activity home = lastStep(signUp);
        assertTrue(home instanceof HomeActivity);
        JSONObject user = AccountApi.userOfSession(AppRunner.rest().api, SessionManager.getSessionId());
        assertEquals("Tom", user.getString("nickname"));
        // Gender 1 follows from the male button. The birthday is the date the picker offers, which
        // profile accepts with the positive button.
        assertEquals(1, user.getInt("gender"));
        assertEquals("1995-01-01", user.getString("birthday"));
        assertEquals(2, user.getInt("r_s"));
        // A non-empty headimg shows that the gallery photo reached the server.
        assertFalse(user.getString("headimg").isEmpty());
        assertEquals(email, CougarDApp.getAuthenManager().getAuthToken().getEmail());
    }

    @Test
    @Config(shadows = DeviceCamera.Recorder.class)
    public void aWomanRecordsHerVerificationVideoOnTheWay() throws Exception {
        // Granted before the sign-up opens, so the video step starts without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // a camera that is not front-facing: the screen then falls back to camera "0"
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        Activity signUp = openSignUp();
        account(signUp, "ann" + System.nanoTime() + "@example.com", AppRunner.PASSWORD);
        profile(signUp, "Ann", R.id.reg_gender_female);
        click(signUp, R.id.reg_next);
        runner.follow(Duration.ofSeconds(1));

        // the window system creates the preview surface (Robolectric's SurfaceView never does);
        // no frames come, so no face check stops the take, which ends after its 10 s
        SurfaceView preview = signUp.findViewById(R.id.video_rec);
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Eleven seconds cover the 10 s take plus a margin before confirming.
        runner.follow(Duration.ofSeconds(11));
        click(signUp, R.id.verify_confirm);
        runner.follow(Duration.ofSeconds(1));

        assertTrue(lastStep(signUp) instanceof HomeActivity);
        JSONObject user = AccountApi.userOfSession(AppRunner.rest().api, SessionManager.getSessionId());
        assertEquals(2, user.getInt("gender"));
        // Only the shape is checked: two digits from 1 to 5 joined by a comma, such as 3,5, not
        // which actions were shown.
        assertTrue(user.optString("verify_action").matches("[1-5],[1-5]"));
        // the server keeps the video for review, so a new launch still shows it sent
        runner.launch();
        runner.follow(Duration.ofSeconds(4));
        // Status 2 comes from the profile that the fresh launch loaded from the server, not from
        // state left over in memory.
        assertEquals(2, UserInfoHolder.getInstance().getProfile().getVerifyStatus());
    }

    @Test
    public void theAccountStepShowsWhatIsWrongWithAField() throws Exception {
        Activity signUp = openSignUp();
        // Each call retypes both fields on the same screen, so the three cases run in order
        // without reopening. "12345" is five characters, one under the six the message names.
        assertTrue(textsAfter(signUp, "", AppRunner.PASSWORD).contains("Please enter your email."));
        assertTrue(textsAfter(signUp, "tom@example", AppRunner.PASSWORD).contains("Please enter a valid email address."));
        assertTrue(textsAfter(signUp, "tom@example.com", "12345").contains("The password must have at least 6 characters."));
        // After all three refusals the screen must still be on the account step.
        assertTrue(signUp.findViewById(R.id.sign_up_account_step).isShown());
    }

    @Test
    public void anEmailTheServerHoldsIsRefused() throws Exception {
        String email = "held" + System.nanoTime() + "@example.com";
        // Registering the email first makes it already taken when the sign-up checks it.
        AppRunner.rest().api.createAccount(email, AppRunner.PASSWORD, "Held", 2);
        Activity signUp = openSignUp();
        assertTrue(textsAfter(signUp, email, AppRunner.PASSWORD).contains("This email is already registered."));
        assertTrue(signUp.findViewById(R.id.sign_up_account_step).isShown());
    }

    @Test
    public void theProfileStepRefusesAPhotoWithoutAFace() throws Exception {
        Activity signUp = openSignUp();
        account(signUp, "leo" + System.nanoTime() + "@example.com", AppRunner.PASSWORD);
        // A single-colour bitmap has no features, so face detection cannot find a face in it.
        Bitmap wall = Bitmap.createBitmap(150, 200, Bitmap.Config.ARGB_8888);
        wall.eraseColor(Color.rgb(200, 170, 140));
        File photo = new File(app.getCacheDir(), "gallery_wall.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            wall.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        profile(signUp, "Leo", R.id.reg_gender_male, photo);
        // The face error shows as soon as the photo is picked, before Next is pressed.
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.reg_face_err).getVisibility());
        click(signUp, R.id.reg_next);
        // Next still refuses with an alert and keeps the profile step open.
        assertTrue(AppRunner.texts(signUp).contains("alert_dialog_tip: No face was found in this photo. Please use a clear photo of your face."));
        assertTrue(signUp.findViewById(R.id.reg_nick).isShown());
    }

    @Test
    public void aBirthdayPickerClosedWithoutADateLeavesTheBirthdayToFill() throws Exception {
        Activity signUp = openSignUp();
        account(signUp, "max" + System.nanoTime() + "@example.com", AppRunner.PASSWORD);
        click(signUp, R.id.reg_birthday);
        // The negative button closes the picker without setting a date.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // the rest of the step as a user fills it: nickname, gender, a photo with a face
        File photo = new File(app.getCacheDir(), "gallery_face.jpg");
        try (InputStream in = AppRunner.class.getResourceAsStream("face.jpg")) {
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ((EditText) signUp.findViewById(R.id.reg_nick)).setText("Max");
        click(signUp, R.id.reg_gender_male);
        // Granted so that tapping the avatar goes straight to the photo options instead of asking
        // for permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        click(signUp, R.id.reg_avatar);
        click(signUp, R.id.photo_options_choose);
        // receiveResult finds the request by the intent the screen started, so the action and type
        // must match the screen's gallery intent.
        shadowOf(signUp).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        runner.follow(Duration.ofSeconds(2));
        // A hidden error shows that the face photo passed, which leaves the birthday as the only
        // missing field.
        assertEquals(View.GONE, signUp.findViewById(R.id.reg_face_err).getVisibility());

        click(signUp, R.id.reg_next);
        runner.follow(Duration.ofSeconds(1));
        assertTrue(AppRunner.texts(signUp).toString(), AppRunner.texts(signUp).contains("alert_dialog_tip: Please enter your birthday."));
        assertTrue(signUp.findViewById(R.id.reg_nick).isShown());
    }

    private Activity openSignUp() {
        runner.start(WelcomeActivity.class, new Intent()).findViewById(R.id.welcome_sign_up).performClick();
        Activity signUp = runner.follow(Duration.ofSeconds(1));
        assertTrue(signUp instanceof SignUpActivity);
        return signUp;
    }

    /**
     * Returns the screen texts after Next, so callers can look for a field error or go on to the
     * next step.
     */
    private List<String> textsAfter(Activity signUp, String email, String password) {
        ((ExtendEditText) signUp.findViewById(R.id.sign_up_email_input)).setText(email);
        ((ExtendEditText) signUp.findViewById(R.id.sign_up_password_input)).setText(password);
        click(signUp, R.id.sign_up_next_button);
        runner.follow(Duration.ofSeconds(1));
        return AppRunner.texts(signUp);
    }

    private void account(Activity signUp, String email, String password) {
        textsAfter(signUp, email, password);
        // The nickname field being shown is the sign that the profile step has opened.
        assertTrue(signUp.findViewById(R.id.reg_nick).isShown());
    }

    /** Fills the profile step (nickname, gender, the birthday the picker offers, a photo from the gallery) and goes on. */
    private void profile(Activity signUp, String nickname, int gender) throws Exception {
        // getResourceAsStream with a relative name resolves face.jpg in AppRunner's package.
        // REPLACE_EXISTING allows the same cache file to be reused across calls.
        File photo = new File(app.getCacheDir(), "gallery_face.jpg");
        try (InputStream in = AppRunner.class.getResourceAsStream("face.jpg")) {
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        profile(signUp, nickname, gender, photo);
        // With a face found the error stays GONE. Only then is Next pressed, and one second gives
        // the next step time to open.
        assertEquals(View.GONE, signUp.findViewById(R.id.reg_face_err).getVisibility());
        click(signUp, R.id.reg_next);
        runner.follow(Duration.ofSeconds(1));
    }

    /**
     * Fills the profile step but does not press Next, so callers can check the photo's result
     * first.
     */
    private void profile(Activity signUp, String nickname, int gender, File photo) {
        ((EditText) signUp.findViewById(R.id.reg_nick)).setText(nickname);
        click(signUp, gender);
        click(signUp, R.id.reg_birthday);
        // The positive button accepts whatever date the picker shows by default.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        click(signUp, R.id.reg_avatar);
        click(signUp, R.id.photo_options_choose);
        shadowOf(signUp).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Two seconds let the chosen photo be loaded and checked for a face.
        runner.follow(Duration.ofSeconds(2));
    }

    /** Picks a relationship and a hobby, and creates the account. */
    private Activity lastStep(Activity signUp) {
        ((ViewGroup) signUp.findViewById(R.id.reg_relation_layout)).getChildAt(1).performClick();
        ((ViewGroup) signUp.findViewById(R.id.reg_prefer_layout)).getChildAt(0).performClick();
        click(signUp, R.id.reg_done);
        // Four seconds allow the account to be created and the next screen to open.
        return runner.follow(Duration.ofSeconds(4));
    }

    private static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // The assertion message is the view's resource entry name, so a failing tap names its
        // view. It also stops a null or hidden view before performClick.
        assertTrue(activity.getResources().getResourceEntryName(id), view != null && view.isShown());
        view.performClick();
        // Idling runs every task the tap posted, so the next step sees its result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
