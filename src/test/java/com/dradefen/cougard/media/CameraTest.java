/*
 * Exercises the in-app camera screen with DeviceCamera's shadows on every test: taking a photo,
 * recording to the time limit, pausing and resuming, leaving the app mid-recording, picking a
 * gallery video, and the permission explanation. open signs in, grants camera and audio, installs
 * DeviceCamera, then starts the screen with a target file name and a mode; 1 is used for photos
 * and 2 for video. record presses the capture button and measures the span on the test clock. Each
 * test then reads the result intent the screen set and, for videos, checks the file's metadata.
 */
package com.dradefen.cougard.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.View;

import com.dradefen.cougard.AppRunner;
import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.activity.CameraCaptureActivity;
import com.dradefen.cougard.presentation.activity.CustomVideoPreviewActivity;
import com.dradefen.cougard.presentation.activity.TrimVideoActivity;
import com.dradefen.cougard.tool.Constants;

import cougard.stub.DeviceCamera;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSurfaceView;

/** The in-app camera with the device's camera stand-in: photos, recordings and picked videos. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.Preview.class, DeviceCamera.VideoSurface.class, DeviceCamera.Display.class, DeviceCamera.Session.class,
        DeviceCamera.Frame.class, DeviceCamera.Recorder.class, DeviceCamera.Player.class})
public class CameraTest {

    private final AppRunner runner = new AppRunner();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the camera as its callers do, for a signed-in user who allowed the camera. */
    private CameraCaptureActivity open(String file, int mode) throws Exception {
        runner.signIn("Anna", 2);
        // Granted before the screen starts, unlike the last test, which leaves them out to reach
        // the permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // DeviceCamera is installed before the screen starts, both here and in the last test.
        DeviceCamera.install();
        CameraCaptureActivity camera = runner.start(CameraCaptureActivity.class,
                new Intent(app, CameraCaptureActivity.class).putExtra("file", file).putExtra("mode", mode));
        // One second lets the camera come up before the caller's first click.
        runner.follow(Duration.ofSeconds(1));
        return camera;
    }

    /** Starts or resumes the recording and lets it run; returns the milliseconds it ran on the test clock. */
    private long record(CameraCaptureActivity camera, Duration span) {
        // One button starts, resumes and pauses, so the span measured here is the time recorded; a
        // three-second follow gives about 3000 ms.
        long started = SystemClock.uptimeMillis();
        camera.findViewById(R.id.btn_capture_frame).performClick();
        runner.follow(span);
        return SystemClock.uptimeMillis() - started;
    }

    @Test
    public void aPhotoIsTakenShownAndHandedBackUpright() throws Exception {
        CameraCaptureActivity camera = open("im_photo.jpg", 1);
        camera.findViewById(R.id.btn_capture_frame).performClick();
        // The confirm view showing means the photo was taken and is on screen.
        runner.followUntil(Duration.ofSeconds(3), () -> camera.findViewById(R.id.photo_confirm).getVisibility() == View.VISIBLE);
        camera.findViewById(R.id.next_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        assertEquals(1, result.getIntExtra("type", 0));
        File photo = new File(result.getStringExtra("file"));
        // The file name from the intent lands in the images folder under the app's files dir.
        assertEquals(new File(new File(app.getFilesDir(), "images"), "im_photo.jpg"), photo);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Decoding only the bounds reads the size without the pixels; 720 wide by 1280 high is an
        // upright, portrait image.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), bounds);
        assertEquals(720, bounds.outWidth);
        assertEquals(1280, bounds.outHeight);
    }

    @Test
    public void aRecordingThatReachesTheLimitIsPreviewedAndHandedBack() throws Exception {
        CameraCaptureActivity camera = open("m_video.mp4", 2);
        // One press and no second: the recording runs to its limit and the preview opens on its
        // own. Twelve seconds leaves room beyond the 10-second length checked below.
        camera.findViewById(R.id.btn_capture_frame).performClick();
        Activity preview = runner.followUntil(Duration.ofSeconds(12), () -> runner.top() instanceof CustomVideoPreviewActivity);
        assertTrue(preview instanceof CustomVideoPreviewActivity);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.confirm_fr).getVisibility());
        preview.findViewById(R.id.next_btn).performClick();
        runner.follow(Duration.ofMillis(500));

        Intent result = shadowOf(camera).getResultIntent();
        assertEquals(2, result.getIntExtra("type", 0));
        // Width 540 and height 960; length is in whole seconds.
        assertEquals(540, result.getIntExtra("width", 0));
        assertEquals(960, result.getIntExtra("height", 0));
        assertEquals(10, result.getLongExtra("length", 0));
        assertTrue(new File(result.getStringExtra("file")).length() > 0);
    }

    @Test
    public void aPausedRecordingIsConfirmedWithTheLengthRecorded() throws Exception {
        CameraCaptureActivity camera = open("m_video.mp4", 2);
        long recorded = record(camera, Duration.ofSeconds(3));
        // A second press pauses the recording, which shows the confirm button.
        camera.findViewById(R.id.btn_capture_frame).performClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.confirm_btn).getVisibility());
        // Two paused seconds pass before confirming; the length must not count them.
        runner.follow(Duration.ofSeconds(2));
        camera.findViewById(R.id.confirm_btn).performClick();

        Intent result = shadowOf(camera).getResultIntent();
        // Length is whole seconds, so 3000 ms recorded gives 3; the file's duration must match the
        // recorded milliseconds within 150.
        assertEquals(recorded / 1000, result.getLongExtra("length", 0));
        assertEquals(540, result.getIntExtra("width", 0));
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(result.getStringExtra("file"));
        assertEquals(recorded, Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)), 150);
        // The video carries a rotation tag of 90.
        assertEquals("90", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
    }

    @Test
    public void aRecordingPausedByLeavingTheAppGoesOnIntoTheSameVideoOnReturn() throws Exception {
        CameraCaptureActivity camera = open("m_video.mp4", 2);
        long recorded = record(camera, Duration.ofSeconds(2));
        // the camera's surface goes with the window when the app leaves, and comes back with it
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) camera.findViewById(R.id.camera_surface)).getFakeSurfaceHolder();
        runner.background();
        // Destroyed after the app goes to the background and created again after it returns, in
        // the same order a window would follow.
        holder.getCallbacks().forEach(callback -> callback.surfaceDestroyed(holder));
        runner.foreground();
        holder.getCallbacks().forEach(callback -> callback.surfaceCreated(holder));
        runner.follow(Duration.ofSeconds(1));
        // The return leaves the recording paused, with confirm showing, rather than ending it.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.confirm_btn).getVisibility());

        // Capture resumes into the same file, so the spans add up: 2000 plus 2000 ms gives a video
        // of about 4000 ms.
        recorded += record(camera, Duration.ofSeconds(2));
        camera.findViewById(R.id.btn_capture_frame).performClick();
        runner.follow(Duration.ofMillis(500));
        camera.findViewById(R.id.confirm_btn).performClick();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(shadowOf(camera).getResultIntent().getStringExtra("file"));
        assertEquals(recorded, Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)), 150);
    }

    @Test
    public void aVideoPickedFromTheGalleryGoesThroughTrimmingAndBack() throws Exception {
        // Granted before open, so the gallery pick needs no request of its own.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        CameraCaptureActivity camera = open("m_video.mp4", 2);
        File clip = new File(app.getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Duration and size come from metadata registered for the clip's path, not from its bytes:
        // 6500 ms, 720 by 1280.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "6500");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");

        camera.findViewById(R.id.album_btn).performClick();
        // The picker's answer is delivered directly, with REQ_VIDEO and the clip's file Uri, as
        // the album button's request would get back.
        camera.onActivityResult(Constants.REQ_VIDEO, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        Activity trim = runner.follow(Duration.ofSeconds(1));
        assertTrue(trim instanceof TrimVideoActivity);
        // For this 6.5-second clip the trim screen hides its seek bar.
        assertEquals(View.GONE, trim.findViewById(R.id.id_seekBarLayout).getVisibility());
        trim.findViewById(R.id.ll_ok).performClick();
        runner.follow(Duration.ofMillis(500));

        Intent result = shadowOf(camera).getResultIntent();
        // The picked file itself is handed back; 6500 ms becomes length 6, as the seconds are cut
        // down, not rounded.
        assertEquals(clip.getPath(), result.getStringExtra("file"));
        assertEquals(720, result.getIntExtra("width", 0));
        assertEquals(1280, result.getIntExtra("height", 0));
        assertEquals(6, result.getLongExtra("length", 0));
    }

    @Test
    public void aCameraDeniedBeforeIsExplainedWithAWayToTheSettings() throws Exception {
        runner.signIn("Anna", 2);
        DeviceCamera.install();
        // No mode extra and no permissions granted, so the screen has to ask.
        Intent intent = new Intent(app, CameraCaptureActivity.class).putExtra("file", "im_photo.jpg");
        CameraCaptureActivity camera = runner.start(CameraCaptureActivity.class, intent);
        assertEquals(Constants.REQ_PERM_CAMERA, shadowOf(camera).getLastRequestedPermission().requestCode);
        // The request is answered with both permissions denied, and the screen is finished before
        // the second start.
        camera.onRequestPermissionsResult(Constants.REQ_PERM_CAMERA, shadowOf(camera).getLastRequestedPermission().requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        camera.finish();
        runner.follow(Duration.ofMillis(200));

        // With the rationale flag set for the camera, the second start is expected to show the tip
        // dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        CameraCaptureActivity again = runner.start(CameraCaptureActivity.class, intent);
        runner.follow(Duration.ofMillis(500));
        assertTrue(AppRunner.texts(again).contains("alert_dialog_tip: " + app.getString(R.string.camera_no_perm_tip)));
        // Cancelling the dialog finishes the screen.
        again.findViewById(R.id.alert_dialog_cancel).performClick();
        assertTrue(again.isFinishing());
    }
}
