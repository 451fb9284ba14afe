/*
 * Starts camera capture, gallery picking and uCrop cropping from a BaseActivity and routes each
 * result to a callback the activity holds per request code. Each start first registers the result
 * callback and a permission callback, and only then checks permissions. If the check passes, the
 * intent starts at once; otherwise it is left to the permission callback. The camera writes into a
 * file Uri, by default a shared take_photo.jpg Uri cached statically, and crops go to
 * crop_image.jpg.
 */
package com.dradefen.cougard.presentation.photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.dradefen.cougard.permission.PermissionManager;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.activity.base.OnActivityResultCallback;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.FileUtils;
import com.yalantis.ucrop.UCrop;

/**
 * taking photo and cropping photo from-camera/gallery
 */
public class PhotoManager {
    public final static String TAKE_PHOTO_FILE_NAME = "take_photo.jpg";
    public final static String CROP_IMAGE_FILE_NAME = "crop_image.jpg";
    public final static String PHOTO_UPLOAD = "photo_upload";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static PhotoManager intance;
    /**
     * Built once from the first Context passed in, so every capture without a file name writes to
     * the same take_photo.jpg Uri.
     */
    private static Uri uploadPhotoUri;
    /**
     * Replaced on each cropImage call.
     */
    private Uri cropPhotoUri;

    public static PhotoManager getInstance() {
        if (intance == null) {
            intance = new PhotoManager();
        }
        return intance;
    }

    public static Uri getTakePhotoUri(Context context) {
        if (uploadPhotoUri == null) {
            uploadPhotoUri = FileUtils.getFileUri(TAKE_PHOTO_FILE_NAME, context, true, true);
        }
        return uploadPhotoUri;
    }

    /**
     * Builds a fresh Uri on every call; nothing is cached.
     */
    public static Uri getTakePhotoUri(Context context, String fileName) {
        return FileUtils.getFileUri(fileName, context, true, true);
    }

    public void takePhoto(BaseActivity activity, OnActivityResultCallback callback) {
        takePhoto(activity, callback, false);
    }

    public void takePhoto(BaseActivity activity, OnActivityResultCallback callback, boolean useFrontCamera) {
        // Captures without an explicit code report under 1001, and picks under 1002.
        takePhoto(activity, 1001, callback, useFrontCamera);
    }

    public void takePhoto(BaseActivity activity, int requestCode, OnActivityResultCallback callback) {
        takePhoto(activity, requestCode, callback, false);
    }

    public void takePhoto(BaseActivity activity, int requestCode, OnActivityResultCallback callback, boolean useFrontCamera) {
        takePhoto(activity, requestCode, null, callback, useFrontCamera);
    }

    public void takePhoto(BaseActivity activity, int requestCode, String photoFilePath, OnActivityResultCallback callback, boolean useFrontCamera) {

        // When photoFilePath is empty according to CommonUtil.empty, the shared cached Uri is
        // used; otherwise the value is passed as a file name.
        Uri imageUri = CommonUtil.empty(photoFilePath) ? getTakePhotoUri(activity) : getTakePhotoUri(activity, photoFilePath);
        // The result callback must be registered before the activity starts, or the returning
        // result would have no handler.
        activity.registerActivityResultCallback(requestCode, callback);

        // This path covers the case where permissions must first be requested; it starts the
        // camera only when the reported code is 902.
        activity.registerPermissionRequestCallback(902, code -> {
            if (code == 902) {
                Intent intent = getTakePhotoIntent(imageUri, useFrontCamera);
                activity.startActivityForResult(intent, requestCode);
            }
        });

        // The code treats a true return as permission already held and starts the camera directly;
        // otherwise only the 902 callback starts it.
        if (PermissionManager.checkAndRequestPermissions(activity, new String[]{android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 902)) {
            activity.startActivityForResult(getTakePhotoIntent(imageUri, useFrontCamera), requestCode);
        }
    }

    public Intent getTakePhotoIntent(Uri imageUri, boolean useFrontCamera) {
        //get taking photo intent
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (useFrontCamera) {
            // This extra is added only for the front camera; whether it has any effect depends on
            // the camera app that handles the intent.
            intent.putExtra("camerasensortype", 2);// 调用前置摄像头
        }

        intent.putExtra("return-data", false);
        // EXTRA_OUTPUT asks the camera app to write the full image to imageUri, so the result
        // callback should read that file rather than expect a bitmap in the returned data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);//not open face detection
        return intent;
    }


    public void cropImage(BaseActivity activity, Uri srcFileUri, OnActivityResultCallback callback) {
        // Every crop overwrites the same crop_image.jpg target.
        cropPhotoUri = FileUtils.getFileUri(CROP_IMAGE_FILE_NAME, activity, true);

        // uCrop reports back with UCrop.REQUEST_CROP, so the callback must be registered under
        // that code and not a caller-chosen one.
        activity.registerActivityResultCallback(UCrop.REQUEST_CROP, callback);

        // A 3:4 crop that fits within 1000x1000 is at most 750 wide by 1000 high.
        UCrop.of(srcFileUri, cropPhotoUri)
                .withAspectRatio(3, 4)
                .withMaxResultSize(1000, 1000)
                .start(activity);
    }

    public void selectPhoto(BaseActivity activity, OnActivityResultCallback callback) {
        selectPhoto(activity, 1002, callback);
    }

    public void selectPhoto(BaseActivity activity, int requestCode, OnActivityResultCallback callback) {
        activity.registerActivityResultCallback(requestCode, callback);
        // Unlike takePhoto, this callback does not check the code it receives; it opens the picker
        // whenever it is called.
        activity.registerPermissionRequestCallback(903, code ->
                activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), requestCode));

        // Only storage permissions are requested here, under code 903; when the check passes, the
        // picker opens at once.
        if (PermissionManager.checkAndRequestPermissions(activity, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 903)) {
            activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), requestCode);
        }
    }
}
