/*
 * Shows a live preview with the legacy Camera API so the user can take a verification photo.
 * onResume opens the front camera and onPause releases it, so the camera is held only while the
 * fragment is in the foreground. Opening a camera creates a new SurfaceView registered as this
 * fragment's surface callback; the surface callbacks set orientation, focus mode and a 16:9 size,
 * bind the preview and start it. The shutter hands the JPEG bytes and the current facing to
 * PhotoVerifyConfirmFragment, close switches to the intro fragment, and the switch button reopens
 * with the other facing. All of this shares the camera field, which is null whenever no camera is
 * open.
 */
package com.dradefen.cougard.presentation.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dradefen.cougard.R;
import com.dradefen.cougard.permission.PermissionManager;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;

import java.io.IOException;
import java.util.List;

/**
 * Show the camera for user to take the verify photo.
 */
public class PhotoVerifyTakeFragment extends Fragment implements SurfaceHolder.Callback, View.OnClickListener {
    private static final String TAG = "VerifyPhotoTake";

    /**
     * Emptied and refilled with a fresh SurfaceView each time a camera opens.
     */
    private RelativeLayout caremaFrame;

    /**
     * Changes only when a camera with the requested facing is found; the confirm screen uses it to
     * choose the rotation.
     */
    private int curCameraType = Camera.CameraInfo.CAMERA_FACING_FRONT;

    private Camera camera;

    private SurfaceView surfaceView;

    private Fragment parentFragment;


