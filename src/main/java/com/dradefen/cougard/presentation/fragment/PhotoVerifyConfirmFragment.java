/*
 * Shows the photo chosen for verification and uploads it when the user confirms. The photo comes
 * either from a stored file path in the "file" argument or from raw camera bytes in "photo", which
 * are rotated according to the camera facing in "type". Submitting a camera photo first writes it
 * to a JPEG in the app's files directory; both paths then compress the file and post it to
 * "me/upload_img". On success the verify status becomes 2 in memory and in preferences, a
 * VerifyStatusChangeEvent is posted and the activity finishes with RESULT_OK. Back and retake both
 * return to the fragment given as parent.
 */
package com.dradefen.cougard.presentation.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.event.VerifyStatusChangeEvent;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.photo.ImageLoaderHelper;
import com.dradefen.cougard.tool.BitmapUtil;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.FileUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Handle verify photo confirm. Show the verify photo for user to confirm and submit.
 */
public class PhotoVerifyConfirmFragment extends ToolbarFragment implements View.OnClickListener {
    private static final String TAG = "VerifyPhotoUpload";

    /**
     * Used as the base of the saved file name and as both the value of the "file" parameter and
     * the form field that carries the upload.
     */
    private static final String VERIFY_PHOTO_FILE = "verify_photo";

    private static final String VERIFY_PHOTO_FILE_NAME = VERIFY_PHOTO_FILE + ".jpg";

    /**
     * Set only in the camera-bytes path; stays null when a file path was supplied.
     */
    private Bitmap photoToUpload;
    /**
     * A non-empty path selects the file path for display and upload; empty or missing selects the
     * camera bytes.
     */
    private String seletedFile;

    /**
     * Expects either "file", or "photo" with an optional "type" facing; onCreateView reads these,
     * so the fragment must be created with arguments.
     */
    public static PhotoVerifyConfirmFragment newInstance(Bundle param) {
        PhotoVerifyConfirmFragment fragment = new PhotoVerifyConfirmFragment();
        fragment.setArguments(param);
        return fragment;
    }

    public PhotoVerifyConfirmFragment() {
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_photo_verify_confirm, container, false);
        initToolbar(layout);
        initView(layout);
        return layout;
    }

    private void initToolbar(View parentView) {
        toolbarTitleId = R.id.toolbar_title;
        mToolbar = (Toolbar) parentView.findViewById(R.id.main_toolbar);
    }

    @Override
    protected void setBackNavigation() {
        mToolbar.setNavigationOnClickListener(v -> {
            // Back returns to the parent fragment in the verification frame rather than leaving
            // the screen.
            toFragment(R.id.activity_verification_frame, parentFragment, false);
        });
    }

    private void initView(View parentView) {
        ImageView photoView = (ImageView) parentView.findViewById(R.id.photo_verify_image);
        seletedFile = getArguments().getString("file");
        if (!CommonUtil.empty(seletedFile)) {
            ImageLoaderHelper.showImage(getActivity(), FileUtils.getFilePath(seletedFile), photoView, R.drawable.empty_image, true);
        } else {
            byte[] photoBytes = getArguments().getByteArray("photo");
            // When "type" is missing, the photo is treated as taken by the front camera.
            int camType = getArguments().getInt("type", Camera.CameraInfo.CAMERA_FACING_FRONT);
            Bitmap rawBitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
            Matrix matrix = new Matrix();
            // The front camera image turns -90 degrees and the back camera image +90, about the
            // centre; createBitmap fits the rotated bounds, so a 1920x1080 capture becomes a
            // 1080x1920 portrait bitmap.
            matrix.setRotate(camType == Camera.CameraInfo.CAMERA_FACING_FRONT ? -90 : 90, rawBitmap.getWidth() / 2f, rawBitmap.getHeight() / 2f);
            photoToUpload = Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.getWidth(),
                    rawBitmap.getHeight(), matrix, true);
            photoView.setImageBitmap(photoToUpload);
        }
        parentView.findViewById(R.id.photo_verify_submit_button).setOnClickListener(this);
        parentView.findViewById(R.id.photo_verify_retake_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_verify_retake_button:
                retakePhoto();
                break;
            case R.id.photo_verify_submit_button:
                // Without a file path the in-memory bitmap is saved first; with one, that file is
                // uploaded as it is.
                if (CommonUtil.empty(seletedFile)) {
                    submitVerifyPhoto();
                } else {
                    uploadVerifyPhoto(new File(seletedFile));
                }
                break;
        }
    }

    private void submitVerifyPhoto() {
        if (photoToUpload != null) {
            // A fixed name in the app's private files directory, so each submission replaces the
            // previous one.
            File targetFile = new File(getActivity().getFilesDir().getAbsolutePath(), VERIFY_PHOTO_FILE_NAME);
            FileOutputStream out = null;
            try {
                // Deleting and recreating starts the JPEG in an empty file.
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                targetFile.createNewFile();
                out = new FileOutputStream(targetFile);
                // JPEG at quality 90, before the upload step compresses the file again.
                photoToUpload.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                // Closed before uploading so the file is complete on disk; the close in finally
                // then has no effect on the already-closed stream.
                out.close();
                uploadVerifyPhoto(targetFile);
            } catch (IOException e) {
                Log.e(TAG, "Upload verify photo failed", e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    private void uploadVerifyPhoto(File verifyPhoto) {
        RequestParams requestParams = new RequestParams();
        // Type 3, the session token and the field name are sent alongside the file.
        requestParams.put("type", 3);
        requestParams.put("token", SessionManager.getSessionId());
        requestParams.put("file", VERIFY_PHOTO_FILE);
        try {
            // The file is compressed in place. If this fails the request is not sent.
            BitmapUtil.compressBitmapFileForUpload(verifyPhoto);
            requestParams.put(VERIFY_PHOTO_FILE, verifyPhoto);
        } catch (IOException e) {
            Log.e(TAG, "Load verify photo file failed.", e);
            return;
        }
        NetworkService.getInstance().submitRequest(getActivity(), "me/upload_img", requestParams, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onFail(JSONObject response) {
                // Failure is only logged; the user stays on this screen and can submit again.
                Log.e(TAG, "Upload verify photo failed: " + response);
            }

            @Override
            public void onSuccess(JSONObject response) {
                // Status 2 is stored both in the in-memory profile and in the "profile"
                // preferences under "verify_status", so it survives a restart.
                UserInfoHolder.getInstance().getProfile().setVerifyStatus(2);
                CougarDApp.getSharedPreferenceUtils().updatePreference("profile", "verify_status", 2);
                EventBus.getDefault().post(new VerifyStatusChangeEvent());
                backAndFinish();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void backAndFinish() {
        // RESULT_OK with an empty intent tells the caller the upload went through.
        getActivity().setResult(Activity.RESULT_OK, new Intent());
        getActivity().finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set on each start so the title is correct whenever the fragment becomes visible again.
        setTitle(R.string.verify_photo);
    }

    private void retakePhoto() {
        // Same destination as the toolbar back action.
        toFragment(R.id.activity_verification_frame, parentFragment, false);
    }

}
