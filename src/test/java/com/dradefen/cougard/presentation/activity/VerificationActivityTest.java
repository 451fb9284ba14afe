/*
 * Signs in, grants camera permission, and declares a camera feature with one front-facing camera
 * at index 0, then walks the photo verification screen from intro to submit. After submission,
 * three things are checked together: the stub server's user record, UserInfoHolder's profile, and
 * the activity result. Both the server and the profile must hold verify_status 2, a verify_img
 * must be stored, and the screen must finish with RESULT_OK.
 */
package com.dradefen.cougard.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.dradefen.cougard.AppRunner;
import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;

import cougard.stub.DiscoveryApi;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class VerificationActivityTest {

    @Test
    public void aVerifyPhotoIsTakenAndSentForReview() throws Exception {
        AppRunner runner = new AppRunner();
        String uid = runner.signIn("Anna", 2).getJSONObject("user").getString("uid");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The front camera at index 0 is registered so the screen has a camera to open.
        ShadowCamera.addCameraInfo(0, front);

        Activity verify = runner.start(VerificationActivity.class, new Intent(RuntimeEnvironment.getApplication(), VerificationActivity.class));
        verify.findViewById(R.id.photo_verify_intro_start).performClick();
        runner.follow(Duration.ofMillis(500));
        // the camera stand-in hands the picture callback its (empty) frame at once
        verify.findViewById(R.id.photo_verify_take_button).performClick();
        runner.follow(Duration.ofMillis(500));
        // The Submit label is expected only after a picture has been taken.
        assertTrue(AppRunner.texts(verify).contains("photo_verify_submit_button: Submit"));
        verify.findViewById(R.id.photo_verify_submit_button).performClick();
        // Three seconds let the upload reach the server before its record is read.
        runner.follow(Duration.ofSeconds(3));

        JSONObject stored = DiscoveryApi.user(AppRunner.rest().api, uid);
        assertEquals(2, stored.getInt("verify_status"));
        assertTrue(stored.has("verify_img"));
        assertEquals(2, UserInfoHolder.getInstance().getProfile().getVerifyStatus());
        assertTrue(verify.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
    }
}
