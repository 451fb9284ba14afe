package com.dradefen.cougard.presentation.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.media.SimpleVideoRecorder;
import com.dradefen.cougard.media.VideoParams;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.photo.ConfigPickCallback;
import com.dradefen.cougard.presentation.photo.ImagePickerEx;
import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.dradefen.cougard.presentation.view.FontTextView;
import com.dradefen.cougard.presentation.view.LineTimerProgressBar;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;
import com.dradefen.cougard.presentation.view.listener.EndAnimatorListener;
import com.dradefen.cougard.tool.BitmapUtil;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.FileUtils;
import com.dradefen.cougard.tool.FlurryEvents;
import com.dradefen.cougard.tool.GalleryUtil;
import com.dradefen.cougard.tool.UiViewHelper;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Objects;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class CameraCaptureActivity extends BaseActivity {
    private static final String TAG = "CameraActivity";

    /**
     * Values stored in capMode and in each tab's tag; the non-zero values of the "mode" intent
     * extra also select which tab starts selected.
     */
    public static final int MODE_PHOTO = 1;
    public static final int MODE_VIDEO = 2;

    /**
     * Map a snapped device orientation (0, 90, 180 or 270) to the degrees passed to
     * BitmapUtil.rotateBitmap for a decoded JPEG; the back-camera table is used when cameraFacing
     * is 1 and the front table otherwise. Example: device at 90 gives 180 for the back camera and
     * 0 for the front one.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    private static final SparseIntArray ORIENTATIONS_FRONT = new SparseIntArray();
    static {
        ORIENTATIONS.append(0, 90);
        ORIENTATIONS.append(90, 180);
        ORIENTATIONS.append(180, 270);
        ORIENTATIONS.append(270, 0);
        ORIENTATIONS_FRONT.append(0, 270);
        ORIENTATIONS_FRONT.append(90, 0);
        ORIENTATIONS_FRONT.append(180, 90);
        ORIENTATIONS_FRONT.append(270, 180);
    }
    /**
     * READY means no recorder is in use, RECORDING means MediaRecorder is running, and PAUSE means
     * a recording is held open and may still be resumed, cancelled or confirmed.
     */
    private enum RecordStatus {
        READY, RECORDING, PAUSE
    }


    @BindView(R.id.photo_confirm) View photoConfirmView;
    @BindView(R.id.photo_preview) ImageView photoPreviewView;
    @BindView(R.id.camera_surface) SurfaceView cameraView;
    @BindView(R.id.btn_capture) ImageView captureButton;
    @BindView(R.id.btn_pause) View pauseButton;
    @BindView(R.id.camera_switch) View cameraSwitchButton;
    @BindView(R.id.record_progress) LineTimerProgressBar recordProgressBar;
    @BindView(R.id.cancel_btn) ImageView cancelButton;
    @BindView(R.id.confirm_btn) ImageView confirmButton;
    @BindView(R.id.bottom_tabs) TabLayout bottomTabs;
    @BindView(R.id.album_btn) View albumButton;

    @BindView(R.id.main_tip) View mainTipView;
    @BindView(R.id.record_tip) View videoRecordTipView;

    private int singleMode = 0;// non-zero hides the mode tabs
    private RecordStatus recordStatus = RecordStatus.READY;
    /**
     * Set from the selected tab's tag; it decides what the capture button does and which size
     * setPreviewSize applies.
     */
    private int capMode = MODE_PHOTO;
    /**
     * Compared against each camera's LENS_FACING in configureCameraParameters; onCameraSwitch
     * flips it before reopening the device.
     */
    private int cameraFacing = CameraCharacteristics.LENS_FACING_BACK;
    private Unbinder unbinder;

    /**
     * captureFileName comes from the "file" extra and names the photo file; mediaPath holds the
     * path actually written so onNext can return it.
     */
    private String captureFileName, mediaPath;
    private SurfaceHolder mSurfaceHolder;
    private String mCameraID;
    /**
     * mSupportedVideoSize is the recording size and mPreviewSize the 16:9 JPEG size; both are
     * filled by configureCameraParameters and used as fixed surface sizes per mode.
     */
    private Size mSupportedVideoSize, mPreviewSize;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mCameraCaptureSession;
    private CaptureRequest.Builder mPreviewRequestBuilder;
    private ImageReader mImageReader;
    private OrientationEventListener mOrientationEventListener;
    private CameraManager mCameraManager;
    /**
     * mainHandler receives CameraDevice state callbacks; childHandler runs on the "Camera2"
     * HandlerThread and receives session and capture callbacks.
     */
    private Handler mainHandler, childHandler;
    private ImagePickerEx imagePicker = new ImagePickerEx();
    private PickerCallback pickerCallback = new PickerCallback();
    /**
     * Time of the last accepted album click, used for a 2-second guard against repeated taps.
     */
    private long albumClickTime;

    /**
     * mScreenOrientation is the latest snapped sensor angle; mVideoOrientation is a copy taken
     * when recording starts, so later turns of the device do not change the dimensions reported
     * for that video.
     */
    private int mScreenOrientation, mVideoOrientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_capture);
        UiViewHelper.setFullTransparentStatusBar(this);
        UiViewHelper.setStatusBarTextColor(this, true);
        unbinder = ButterKnife.bind(this);
        // Zero leaves both tabs usable; MODE_PHOTO or MODE_VIDEO pick the starting tab and hide
        // the tab bar.
        singleMode = getIntent().getIntExtra("mode", 0);
        captureFileName = getIntent().getStringExtra("file");
        imagePicker.setCropImage(false);
        initTabs();
        // The reader is created before any camera session so its surface can be included when
        // startPreview builds the first session.
        initImageReader();
        setSurfaceViewSize();
        initOrientationEventListener();
        // Camera setup only starts from here, through the SurfaceView callback or the
        // permission-granted path.
        checkCameraPermission();

        showTipAtFirstTime(mainTipView, "show_camera_tip");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recording that is still running or paused is stopped so the recorder is not left
        // holding its file.
        if(recordStatus != RecordStatus.READY) {
            stopRecordVideo();
        }
        mOrientationEventListener.disable();
        if(childHandler != null) {
            // Ends the background looper after already queued messages are handled; the handler is
            // only created once the camera was initialised, hence the null check.
            childHandler.getLooper().quitSafely();
        }
        mImageReader.close();
        if(unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen pauses an active recording and shows cancel and confirm, so the user
        // can resume or finish it on return.
        if(recordStatus == RecordStatus.RECORDING) {
            pauseRecording();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions calls the method tagged with @AfterPermissionGranted for the matching
        // request code (9001 or 9002) once all its permissions are granted.
        EasyPermissions.onRequestPermissionsResult(
                requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The image picker sees every result first, including cancelled ones, because it handles
        // the gallery pick started for photos.
        imagePicker.onActivityResult(this, requestCode, resultCode, data);

        if(resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1004:
                // 1004 is a video chosen from the gallery; the trim screen is started 100 ms later
                // through a new Handler on the main looper instead of directly inside this
                // callback.
                new Handler().postDelayed(()->{
                    trimVideo(data.getData());
                }, 100);
                break;
            case 1005:
                // 1005 is the trimmed video; its size and length are read from the file's
                // metadata, and any IOException leaves the zero defaults in place.
                String videoPath = data.getStringExtra("file");
                int videoWidth = 0, videoHeight = 0;
                long duration = 0;
                try {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(videoPath);
                    videoWidth = Integer.parseInt(Objects.requireNonNull(retriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
                    videoHeight = Integer.parseInt(Objects.requireNonNull(retriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
                    String dur = Objects.requireNonNull(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    // The duration metadata is in milliseconds, so dividing by 1000 gives whole
                    // seconds: 9500 becomes 9.
                    duration = Long.parseLong(dur) / 1000;
                    retriever.release();
                } catch (IOException e) {
                    Log.e(TAG, "Get video width/height error", e);
                }
                backWithMedia(videoPath, 2, videoWidth, videoHeight, duration);
                break;
            case 1007:
                // 1007 is the result of the recorded-video preview; an empty path returns nothing,
                // and a missing "length" extra falls back to 10.
                String path = data.getStringExtra("file");
                if(!CommonUtil.empty(path)) {
                    int vWidth = data.getIntExtra("width", 0);
                    int vHeight = data.getIntExtra("height", 0);
                    long dur = data.getIntExtra("length", 10);
                    backWithMedia(path, 2, vWidth, vHeight, dur);
                }
                break;
        }
    }

    @OnClick(R.id.close_btn)
    void onClose() {
        onBackPressed();
    }

    @OnClick(R.id.camera_switch)
    void onCameraSwitch() {
        // Order matters: the new facing must be set before configureCameraParameters picks the
        // camera id, and the old session and device are closed before openCamera, whose onOpened
        // callback starts the new preview.
        cameraFacing = cameraFacing == CameraMetadata.LENS_FACING_BACK ? CameraMetadata.LENS_FACING_FRONT : CameraMetadata.LENS_FACING_BACK;
        configureCameraParameters();
        stopCameraSession();
        releaseCameraDevice();
        openCamera();
    }

    @OnClick(R.id.btn_capture)
    void onCaptureAction() {
        if(capMode == MODE_PHOTO) {
            takePhoto();
        } else {
            // Once the record button is used in video mode, the album button stays hidden until a
            // recording is cancelled.
            albumButton.setVisibility(View.GONE);
            switch (recordStatus) {
                case READY:
                    // The timer starts before the recorder, whose start waits for its capture
                    // session to be configured.
                    startRecordTimer();
                    startRecordVideo();
                    break;
                case RECORDING:
                    pauseRecording();
                    break;
                case PAUSE:
                    resumeRecording();
            }
        }
    }

    @OnClick(R.id.cancel_btn)
    void onVideoCancel() {
        DialogFactory.showCustomAlertDialog(this, "", getString(R.string.del_last_video),
                false, R.string.confirm, (di, which) -> {
                    // recordStatus is reset before stopRecordVideo and startPreview, so
                    // startPreview builds a plain preview session without the recorder surface.
                    recordStatus = RecordStatus.READY;
                    stopRecordVideo();
                    cancelButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);
                    albumButton.setVisibility(View.VISIBLE);
                    renderRecordButton();
                    startPreview();
                }, R.string.cancel, (di, which) -> {

                });
    }

    @OnClick(R.id.confirm_btn)
    void onVideoConfirm() {
        stopRecordVideo();
        // A video started at 90 or 270 is reported with the size as configured, one started at 0
        // or 180 with width and height swapped. Example with 960x540: started at 0 it returns 540
        // wide and 960 high; started at 90 it returns 960 by 540.
        boolean vertical = mVideoOrientation == 90 || mVideoOrientation == 270;
        backWithMedia(SimpleVideoRecorder.getInstance().getVideoFile().getPath(),
                2,
                vertical ? mSupportedVideoSize.getWidth() : mSupportedVideoSize.getHeight(),
                vertical ? mSupportedVideoSize.getHeight() : mSupportedVideoSize.getWidth(),
                (long) (recordProgressBar.getProgress() * 10));
    }

    @OnClick(R.id.btn_retake)
    void onRetake() {
        photoConfirmView.setVisibility(View.GONE);
        // In photo mode the preview session is still running, so hiding the overlay is enough;
        // video mode needs a fresh preview session.
        if(capMode == MODE_VIDEO) {
            startPreview();
        }
    }

    @OnClick(R.id.btn_next)
    void onNext() {
        if(capMode == MODE_PHOTO) {
            backWithMedia(mediaPath, 1, 0, 0, 0);
        } else {
            onVideoConfirm();
        }
    }

    @OnClick(R.id.album_btn)
    void onAlbumSelect() {
        long now = System.currentTimeMillis();
        // Clicks within 2000 ms of the last accepted one are ignored; a click 1500 ms after an
        // accepted one does nothing and does not move the timestamp.
        if (now - albumClickTime > 2000) {
            albumClickTime = now;
            if(capMode == MODE_PHOTO) {
                imagePicker.startGallery(this, pickerCallback);
            } else {
                checkChooseVideoPermission();
            }
        }
    }

    private void setSurfaceViewSize() {
        int screenWidth = UiViewHelper.getScreenWidth(this);
        // The status bar height is added because the status bar is made transparent and the view
        // extends under it.
        int screenHeight = UiViewHelper.getScreenHeight(this) + UiViewHelper.getStatusBarHeight(this);
        // Stretches the view to 9:16 so it covers the screen, cropping one side. Example
        // 1080x2400: 17280 < 21600, so the width becomes 2400*9/16 = 1350 and the height 2400; for
        // 1080x1800, 17280 > 16200, so the width stays 1080 and the height becomes 1920.
        if(screenWidth * 16 != screenHeight * 9) {
            ViewGroup.LayoutParams layoutParams = cameraView.getLayoutParams();
            if(screenWidth * 16 > screenHeight * 9) {
                layoutParams.width = screenWidth;
                layoutParams.height = screenWidth * 16 / 9;
            } else {
                layoutParams.width = screenHeight * 9 / 16;
                layoutParams.height = screenHeight;
            }
            cameraView.setLayoutParams(layoutParams);
        }
    }

    private void checkCameraPermission() {
        // Both camera and microphone are required because recorded video has audio switched on.
        String[] perms = { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO };
        if (EasyPermissions.hasPermissions(this, perms)) {
            initSurfaceView();
        } else if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            DialogFactory.showCustomAlertDialog(this, "", getString(R.string.camera_no_perm_tip),
                    R.string.settings, (di, which) -> {
                        CommonUtil.goSystemSetting(this, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        cameraView.postDelayed(this::onBackPressed, 500);
                    }, R.string.cancel, (di, which) -> {
                        onBackPressed();
                    });
        } else {
            // The result arrives through onRequestPermissionsResult and, when granted, reaches
            // initSurfaceViewAfterPermissionGranted through request code 9001.
            EasyPermissions.requestPermissions(this, getString(R.string.camera_no_perm_tip),
                    9001, perms);
        }
    }

    private void initTabs() {
        // INVISIBLE rather than GONE, so the tab bar keeps its layout space.
        if(singleMode != 0) {
            bottomTabs.setVisibility(View.INVISIBLE);
        }
        // Without VIP and without a forced mode no listener is attached, so tapping a tab never
        // changes capMode and the screen stays on photo. The listener is added before the tabs, so
        // the initial selection made in addTab also goes through onTabSelected.
        if(UserInfoHolder.getMyProfile().isVip() || singleMode > 0) {
            bottomTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    FontTextView tabLabel = tab.getCustomView().findViewById(R.id.tab_label);
                    tabLabel.setTextColor(Color.WHITE);
                    tabLabel.setCustomFont("cougard_bold");
                    capMode = (int) tab.getTag();
                    renderMode();
                    setPreviewSize();

                    if(capMode == MODE_VIDEO) {
                        showTipAtFirstTime(videoRecordTipView, "show_record_video_tip");
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    FontTextView tabLabel = tab.getCustomView().findViewById(R.id.tab_label);
                    tabLabel.setTextColor(getColor(R.color.popmenu_bg));
                    tabLabel.setCustomFont("cougard_nor");
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }

        addTab(getString(R.string.photo), MODE_PHOTO);
        addTab(getString(R.string.video), MODE_VIDEO);
    }

    private void addTab(String tabName, int mode) {
        TabLayout.Tab tab = bottomTabs.newTab();
        View v = LayoutInflater.from(this).inflate(R.layout.layout_tab_vip_item, null);
        FontTextView tabLabel = v.findViewById(R.id.tab_label);
        tabLabel.setText(tabName);
        // Math.max(singleMode, 1) makes photo the starting tab when singleMode is 0; with
        // singleMode 2 the video tab starts bold and selected.
        if(mode == Math.max(singleMode, 1)) {
            tabLabel.setCustomFont("cougard_bold");
        }
        // Non-VIP users see a badge on the video tab, and tapping that tab's view opens the
        // purchase flow.
        boolean showVip = mode == MODE_VIDEO && !UserInfoHolder.getInstance().getProfile().isVip();
        v.findViewById(R.id.tab_vip).setVisibility(showVip ? View.VISIBLE : View.INVISIBLE);
        tab.setCustomView(v);
        tab.setTag(mode);
        bottomTabs.addTab(tab, mode == Math.max(singleMode, 1));
        if(showVip) {
            v.setOnClickListener(view -> {
                CommonUtil.purchaseVip(this, 0);
            });
        }
    }

    @AfterPermissionGranted(9001)
    private void initSurfaceViewAfterPermissionGranted() {
        initSurfaceView();
        // A surface may already exist by the time permission is granted, and a callback added
        // afterwards gets no surfaceCreated for it, so the camera is opened here when the surface
        // is valid.
        if(mSurfaceHolder.getSurface() != null && mSurfaceHolder.getSurface().isValid()) {
            initCamera();
            setPreviewSize();
        }
    }

    private void initSurfaceView() {
        mSurfaceHolder = cameraView.getHolder();
        // Keeps the display awake while the preview surface is shown.
        mSurfaceHolder.setKeepScreenOn(true);
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The surface callbacks run after the permission check passed: creation opens the
                // camera, size changes reapply the per-mode fixed size, and destruction closes the
                // device.
                initCamera();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                setPreviewSize();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                releaseCameraDevice();
            }
        });
    }

    private void initCamera() {
        // The HandlerThread is started only once and reused when the surface is created again;
        // mainHandler is simply recreated each time.
        if(childHandler == null) {
            HandlerThread handlerThread = new HandlerThread("Camera2");
            handlerThread.start();
            childHandler = new Handler(handlerThread.getLooper());
        }
        mainHandler = new Handler(getMainLooper());
        initCameraManager();
        configureCameraParameters();
        openCamera();
    }

    private void initCameraManager() {
        mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
    }

    private void initOrientationEventListener() {
        mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Only readings within 10 degrees of a right angle change mScreenOrientation; a
                // reading such as 45 keeps the previous value.
                if (orientation==ORIENTATION_UNKNOWN) return;
                if(orientation > 350 || orientation < 10) {
                    mScreenOrientation = 0;
                } else if(orientation > 80 && orientation < 100){
                    mScreenOrientation = 90;
                } else if(orientation > 170 && orientation < 190) {
                    mScreenOrientation = 180;
                } else if(orientation > 260 && orientation < 280) {
                    mScreenOrientation = 270;
                }
            }
        };
        // On devices without a usable orientation sensor mScreenOrientation stays at 0.
        if(mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        } else {
            mOrientationEventListener.disable();
        }
    }

    @SuppressLint("MissingPermission")
    private void openCamera() {
        try {
            if (null == mCameraManager) {
                initCameraManager();
            }
            // mCameraID comes from configureCameraParameters; opening is asynchronous and
            // stateCallback reports the result on the main looper.
            mCameraManager.openCamera(mCameraID, stateCallback, mainHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "Open camera error", e);
        }
    }

    private void setPreviewSize() {
        // Sets the surface buffer to the mode's size; before configureCameraParameters has found
        // sizes, the surface keeps its current size.
        if(capMode == MODE_PHOTO) {
            if(mPreviewSize != null) {
                mSurfaceHolder.setFixedSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            }
        } else {
            if(mSupportedVideoSize != null) {
                mSurfaceHolder.setFixedSize(mSupportedVideoSize.getWidth(), mSupportedVideoSize.getHeight());
            }
        }
    }

    /**
     * onOpened is the only place a preview session is started after opening; a disconnect only
     * closes the device, while an error is logged as an analytics event and shown in a dialog
     * whose button closes the screen.
     */
    private CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            mCameraDevice = camera;
            startPreview();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            releaseCameraDevice();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            FlurryEvents.logEvent(CameraCaptureActivity.this, "Open_Camera_Error", "Code", Integer.toString(error));

            DialogFactory.showCustomAlertDialog(CameraCaptureActivity.this, "",
                    getCameraErrorByCode(error), R.string.close,
                    (di, which) -> {
                        onBackPressed();
                    }, 0, null);
        }
    };

    /**
     * Uses whichever builder startPreview or startRecordVideo stored last, so it must run after
     * the session for that builder is configured; no capture results are listened to.
     */
    private void updatePreview() {
        try{
            // Set control to auto focus
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // Generate new request object according to the control parameters set before.
            CaptureRequest captureRequest = mPreviewRequestBuilder.build();
            // Start the repeating preview request
            mCameraCaptureSession.setRepeatingRequest(captureRequest, null, childHandler);
        }catch (CameraAccessException e){
            Log.e(TAG, "Set preview error", e);
        }
    }

    private void configureCameraParameters() {
        // Returns before initCamera has created the manager; mCameraID and both sizes are then
        // left unchanged.
        if(mCameraManager == null) {
            return;
        }

        try{
            // Loop each available camera devices
            for (String cameraId : mCameraManager.getCameraIdList()) {
                CameraCharacteristics cameraCharacteristics = mCameraManager.getCameraCharacteristics(cameraId);
                Integer facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                // Cameras with unknown facing or the other facing are skipped; the first matching
                // one is used and the loop ends.
                if(facing == null || facing != cameraFacing) {
                    continue;
                }
                mCameraID = cameraId;
                // Get supported image/video size
                StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // Look for a 960x540 recording size, otherwise fall back to 1280x720
                Size[] outputSizes = map.getOutputSizes(MediaRecorder.class);
                for(Size s : outputSizes) {
                    if(s.getWidth() == 960 && s.getHeight() == 540) {
                        mSupportedVideoSize = s;
                        Log.i(TAG, "Set record video size: " + s);
                        break;
                    }
                }
                // 1280x720 is used when the camera lists no 960x540 recorder size and no earlier
                // run set a size.
                if(mSupportedVideoSize == null) {
                    mSupportedVideoSize = new Size(1280, 720);
                }

                // Find the first 16:9 JPEG size no taller than 1080
                outputSizes = map.getOutputSizes(ImageFormat.JPEG);
                for (Size s : outputSizes) {
                    // Accepts a size only when width*9 equals height*16 and the height is at most
                    // 1080, e.g. 1920x1080 (17280 = 17280); 4000x2250 is 16:9 but too tall. The
                    // first accepted size in the list order wins.
                    if(s.getWidth() * 9 == s.getHeight() * 16 && s.getHeight() <= 1080) {
                        mPreviewSize = s;
                        Log.i(TAG, "Selected preview size, w:" + mPreviewSize.getWidth() + " h:" + mPreviewSize.getHeight());
                        break;
                    }
                }
                break;
            }
        }catch (CameraAccessException e){
            Log.e(TAG, "Get camera id error", e);
        }
        // Reached when no lens matched or the query failed. The usual id for the facing is then
        // used: "0" for back, "1" for front.
        if(CommonUtil.empty(mCameraID)) {
            mCameraID = cameraFacing == CameraCharacteristics.LENS_FACING_BACK ? "0" : "1";
        }
    }

    /**
     * Both release helpers null their field, so repeated calls, as from surfaceDestroyed and
     * onCameraSwitch, do nothing further.
     */
    private void releaseCameraDevice() {
        if(mCameraDevice != null){
            mCameraDevice.close();
            mCameraDevice = null;
        }
    }

    private void stopCameraSession() {
        if(mCameraCaptureSession != null){
            mCameraCaptureSession.close();
            mCameraCaptureSession = null;
        }
    }

    private void initImageReader() {
        // Fixed 1280x720 JPEG output with room for one image, which the listener closes after each
        // capture.
        mImageReader = ImageReader.newInstance(1280, 720, ImageFormat.JPEG, 1);
        // childHandler is still null when this runs from onCreate, so the listener is bound to the
        // main thread's looper, which lets it update views in showPhotoConfirm. Decoding, rotation
        // and saving all happen before the image is closed.
        mImageReader.setOnImageAvailableListener(reader -> {
            Image image = reader.acquireLatestImage();
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data, 0, buffer.remaining());
            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);

            // 1 is LENS_FACING_BACK. Example: back camera held at 0 rotates by 90, front camera at
            // 0 by 270, and any result of 0 skips rotation.
            int rotateDegrees = cameraFacing == 1 ? ORIENTATIONS.get(mScreenOrientation) : ORIENTATIONS_FRONT.get(mScreenOrientation);
            if(rotateDegrees != 0) {
                bmp = BitmapUtil.rotateBitmap(bmp, rotateDegrees);
            }
            Log.i(TAG, "output bytes length: " + data.length + " decord bitmap: " + bmp);
            // The rotated bitmap is compressed into the file named by the "file" extra, and its
            // path is kept for onNext.
            File f = FileUtils.getFile(captureFileName, this);
            mediaPath = f.getPath();
            BitmapUtil.compressToFile(bmp, f);
            showPhotoConfirm(bmp);
            image.close();
        }, childHandler);
    }

    private void showPhotoConfirm(Bitmap bmp) {
        photoConfirmView.setVisibility(View.VISIBLE);
        photoPreviewView.setImageBitmap(bmp);
    }

    private void showVideoConfirm() {
        // The recorded file goes to a separate preview screen; its answer comes back as request
        // code 1007 in onActivityResult.
        Intent intent = new Intent(this, CustomVideoPreviewActivity.class);
        intent.putExtra("path", SimpleVideoRecorder.getInstance().getVideoFile().getPath());
        intent.putExtra("confirm", true);
        startNextActivityForResult(intent, 1007, 1);
    }

    private void renderMode() {
        // 1 is MODE_PHOTO: the progress bar is hidden and the capture button shows the photo icon.
        recordProgressBar.setVisibility(capMode == 1 ? View.GONE : View.VISIBLE);
        captureButton.setImageResource(capMode == 1 ? R.drawable.btn_take_photo : R.drawable.btn_rec_video);
    }

    private void startPreview() {
        // Without an open device there is nothing to preview; this happens when called before
        // onOpened or after release.
        if(mCameraDevice == null) {
            return;
        }
        // A device allows one active session, so the previous one is closed before another is
        // created.
        stopCameraSession();
        try{
            if (mSurfaceHolder.getSurface().isValid()) {
                // A recording paused while the camera was closed (the screen stopped) goes on into
                // the same recorder, so the session is rebuilt for its surface as startRecordVideo's.
                Surface recorderSurface = recordStatus == RecordStatus.PAUSE ? SimpleVideoRecorder.getInstance().getSurface() : null;
                mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(recorderSurface != null ? CameraDevice.TEMPLATE_RECORD : CameraDevice.TEMPLATE_PREVIEW);
                mPreviewRequestBuilder.addTarget(mSurfaceHolder.getSurface());
                if(recorderSurface != null) {
                    mPreviewRequestBuilder.addTarget(recorderSurface);
                }
                // Otherwise the session includes the ImageReader surface so that takePhoto can
                // capture from it, while the repeating preview request targets only the display.
                mCameraDevice.createCaptureSession(Arrays.asList(mSurfaceHolder.getSurface(), recorderSurface != null ? recorderSurface : mImageReader.getSurface()),
                        new CameraCaptureSession.StateCallback() {
                            @Override
                            public void onConfigured(CameraCaptureSession session) {
                                // The new session is stored before updatePreview, which needs it
                                // for the repeating request; a configuration failure leaves no
                                // session, so takePhoto then returns early.
                                mCameraCaptureSession = session;
                                updatePreview();
                            }

                            @Override
                            public void onConfigureFailed(CameraCaptureSession session) {
                            }
                        }, childHandler);
            }
        }catch (Exception e) {
            Log.e(TAG, "Start camera preview failed", e);
        }
    }

    private void takePhoto() {
        // A capture needs the preview session from startPreview, since only it contains the
        // ImageReader surface.
        if(mCameraDevice == null || mCameraCaptureSession == null) {
            return;
        }
        try {
            CaptureRequest.Builder captureBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            // Only the reader is targeted, so the still image goes to the ImageReader listener and
            // not to the display.
            captureBuilder.addTarget(mImageReader.getSurface());
            captureBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

            mCameraCaptureSession.capture(captureBuilder.build(), null, childHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "Take picture failed", e);
        }
    }

    /**
     * Rotation hint for the recorder from the snapped device angle: 0 gives 90 for the back camera
     * and 270 for the front, 90 gives 180, and 180 or 270 give 0.
     */
    private int getOrientationHint() {
        int rotation;
        if(mScreenOrientation == 0) {
            rotation = cameraFacing == CameraMetadata.LENS_FACING_BACK ? 90 : 270;
        } else if(mScreenOrientation == 90){
            rotation = 180;
        } else {
            rotation = 0;
        }
        return rotation;
    }

    private void startRecordVideo() {
        if(mCameraDevice == null) {
            return;
        }
        stopCameraSession();
        VideoParams params = new VideoParams();
        // The angle at start is frozen for onVideoConfirm's width and height, while
        // getOrientationHint reads the same value for the recorder.
        mVideoOrientation = mScreenOrientation;
        params.setOrientation(getOrientationHint());
        params.setAudioOn(true);
        if(mSupportedVideoSize != null) {
            params.setSize(mSupportedVideoSize.getWidth(), mSupportedVideoSize.getHeight());
        }

        // The session is replaced by one feeding the recorder surface; the ImageReader surface is
        // not included, so stills cannot be taken while recording.
        MediaRecorder mediaRecorder = SimpleVideoRecorder.getInstance().prepareRecord(params);
        // If the recorder could not be prepared, the progress bar is paused and a plain preview
        // session is rebuilt; recordStatus stays READY.
        if(mediaRecorder == null) {
            recordProgressBar.pause();
            startPreview();
            return;
        }
        try {
            mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            mPreviewRequestBuilder.addTarget(mSurfaceHolder.getSurface());
            mPreviewRequestBuilder.addTarget(mediaRecorder.getSurface());
            mCameraDevice.createCaptureSession(Arrays.asList(mSurfaceHolder.getSurface(), mediaRecorder.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession session) {
                            mCameraCaptureSession = session;
                            updatePreview();

                            // The recorder starts only after the session delivering its frames is
                            // configured and repeating.
                            mediaRecorder.start();
                            recordStatus = RecordStatus.RECORDING;
                            // onConfigured runs on the camera HandlerThread, so the view updates
                            // are posted to the UI thread.
                            runOnUiThread(CameraCaptureActivity.this::renderRecordButton);
                        }

                        @Override
                        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                        }
                    }, childHandler);
        } catch (CameraAccessException e) {
            Log.i(TAG, "Record video failed", e);
        }
    }

    private void startRecordTimer() {
        recordProgressBar.setVisibility(View.VISIBLE);
        // Total length is 10000 ms; when the timer completes, the recording is stopped, the bar
        // reset and the confirmation screen opened.
        recordProgressBar.startTimer(10000, 25, () -> {
            stopRecordVideo();
            recordProgressBar.setProgress(0);
            renderRecordButton();
            showVideoConfirm();
        });
    }

    private void stopRecordVideo() {
        // Status is reset first, so later UI and preview code sees no active recording.
        recordStatus = RecordStatus.READY;
        SimpleVideoRecorder.getInstance().stopRecord();
    }

    private void pauseRecordVideo() {
        recordStatus = RecordStatus.PAUSE;
        renderRecordButton();
        SimpleVideoRecorder.getInstance().pauseRecord();
    }

    private void resumeRecordVideo() {
        recordStatus = RecordStatus.RECORDING;
        renderRecordButton();
        SimpleVideoRecorder.getInstance().resumeRecord();
    }

    /**
     * Pausing also holds the progress timer and offers cancel and confirm for the recording so
     * far.
     */
    private void pauseRecording() {
        pauseRecordVideo();
        recordProgressBar.pause();
        cancelButton.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
    }

    private void resumeRecording() {
        resumeRecordVideo();
        recordProgressBar.resume();
        cancelButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
    }

    private void renderRecordButton() {
        // Does nothing in photo mode. READY and PAUSE show the record icon without animation,
        // RECORDING shows the pause icon with a repeating animation.
        if(capMode == MODE_VIDEO) {
            switch (recordStatus) {
                case READY:
                case PAUSE:
                    pauseButton.setVisibility(View.GONE);
                    // While paused the switch button and tabs are INVISIBLE, keeping their space,
                    // so the camera and mode cannot change mid-recording; tabs return only when
                    // READY and no mode is forced.
                    cameraSwitchButton.setVisibility(recordStatus == RecordStatus.READY ? View.VISIBLE : View.INVISIBLE);
                    bottomTabs.setVisibility(recordStatus == RecordStatus.READY && singleMode == 0 ? View.VISIBLE : View.INVISIBLE);
                    captureButton.setImageResource(R.drawable.btn_rec_video);
                    captureButton.clearAnimation();
                    break;
                case RECORDING: {
                    pauseButton.setVisibility(View.VISIBLE);
                    cameraSwitchButton.setVisibility(View.GONE);
                    bottomTabs.setVisibility(View.INVISIBLE);
                    captureButton.setImageResource(R.drawable.btn_pause_border);
                    Animation ani = AnimationUtils.loadAnimation(this, R.anim.heart_beat_inf);
                    captureButton.startAnimation(ani);
                }
                    break;
            }
        }
    }

    public void checkChooseVideoPermission() {
        String perm;
        // Android 13 (TIRAMISU) and later use READ_MEDIA_VIDEO; older versions need
        // READ_EXTERNAL_STORAGE.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perm = Manifest.permission.READ_MEDIA_VIDEO;
        } else {
            perm = Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        if (this.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                DialogFactory.showPermissionDeniedTip(this, R.string.video_perm_deny_tip);
            } else {
                // Request code 9002 reaches chooseVideo through EasyPermissions once granted.
                ActivityCompat.requestPermissions(this, new String[]{perm}, 9002);
            }
        } else {
            chooseVideo();
        }
    }

    /**
     * Runs directly when the permission is already held, or after the 9002 request is granted; the
     * pick returns as request code 1004.
     */
    @AfterPermissionGranted(9002)
    private void chooseVideo() {
        startActivityForResult(ImagePickerEx.getVideoIntent(this), 1004);
    }

    private void trimVideo(Uri videoUri) {
        // The picked Uri is turned into a file path; the trimmed result returns as request code
        // 1005.
        TrimVideoActivity.startActivity(this, GalleryUtil.getPath(this, videoUri), 1005);
    }

    /**
     * type 1 is a photo and 2 a video; width, height and length are only added for videos.
     */
    private void backWithMedia(String path, int type, int width, int height, long length) {
        Intent data = new Intent();
        data.putExtra("file", path);
        data.putExtra("type", type);
        if(type == 2) {
            data.putExtra("width", width);
            data.putExtra("height", height);
            data.putExtra("length", length);
        }
        setResult(RESULT_OK, data);
        onBackPressed();
    }

    private void showTipAtFirstTime(View tip, String tipFlag) {
        tip.postDelayed(() -> {
            // The flag is read 1000 ms after the call, so the tip appears only while the stored
            // value is not 1.
            if(CougarDApp.getSharedPreferenceUtils().getIntData("flags", tipFlag) != 1) {
                if(tip != null) {
                    tip.setVisibility(View.VISIBLE);
                    tip.postDelayed(() -> {
                        if(tip != null) {
                            tip.animate().alpha(0).setDuration(500).setListener(new EndAnimatorListener() {
                                @Override
                                public void doEndAction() {
                                    if(tip != null) {
                                        tip.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    }, 2500);

                    // Writing 1 marks the tip as shown, so later calls skip it; the tip fades out
                    // over 500 ms, 2500 ms after it appeared.
                    CougarDApp.getSharedPreferenceUtils().updatePreference("flags", tipFlag, 1);
                }
            }
        }, 1000);
    }

    /**
     * Maps each known CameraDevice error code to its message; any other code keeps the generic
     * open-camera message.
     */
    private String getCameraErrorByCode(int error) {
        String tip = getString(R.string.open_camera_error);
        switch (error) {
            case CameraDevice.StateCallback.ERROR_CAMERA_IN_USE:
                tip = getString(R.string.error_camera_in_use);
                break;
            case CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE:
                tip = getString(R.string.error_max_cameras_in_use);
                break;
            case CameraDevice.StateCallback.ERROR_CAMERA_DISABLED:
                tip = getString(R.string.error_camera_disable);
                break;
            case CameraDevice.StateCallback.ERROR_CAMERA_DEVICE:
                tip = getString(R.string.error_camera_device);
                break;
            case CameraDevice.StateCallback.ERROR_CAMERA_SERVICE:
                tip = getString(R.string.error_camera_service);
                break;
        }
        return tip;
    }

    /**
     * A gallery image is returned as type 1 with the path from PhotoUtils.parseImageUri, which is
     * also given captureFileName, then the screen closes.
     */
    private class PickerCallback extends ConfigPickCallback {

        @Override
        public void onPickImage(Uri uri) {
            Intent intent = new Intent();
            intent.putExtra("file", PhotoUtils.parseImageUri(CameraCaptureActivity.this, uri, captureFileName));
            intent.putExtra("type", 1);
            setResult(RESULT_OK, intent);
            onBackPressed();
        }
    }

}