    public PhotoVerifyTakeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_photo_verify_take, container, false);
        Log.i(TAG, "on create view");
        initView(layout);
        return layout;
    }


    /**
     * Parameters are applied before the preview is bound to the new surface; an IOException from
     * binding is ignored and leaves no preview.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            refreshCamera();
            if (camera != null) {
                camera.setPreviewDisplay(surfaceView.getHolder());
                camera.startPreview();
            }
        } catch (IOException e) {
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Without a surface there is nothing to show the preview on, so the camera is left alone.
        if (surfaceView.getHolder().getSurface() == null) {
            return;
        }
        // The preview is stopped before parameters change; errors are ignored because it may not
        // be running yet.
        try {
            camera.stopPreview();
        } catch (Exception e) {
        }

        refreshCamera();

        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();

        } catch (Exception e) {
            Log.e(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    /**
     * onPause always nulls the camera, so coming back reopens the front camera even if the back
     * one was in use.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (camera == null) {
            initCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        } else {
            try {
                Log.i(TAG, "resume start preview");
                camera.setPreviewDisplay(surfaceView.getHolder());
                camera.startPreview();
            } catch (Exception e) {
                Log.e(TAG, "Error starting camera preview: " + e.getMessage());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "pause preview");
        // Releasing here frees the camera for other apps while this screen is not in front.
        releaseCameraAndPreview();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_verify_take_close:
                // Close replaces this screen with the intro fragment in the verification frame.
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.activity_verification_frame, new PhotoVerifyIntroFragment());
                fragmentTransaction.commit();
                break;
            case R.id.photo_verify_take_button:
                takePicture();
                break;
            case R.id.photo_verify_take_change_camera:
                toggleCamera();
                break;
        }
    }

    public void setParentFragment(Fragment parent) {
        this.parentFragment = parent;
    }

    private void initView(View parentView) {
        caremaFrame = (RelativeLayout) parentView.findViewById(R.id.photo_verify_take_camera);
        parentView.findViewById(R.id.photo_verify_take_button).setOnClickListener(this);
        parentView.findViewById(R.id.photo_verify_take_close).setOnClickListener(this);
        parentView.findViewById(R.id.photo_verify_take_change_camera).setOnClickListener(this);
    }

    /**
     * Takes the first camera whose facing matches; if none does, cameraId stays -1 and the current
     * camera and preview are left as they were.
     */
    private void initCamera(int camType) {
        if (checkCameraHardware()) {
            int cameraId = -1;
            // Search for a camera facing the requested direction
            int numberOfCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == camType) {
                    curCameraType = camType;
                    cameraId = i;
                    break;
                }
            }
            // The preview starts here before a surface is attached; the surface callbacks later
            // bind the display and restart it.
            if (cameraId >= 0 && safeCameraOpen(cameraId)) {
                camera.startPreview();
                initSurfaceView();
                // Removing all views drops the previous SurfaceView, so after a toggle only the
                // new one receives callbacks.
                caremaFrame.removeAllViews();
                caremaFrame.addView(surfaceView);
            }
        }
    }

    private void initSurfaceView() {
        // Create the preview view that fills the camera frame.
        surfaceView = new SurfaceView(getActivity());
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        surfaceView.setLayoutParams(params);
        surfaceView.getHolder().addCallback(this);
    }

    /**
     * Any open camera is released first because a device camera can be held only once. Without
     * camera permission (request code 901) the camera stays null and false is returned; an
     * exception from open is printed and also gives false.
     */
    private boolean safeCameraOpen(int cameraId) {
        boolean qOpened = false;

        try {
            releaseCameraAndPreview();
            if (PermissionManager.checkAndRequestPermission(getActivity(), Manifest.permission.CAMERA, 901)) {
                camera = android.hardware.Camera.open(cameraId);
            }
            qOpened = (camera != null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return qOpened;
    }

    private void releaseCameraAndPreview() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Display orientation 90 turns the landscape sensor preview upright for a portrait screen.
     */
    private void refreshCamera() {
        if (camera == null) {
            return;
        }
        surfaceView.requestLayout();
        //Set the orientation of camera.
        camera.setDisplayOrientation(90);
        try {
            camera.setParameters(settingParameters());
        } catch (Exception e) {
            Log.e(TAG, "Setting camera parameters error", e);
        }
    }

    private Camera.Parameters settingParameters() {
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous picture focus is preferred over auto focus when both are supported.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        // Auto focus is used only when continuous-picture is not supported.
        if (!focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        Camera.Size foundSize = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        // Every 16:9 size overwrites the previous one, so the last match in the list is used for
        // preview, and for picture when the camera supports it as a picture size.
        for (Camera.Size tmpSize : sizes) {
            if (isGoodSize(tmpSize)) {
                Log.i(TAG, "Set preview size width=" + tmpSize.width + " height=" + tmpSize.height);
                parameters.setPreviewSize(tmpSize.width, tmpSize.height);
                foundSize = tmpSize;
            }
        }
        if (foundSize != null && parameters.getSupportedPictureSizes().contains(foundSize)) {
            parameters.setPictureSize(foundSize.width, foundSize.height);
        }
        return parameters;
    }

    private boolean isGoodSize(Camera.Size size) {
        // Checks exactly 16:9 with integers and no division: 1920x1080 gives 17280 on both sides
        // and passes, while 640x480 gives 5760 against 7680 and fails.
        return size.width * 9 == size.height * 16;
    }

    /**
     * If the other facing does not exist, initCamera changes nothing and the current camera stays
     * open.
     */
    private void toggleCamera() {
        if (curCameraType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            initCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        } else {
            initCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
    }

    private boolean checkCameraHardware() {
        // A device without a camera never tries to open one.
        return getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    private void takePicture() {
        try {
            // Only the JPEG callback is given, so the bytes are compressed image data. The confirm
            // screen gets this fragment as its parent, so retake returns to this instance.
            camera.takePicture(null, null, (bytes, camera1) -> {
                Bundle parameters = new Bundle();
                parameters.putByteArray("photo", bytes);
                parameters.putInt("type", curCameraType);
                PhotoVerifyConfirmFragment confirmFragment = PhotoVerifyConfirmFragment.newInstance(parameters);
                confirmFragment.setParentFragment(PhotoVerifyTakeFragment.this);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.activity_verification_frame, confirmFragment);
                fragmentTransaction.commit();
            });
        } catch (RuntimeException e) {
            // Any RuntimeException from the capture call, including one caused by no open camera,
            // shows the error dialog instead of crashing.
            DialogFactory.showErrorDialog(getActivity(), R.string.take_picture_error);
        }

    }
}
