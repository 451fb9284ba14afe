/*
 * Records a short front-camera video in which the user performs two randomly chosen actions,
 * checks for a face on live frames, and then either hands the clip to the sign-up flow or uploads
 * it. Once camera permission is held, creating the preview surface opens the camera. Its onOpened
 * callback starts a Camera2 session that feeds three surfaces at once: the on-screen preview, a
 * MediaRecorder from SimpleVideoRecorder, and an ImageReader whose frames go to face detection. A
 * 10 second circular timer drives each take, switches the requested action after 5 seconds and
 * shows confirm and redo buttons when done. If no face is seen for over 3 seconds, the take stops
 * and a retry dialog appears; the two chosen action indices go out 1-based alongside the video
 * file.
 */
package com.dradefen.cougard.presentation.fragment;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.RegData;
import com.dradefen.cougard.event.ProfileChangedEvent;
import com.dradefen.cougard.media.SimpleVideoRecorder;
import com.dradefen.cougard.media.VideoParams;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.activity.SignUpActivity;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.view.CircleSurfaceView;
import com.dradefen.cougard.presentation.view.CircularProgressTimerView;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;
import com.dradefen.cougard.presentation.view.dialog.plus.DialogPlus;
import com.dradefen.cougard.tool.BitmapUtil;
import com.dradefen.cougard.tool.CommonUtil;
import com.google.mlkit.vision.common.InputImage;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class VideoVerifyFragment extends Fragment {
    private static final String TAG = "VideoVerifyFragment";
    /**
     * Five action prompts. An index into this array is what getRandomAction returns and what
     * selectedAnimIndex stores, and that index plus one is the action code reported, so reordering
     * the array changes the codes sent.
     */
    private static final int[] verifyAnimTips = new int[]{R.string.sign_yeah,
            R.string.shake_head_up_and_down, R.string.please_blink,
            R.string.open_mouth, R.string.shake_head_side_by_side};

    /**
     * Name of the multipart part that carries the video; submitVerifyVideo also sends it as the
     * value of the "file" parameter, so the request names its own file field.
     */
    private static final String VIDEO_FILE = "vf_video_file";
    @BindView(R.id.video_rec)
    CircleSurfaceView surfaceView;

    @BindView(R.id.verify_tip)
    TextView tipView;

    @BindView(R.id.verify_title)
    TextView actionTitleView;

    @BindView(R.id.rec_pg)
    CircularProgressTimerView recTimerView;

    @BindView(R.id.verify_progress)
    ProgressBar topProgressBar;

    @BindView(R.id.verify_confirm)
    View confirmButton;

    @BindView(R.id.verify_redo)
    View redoButton;

    private Unbinder unbinder;

    private String mCameraID;
    private CameraManager mCameraManager;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mCameraCaptureSession;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Last orientation snapped to 0, 90, 180 or 270 by the orientation listener;
     * getOrientationHint reads it only when a recording starts.
     */
    private int mScreenOrientation;
    /**
     * First MediaRecorder output size of the front camera that is under 1000 wide and at most 540
     * high. If none qualifies it stays null, and the recorder and ImageReader use their own
     * defaults.
     */
    private Size mSupportedVideoSize;
    /**
     * First 4:3 JPEG output size with height at most 1440; used only to fix the preview surface's
     * buffer size.
     */
    private Size mPreviewSize;
    private CaptureRequest.Builder mPreviewRequestBuilder;
    /**
     * Handler on the "Camera2" HandlerThread. Capture sessions, repeating requests and ImageReader
     * frames run here, and it is replaced each time initCamera runs.
     */
    private Handler childHandler;
    /**
     * Main-thread handler passed to openCamera, so CameraDevice state callbacks can touch views
     * directly.
     */
    private Handler mainHandler;
    private ImageReader mVideoImageReader;
    /**
     * True from the moment the capture session is configured and the recorder started until
     * stopRecord. Face detection results that arrive while it is false are ignored.
     */
    private boolean isRecording = false;

    /**
     * Set while the latest detection found no face; renderVerifyAction then shows the no-face
     * title instead of the action.
     */
    private boolean noFace = false;
    /**
     * Time of the first no-face result in the current run of failures, or 0 when there is none.
     * Later failures are measured against it to enforce the 3 second limit.
     */
    private long lastFaceDetectFailTime;
    /**
     * Slot 0 holds the first action of the take and slot 1 the action switched to after 5 seconds;
     * both are reported once the take is confirmed.
     */
    private int[] selectedAnimIndex = new int[2];

    private DialogPlus mFailDialog;

    private OrientationEventListener orientationEventListener;

    /**
     * Volatile because it is set on the camera handler thread and cleared in the detection
     * callback. While true, new frames are dropped, so only one detection runs at a time.
     */
    private volatile boolean faceDetecting = false;

    /**
     * Index of the action currently prompted; renderVerifyAction redraws it after each detection
     * result.
     */
    private int curActionIndex = 0;

    /**
     * Posted 5 seconds into a take to switch to a second action; getRandomAction(1) guarantees it
     * differs from the first.
     */
    private final Runnable changeActionRunnable = () -> {
        curActionIndex = getRandomAction(1);
        selectedAnimIndex[1] = curActionIndex;
        renderVerifyAction(curActionIndex);
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_verify, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The orientation listener starts before the camera, so mScreenOrientation is already
        // tracked when recording begins. checkPermission then either sets up the surface or asks
        // for or explains the permission.
        initOrientationEventListener();
        checkPermission();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the sensor listener and the camera thread's looper; quitSafely lets camera work
        // that is already queued finish first.
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
        if (childHandler != null) {
            childHandler.getLooper().quitSafely();
        }

        // Unbinding nulls the bound views, which is why later callbacks check views such as
        // recTimerView for null.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Leaving the screen mid-take cancels the take: the timer and progress are reset and the
        // recorder is stopped, so a returning user must record again.
        if (isRecording) {
            recTimerView.stopRecordTimer();
            recTimerView.setProgress(0);
            stopRecord();
        }

        // Dismissing here keeps the failure dialog from outliving the visible fragment.
        if (mFailDialog != null && mFailDialog.isShowing()) {
            mFailDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions routes the result and invokes the @AfterPermissionGranted(9001) method
        // once camera access is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @OnClick(R.id.verify_close)
    void onClose() {
        // Inside SignUpActivity, a back press leaves this step. Any other host is finished and
        // given transition 10, which requires that host to be a BaseActivity.
        if (getActivity() instanceof SignUpActivity) {
            getActivity().onBackPressed();
        } else {
            getActivity().finish();
            ((BaseActivity) getActivity()).setNextActivityTransition(10);
        }
    }

    @OnClick(R.id.verify_confirm)
    void onConfirm() {
        // In sign-up the take is stored for later steps; any other host uploads it right away.
        if (getActivity() instanceof SignUpActivity) {
            returnData();
        } else {
            submitVerifyVideo();
        }
    }

    @OnClick(R.id.verify_redo)
    void onRetake() {
        // Redo starts a fresh take that replaces both actions, and hides confirm and redo again.
        startRecord();
        renderButtons(true);
    }

    /**
     * Closing the device also ends its capture session. Nulling the field makes
     * startRecordVerificationVideo return early until onOpened sets it again.
     */
    private void releaseCameraDevice() {
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
    }

    /**
     * hidden true is the recording state: confirm and redo are gone and the tip is shown. false is
     * the review state after a finished take. The null check guards calls that arrive after the
     * views were unbound.
     */
    private void renderButtons(boolean hidden) {
        if (confirmButton == null || redoButton == null) {
            return;
        }
        confirmButton.setVisibility(hidden ? View.GONE : View.VISIBLE);
        redoButton.setVisibility(hidden ? View.GONE : View.VISIBLE);
        tipView.setVisibility(hidden ? View.VISIBLE : View.GONE);
    }

    private void checkPermission() {
        // With permission already held, only the surface callback is registered here; the camera
        // opens when the surface is created.
        if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CAMERA)) {
            initSurfaceView();
            return;
        }
        // After an earlier denial, the user is offered the app's system settings page, and cancel
        // closes the screen; no new request is made on this path.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
            DialogFactory.showCustomAlertDialog(getActivity(), "", getString(R.string.video_verify_no_perm_tip),
                    false, R.string.settings, (dialog, which) -> {
                        CommonUtil.goSystemSetting(getActivity(), Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    }, R.string.cancel, (dialog, which) -> {
                        onClose();
                    });
            return;
        }
        // Request code 9001 must match the @AfterPermissionGranted value below, or the grant would
        // not reach that method.
        EasyPermissions.requestPermissions(this, getString(R.string.video_verify_no_perm_tip),
                9001, Manifest.permission.CAMERA);
    }

    @AfterPermissionGranted(9001)
    private void initSurfaceAfterPermissionGranted() {
        // When permission arrives after the surface already exists, the newly added callback never
        // receives surfaceCreated, so the camera is opened here directly. If the surface is not
        // valid yet, the callback opens the camera later.
        initSurfaceView();
        if (mSurfaceHolder.getSurface() == null || !mSurfaceHolder.getSurface().isValid()) {
            return;
        }

        initCamera();
        if (mPreviewSize != null) {
            mSurfaceHolder.setFixedSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
        }
    }

    private void initSurfaceView() {
        // Keeps the display from sleeping during the 10 second take.
        mSurfaceHolder = surfaceView.getHolder();
        mSurfaceHolder.setKeepScreenOn(true);
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {
                // Every surface creation, including a return to the screen, rebuilds the camera
                // thread and reopens the camera.
                initCamera();
            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format,
                                       int width, int height) {
                // Fixing the buffer to the chosen 4:3 preview size keeps it independent of the
                // view's own dimensions; skipped when no size qualified.
                if (mPreviewSize != null) {
                    holder.setFixedSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
                }
            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
                // Losing the surface removes the preview target, so the camera is closed with it.
                releaseCameraDevice();
            }
        });
    }

    private void initCamera() {
        // Quitting the previous camera thread first leaves only one camera HandlerThread running
        // across repeated surface creations.
        if (childHandler != null) {
            childHandler.getLooper().quitSafely();
        }
        HandlerThread handlerThread = new HandlerThread("Camera2");
        handlerThread.start();
        childHandler = new Handler(handlerThread.getLooper());
        mainHandler = new Handler(getActivity().getMainLooper());

        initCameraManager();
        // The order matters: the manager must exist before characteristics are read, and mCameraID
        // must be chosen before openCamera uses it.
        configureCameraParameters();
        openCamera();
    }

    private void initCameraManager() {
        mCameraManager = (CameraManager) (getContext().getSystemService(Context.CAMERA_SERVICE));
    }

    private void initOrientationEventListener() {
        orientationEventListener = new OrientationEventListener(getActivity(),
                SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // -1 is OrientationEventListener's unknown value, for example when the device lies
                // flat; the last snapped value is kept.
                if (orientation == -1) {
                    return;
                }
                // Readings snap to a quarter turn only within 10 degrees of it, and anything in
                // between keeps the previous value: 85 gives 90, while 60 leaves it unchanged.
                if (orientation > 350 || orientation < 10) {
                    mScreenOrientation = 0;
                } else if (orientation > 80 && orientation < 100) {
                    mScreenOrientation = 90;
                } else if (orientation > 170 && orientation < 190) {
                    mScreenOrientation = 180;
                } else if (orientation > 260 && orientation < 280) {
                    mScreenOrientation = 270;
                }
            }
        };
        // Without an orientation sensor, mScreenOrientation stays 0, which getOrientationHint maps
        // to 270.
        if (orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable();
        } else {
            orientationEventListener.disable();
        }
    }

    private void openCamera() {
        try {
            // The outcome arrives in stateCallback on the main thread; an access exception is only
            // logged and leaves the screen without a camera.
            mCameraManager.openCamera(mCameraID, stateCallback, mainHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "Open camera error", e);
        }
    }

    private CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            mCameraDevice = camera;
            // Recording starts automatically only while confirm is hidden. After a finished take
            // is shown for review, a reopened camera waits for redo.
            if (confirmButton != null && confirmButton.getVisibility() == View.GONE) {
                startRecord();
            }
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            releaseCameraDevice();
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            // Any device error shows a message mapped from its code, and the dialog's only button
            // closes the screen.
            DialogFactory.showCustomAlertDialog(getActivity(), "", getCameraErrorByCode(error),
                    false, R.string.close, (dialog, which) -> {
                        onClose();
                    }, 0, null);
        }
    };

    /**
     * Takes the first front-facing camera in list order, reads its sizes and stops searching. If
     * no front camera is found, the id falls back to "0" with no sizes chosen.
     */
    private void configureCameraParameters() {
        try {
            String[] cameraIDList = mCameraManager.getCameraIdList();
            for (String id : cameraIDList) {
                CameraCharacteristics cameraCharacteristics = mCameraManager.getCameraCharacteristics(id);
                Integer facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing == null || facing != CameraCharacteristics.LENS_FACING_FRONT) {
                    continue;
                }
                mCameraID = id;
                StreamConfigurationMap streamConfigurationMap = cameraCharacteristics
                        .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

                // Get supported record video size.
                Size[] supportedSizes = streamConfigurationMap.getOutputSizes(MediaRecorder.class);
                // Takes the first size in the map's order with width below 1000 and height at most
                // 540: 960x540 passes, while 1280x720 and 1000x540 do not.
                for (Size size : supportedSizes) {
                    if (size.getWidth() < 1000 && size.getHeight() <= 540) {
                        mSupportedVideoSize = size;
                        Log.i(TAG, "Set record video size: " + size);
                        break;
                    }
                }

                // Get supported preview size.
                supportedSizes = streamConfigurationMap.getOutputSizes(ImageFormat.JPEG);
                for (Size size : supportedSizes) {
                    Log.i(TAG, "Presize, w:" + size.getWidth() + " h:" + size.getHeight());
                    // Only exact 4:3 ratios pass, compared as floats: 1440/1080 rounds to the same
                    // float as 4f/3, while 1920x1080 is skipped.
                    if (size.getWidth() * 1.0f / size.getHeight() != 4f / 3) {
                        continue;
                    }
                    // The height limit of 1440 lets 1920x1440 through but passes over 4032x3024.
                    if (size.getHeight() <= 1440) {
                        mPreviewSize = size;
                        Log.i(TAG, "Selected presize, w:" + mPreviewSize.getWidth() + " h:"
                                + mPreviewSize.getHeight());
                        break;
                    }
                }
                // Stops after the first front camera even when no size matched, so later front
                // cameras are never considered.
                break;
            }
        } catch (CameraAccessException e) {
            Log.e(TAG, "Get camera id error", e);
        }

        // Reached when no front camera exists or the id list could not be read.
        if (CommonUtil.empty(mCameraID)) {
            mCameraID = Integer.valueOf(0).toString();
        }
    }

    /**
     * Maps the device orientation at record start to the recorder's rotation hint: 0 gives 270, 90
     * gives 180, and 180 or 270 give 0.
     */
    private int getOrientationHint() {
        int hint = 0;
        if (mScreenOrientation == 0) {
            hint = 270;
        } else if (mScreenOrientation == 90) {
            hint = 180;
        }
        return hint;
    }

    private void updatePreview() {
        try {
            // Continuous-picture autofocus is set on the record template before the repeating
            // request is built; every frame goes to all three targets added in
            // startRecordVerificationVideo.
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            CaptureRequest captureRequest = mPreviewRequestBuilder.build();
            // No capture listener is given, so per-frame results are not delivered.
            mCameraCaptureSession.setRepeatingRequest(captureRequest, null, childHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "Set preview error", e);
        }
    }

    private void startRecordVerificationVideo() {
        // Without an open device nothing happens; onOpened calls startRecord again once the device
        // is available.
        if (mCameraDevice == null) {
            return;
        }
        // Any previous session is closed first, because its outputs include the previous recorder
        // and reader.
        stopCameraSession();

        VideoParams videoParams = new VideoParams();
        if (mSupportedVideoSize != null) {
            videoParams.setSize(mSupportedVideoSize.getWidth(), mSupportedVideoSize.getHeight());
        }
        // The rotation is fixed when recording starts; turning the phone during the take does not
        // change it.
        videoParams.setOrientation(getOrientationHint());
        MediaRecorder mediaRecorder = SimpleVideoRecorder.getInstance().prepareRecord(videoParams);
        // If SimpleVideoRecorder cannot prepare a recorder, no session is created, though
        // startRecord still starts the timer afterwards.
        if (mediaRecorder == null) {
            return;
        }

        // The reader is recreated for each take so that it matches the current video size.
        initVideoImageReader();

        try {
            // A single record request targets the preview, the recorder and the reader. Each
            // surface is also listed in the session outputs below, which Camera2 requires for any
            // request target.
            mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            mPreviewRequestBuilder.addTarget(mSurfaceHolder.getSurface());
            mPreviewRequestBuilder.addTarget(mediaRecorder.getSurface());
            mPreviewRequestBuilder.addTarget(mVideoImageReader.getSurface());
            mCameraDevice.createCaptureSession(Arrays.asList(
                    mSurfaceHolder.getSurface(),
                    mediaRecorder.getSurface(),
                    mVideoImageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession session) {
                            // The repeating request and the recorder start only once the session
                            // is configured, so isRecording turns true after frames can flow; this
                            // runs on the camera thread.
                            mCameraCaptureSession = session;
                            updatePreview();
                            mediaRecorder.start();
                            isRecording = true;
                        }

                        @Override
                        public void onConfigureFailed(@NonNull CameraCaptureSession session) {

                        }
                    }, childHandler);
        } catch (CameraAccessException e) {
            Log.i(TAG, "Record video failed", e);
        }
    }

    private void initVideoImageReader() {
        // Closing the old reader releases its buffers before the replacement is created.
        if (mVideoImageReader != null) {
            mVideoImageReader.close();
        }
        // Falls back to 540x960 when no video size was found. At most 5 images may be held at
        // once, so every acquired image must be closed.
        mVideoImageReader = ImageReader.newInstance(
                mSupportedVideoSize != null ? mSupportedVideoSize.getWidth() : 540,
                mSupportedVideoSize != null ? mSupportedVideoSize.getHeight() : 960,

                ImageFormat.YUV_420_888, 5);
        mVideoImageReader.setOnImageAvailableListener(reader -> {
            Image image = reader.acquireNextImage();
            // While a detection is in flight, the new frame is closed at once and skipped, which
            // limits work to one frame at a time.
            if (faceDetecting) {
                image.close();
                return;
            }
            faceDetecting = true;
            // Rotation 0 is passed, so frames are analysed in sensor orientation. The image is
            // closed only in the result callback, which keeps it valid while detection reads it.
            BitmapUtil.faceDetect(InputImage.fromMediaImage(image, 0), detectResult -> {
                image.close();
                faceDetecting = false;
                // Results that arrive after the views are unbound or after the take ended are
                // dropped.
                if (recTimerView == null || !isRecording) {
                    return;
                }
                int faceCount = detectResult.optInt("faces", 0);
                // A no-face result turns the tip and ring red and shows the no-face title;
                // repeated failures are timed from the first one.
                if (faceCount == 0) {
                    noFace = true;
                    tipView.setTextColor(Color.RED);
                    recTimerView.setBorderColor(Color.RED);
                    renderVerifyAction(curActionIndex);

                    long curTime = System.currentTimeMillis();
                    // Example: a first failure at 1000 ms is stored; a failure at 3500 ms keeps
                    // waiting; one at 4200 ms exceeds 3000 and ends the take. Any detected face
                    // resets the clock to 0.
                    if (lastFaceDetectFailTime == 0) {
                        lastFaceDetectFailTime = curTime;
                        Log.i(TAG, "first fail: " + lastFaceDetectFailTime);
                    } else if (curTime - lastFaceDetectFailTime > 3000) {
                        Log.i(TAG, "fail time: " + lastFaceDetectFailTime + " ct: " + curTime);
                        lastFaceDetectFailTime = 0;
                        recTimerView.stopRecordTimer();
                        recTimerView.setProgress(0);
                        stopRecord();
                        // Retry in this dialog starts a whole new take with newly chosen actions.
                        mFailDialog = DialogFactory.showCenterDialog(getActivity(),
                                R.layout.dialog_verify_fail, 28, (dialog, view) -> {
                            if (view.getId() == R.id.retry_button) {
                                dialog.dismiss();
                                startRecord();
                                renderButtons(true);
                            }
                        });
                    }
                } else if (faceCount > 0) {
                    // A found face clears the red state and the failure clock and restores the
                    // action title.
                    noFace = false;
                    tipView.setTextColor(Color.parseColor("#666666"));
                    lastFaceDetectFailTime = 0;
                    recTimerView.setBorderColor(getContext().getColor(R.color.blue_border));
                    renderVerifyAction(curActionIndex);
                }
            });
        }, childHandler);
    }

    /**
     * The camera session and the timer start together; the actions are chosen in
     * startReorderTimer, not in the session callback.
     */
    private void startRecord() {
        startRecordVerificationVideo();
        startReorderTimer();
    }

    private void startReorderTimer() {
        if (recTimerView == null) {
            return;
        }
        // Init verify action.
        curActionIndex = getRandomAction(0);
        // Only slot 0 is set now; slot 1 is filled when changeActionRunnable fires at 5 seconds.
        selectedAnimIndex[0] = curActionIndex;
        renderVerifyAction(curActionIndex);
        recTimerView.setBorderColor(getContext().getColor(R.color.blue_border));

        // Runs the take for 10000 ms. onDone stops the recorder and shows confirm and redo, and
        // each progress value is copied to the top bar as an int.
        recTimerView.startRecordTimer(10000, 25,
                new CircularProgressTimerView.TimerListener() {
            @Override
            public void onDone() {
                stopRecord();
                renderButtons(false);
            }

            @Override
            public void onProgress(float progress) {
                if (topProgressBar != null) {
                    topProgressBar.setProgress((int) progress);
                }
            }
        });

        // Change verify action.
        recTimerView.removeCallbacks(changeActionRunnable);
        // Removing the pending switch first keeps a retake from leaving two switches queued; the
        // switch lands halfway through the 10 second timer.
        recTimerView.postDelayed(changeActionRunnable, 5000);
    }

    private void stopRecord() {
        // isRecording is cleared first so that detection results still in flight are ignored, and
        // the failure clock is reset for the next take.
        isRecording = false;
        lastFaceDetectFailTime = 0;
        SimpleVideoRecorder.getInstance().stopRecord();
    }

    private void stopCameraSession() {
        if (mCameraCaptureSession != null) {
            mCameraCaptureSession.close();
            mCameraCaptureSession = null;
        }
    }

    private int getRandomAction(int actionIndex) {
        // The random value is reduced modulo 5 to index the five tips.
        int randomIndex = CommonUtil.randomInt(10000) % 5;
        // For the second action, a repeat of the first is moved to a neighbour: 4 becomes 3, 0
        // becomes 1 and 2 becomes 3, so the two actions always differ.
        if (actionIndex > 0 && randomIndex == selectedAnimIndex[0]) {
            if (randomIndex == 4) {
                randomIndex = 3;
            } else if (randomIndex == 0) {
                randomIndex = 1;
            } else {
                randomIndex++;
            }
        }
        return randomIndex;
    }

    private void renderVerifyAction(int actionIndex) {
        if (actionTitleView == null) {
            return;
        }
        // The no-face state takes precedence over the action, and an index outside 0 to 4 leaves
        // the title unchanged.
        if (noFace) {
            actionTitleView.setText(R.string.no_face_detect);
            actionTitleView.setTextColor(getContext().getColor(R.color.reply));
        } else if (actionIndex < 0 || actionIndex >= verifyAnimTips.length) {
            return;
        } else {
            actionTitleView.setText(verifyAnimTips[actionIndex]);
            actionTitleView.setTextColor(getContext().getColor(R.color.black_333333));
        }
    }

    private void returnData() {
        List<String> actionList = new ArrayList<>();
        // Indices are reported 1-based, so actions 2 then 3 become "3,4".
        for (int action : selectedAnimIndex) {
            actionList.add(Integer.valueOf(action + 1).toString());
        }
        RegData regData = UserInfoHolder.getInstance().getRegData();
        // regData carries the actions and a reference to the video file to the later sign-up
        // steps; nothing is uploaded here.
        regData.verifyAction = StringUtils.toStringBuilder(actionList, ",").toString();
        regData.verifyFile = SimpleVideoRecorder.getInstance().getVideoFile();

        // If location permission is already held, the flow skips the location step.
        if (EasyPermissions.hasPermissions(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            Navigation.findNavController(surfaceView).navigate(R.id.action_videoVerify_to_Last);
        } else {
            Navigation.findNavController(surfaceView).navigate(R.id.action_videoVerify_to_Loc);
        }
    }

    private void submitVerifyVideo() {
        RequestParams params = new RequestParams();
        // Type 8 and the session token accompany the same comma-separated action codes that
        // returnData builds.
        params.put("type", 8);
        params.put("token", SessionManager.getSessionId());
        List<String> actionList = new ArrayList<>();
        for (int action : selectedAnimIndex) {
            actionList.add(Integer.valueOf(action + 1).toString());
        }
        params.put("verify_action", StringUtils.toStringBuilder(actionList, ",").toString());

        File videoFile = SimpleVideoRecorder.getInstance().getVideoFile();
        // When the recorder has no file, or the file is not on disk, an error dialog is shown and
        // nothing is sent.
        if (videoFile != null && videoFile.exists()) {
            try {
                // The "file" value names the multipart field that holds the video.
                params.put("file", VIDEO_FILE);
                params.put(VIDEO_FILE, videoFile);

            } catch (IOException e) {
                Log.e(TAG, "Load video file failed.", e);
            }
        } else {
            DialogFactory.showErrorDialog(getActivity(), "Load video file failed.");
            return;
        }

        NetworkService.getInstance().submitRequest(getActivity(),
                "me/upload_video", params, new NetworkService.OnJsonHttpResponseCallBack() {
                    @Override
                    public void onFail(JSONObject response) {
                        // On failure, the dialog offers only a close button, which ends the
                        // screen.
                        mFailDialog = DialogFactory.showCenterDialog(getActivity(),
                                R.layout.dialog_verify_fail_close, 28, (dialog, view) -> {
                                    if (view.getId() == R.id.close_button) {
                                        dialog.dismiss();
                                        onClose();
                                    }
                                });
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        // On success, the cached profile gets verify status 2 and
                        // ProfileChangedEvent is posted so that listeners refresh; then the screen
                        // closes.
                        DialogFactory.showCenterDialog(getActivity(),
                                R.layout.dialog_verify_success, 28, (dialog, view) -> {
                                    if (view.getId() == R.id.ok_button) {
                                        dialog.dismiss();
                                        UserInfoHolder.getInstance().getProfile().setVerifyStatus(2);
                                        EventBus.getDefault().post(new ProfileChangedEvent());
                                        onClose();
                                    }
                                });
                    }
                });
    }

    private String getCameraErrorByCode(int error) {
        String errorTip = getString(R.string.open_camera_error);
        // Any code not listed keeps the generic open-camera message.
        switch (error) {
            case CameraDevice.StateCallback.ERROR_CAMERA_IN_USE:
                errorTip = getString(R.string.error_camera_in_use);
                break;
            case CameraDevice.StateCallback.ERROR_CAMERA_SERVICE:
                errorTip = getString(R.string.error_camera_service);
                break;
            case CameraDevice.StateCallback.ERROR_CAMERA_DEVICE:
                errorTip = getString(R.string.error_camera_device);
                break;
            case CameraDevice.StateCallback.ERROR_CAMERA_DISABLED:
                errorTip = getString(R.string.error_camera_disable);
                break;
            case CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE:
                errorTip = getString(R.string.error_max_cameras_in_use);
                break;
        }
        return errorTip;
    }
}
