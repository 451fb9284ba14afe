package com.dradefen.cougard.presentation.photo;

import android.net.Uri;

/**
 * Receives the image an ImagePickerEx delivers: onPickImage when cropping is off, onCropImage
 * with the cropped image when it is on. Override the one that matches the picker.
 */
public abstract class ConfigPickCallback {

    public void onPickImage(Uri uri) {
    }

    public void onCropImage(Uri uri) {
    }
}
