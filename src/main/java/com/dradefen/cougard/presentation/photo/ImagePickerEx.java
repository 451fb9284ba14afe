/*
 * A start method stores the callback, then either launches the camera or gallery or asks for the
 * permission. The host passes each activity result to onActivityResult, and onResult hands the
 * image to deliver, which reports it at once or starts UCrop. UCrop's own result returns through
 * the same onActivityResult and goes to onCropImage. callback, cameraUri and cropUri are kept on
 * the instance between these calls, so the same ImagePickerEx must receive the results it started.
 */
package com.dradefen.cougard.presentation.photo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.dradefen.cougard.R;
import com.dradefen.cougard.tool.Constants;
import com.dradefen.cougard.tool.FileUtils;
import com.yalantis.ucrop.UCrop;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Takes a photo with the camera app or picks one from the gallery, optionally crops it to 3:4,
 * and reports it to a ConfigPickCallback. The host forwards its activity results to
 * onActivityResult. Without the permission, it is requested under the same code as the result
 * (1001 camera, 1003 gallery), so the host's @AfterPermissionGranted method can start again.
 */
public class ImagePickerEx {
    /**
     * The same file names are used on every run.
     */
    private static final String CAMERA_FILE_NAME = "take_photo.jpg";
    private static final String CROP_FILE_NAME = "crop_image.jpg";

    /**
     * Read in deliver when a result arrives, not when the picker starts.
     */
    private boolean cropImage;
    /**
     * Replaced by each start call, so only the latest callback hears of a result; while null,
     * onResult ignores every result.
     */
    private ConfigPickCallback callback;
    /**
     * Set by getCameraIntent just before the camera launches; the camera result is read from this
     * URI, not from the returned intent.
     */
    private Uri cameraUri;
    /**
     * Set by deliver just before UCrop starts and handed to onCropImage when the crop result comes
     * back.
     */
    private Uri cropUri;

    public void setCropImage(boolean cropImage) {
        this.cropImage = cropImage;
    }

    public void startCamera(Activity activity, ConfigPickCallback callback) {
        this.callback = callback;
        if (EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA)) {
            // getCameraIntent sets cameraUri as a side effect, so it only runs when the camera is
            // really launched.
            activity.startActivityForResult(getCameraIntent(activity), Constants.REQ_TAKE_PHOTO);
        } else {
            EasyPermissions.requestPermissions(activity, activity.getString(R.string.camera_no_perm_tip),
                    Constants.REQ_TAKE_PHOTO, Manifest.permission.CAMERA);
        }
    }

    public void startCamera(Fragment fragment, ConfigPickCallback callback) {
        this.callback = callback;
        // requireContext throws IllegalStateException if the fragment is not attached.
        Context context = fragment.requireContext();
        if (EasyPermissions.hasPermissions(context, Manifest.permission.CAMERA)) {
            fragment.startActivityForResult(getCameraIntent(context), Constants.REQ_TAKE_PHOTO);
        } else {
            // Requesting through the fragment sends the permission result to the fragment rather
            // than to its activity.
            EasyPermissions.requestPermissions(fragment, context.getString(R.string.camera_no_perm_tip),
                    Constants.REQ_TAKE_PHOTO, Manifest.permission.CAMERA);
        }
    }

    public void startGallery(Activity activity, ConfigPickCallback callback) {
        this.callback = callback;
        if (EasyPermissions.hasPermissions(activity, getGalleryPermission())) {
            activity.startActivityForResult(getGalleryIntent(), Constants.REQ_GALLERY);
        } else {
            EasyPermissions.requestPermissions(activity, activity.getString(R.string.gallery_perm_tip),
                    Constants.REQ_GALLERY, getGalleryPermission());
        }
    }

    public void startGallery(Fragment fragment, ConfigPickCallback callback) {
        this.callback = callback;
        Context context = fragment.requireContext();
        if (EasyPermissions.hasPermissions(context, getGalleryPermission())) {
            fragment.startActivityForResult(getGalleryIntent(), Constants.REQ_GALLERY);
        } else {
            EasyPermissions.requestPermissions(fragment, context.getString(R.string.gallery_perm_tip),
                    Constants.REQ_GALLERY, getGalleryPermission());
        }
    }

    /**
     * Picks a video from the media store.
     */
    public static Intent getVideoIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        return intent;
    }

    /**
     * Results that are not the picker's, or not RESULT_OK, are ignored.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        onResult(activity, null, requestCode, resultCode, data);
    }

    public void onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        onResult(null, fragment, requestCode, resultCode, data);
    }

    private void onResult(Activity activity, Fragment fragment, int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results, and results arriving before any start call, end here.
        if (resultCode != Activity.RESULT_OK || callback == null) {
            return;
        }
        switch (requestCode) {
            case Constants.REQ_TAKE_PHOTO:
                // No intent data is checked: the camera wrote its photo to cameraUri, and data may
                // be null.
                deliver(activity, fragment, cameraUri);
                break;
            case Constants.REQ_GALLERY:
                // A null intent or a missing data URI ends the gallery result without calling
                // back.
                if (data != null && data.getData() != null) {
                    deliver(activity, fragment, data.getData());
                }
                break;
            case UCrop.REQUEST_CROP:
                // The crop result is read from cropUri, the output given to UCrop, not from data.
                callback.onCropImage(cropUri);
                break;
            default:
                break;
        }
    }

    private void deliver(Activity activity, Fragment fragment, Uri uri) {
        if (!cropImage) {
            callback.onPickImage(uri);
            return;
        }
        // Exactly one of activity and fragment is non-null, as the two onActivityResult overloads
        // pass them.
        Context context = fragment != null ? fragment.requireContext() : activity;
        cropUri = FileUtils.getFileUri(CROP_FILE_NAME, context, true);
        // UCrop writes to cropUri, holds the frame at 3:4 and keeps the result within 1000 px on
        // each side.
        UCrop crop = UCrop.of(uri, cropUri)
                .withAspectRatio(3, 4)
                .withMaxResultSize(1000, 1000);
        if (fragment != null) {
            // Started from the fragment, UCrop's result comes back to the fragment's
            // onActivityResult under UCrop.REQUEST_CROP.
            crop.start(context, fragment);
        } else {
            crop.start(activity);
        }
    }

    /**
     * The camera app writes the photo to take_photo.jpg through the app's file provider.
     */
    private Intent getCameraIntent(Context context) {
        cameraUri = FileUtils.getFileUri(CAMERA_FILE_NAME, context, true, true);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        // The grant flags let the camera app write into cameraUri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    private Intent getGalleryIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }

    private String getGalleryPermission() {
        // READ_MEDIA_IMAGES is checked from Android 13 (TIRAMISU) on, READ_EXTERNAL_STORAGE below
        // it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
    }
}
