/*
 * Glide transformation that centre-crops to the requested size, then rounds the corners with a
 * radius converted from dp to pixels at the system density. Equality and both cache keys depend
 * only on the dp radius.
 */
package com.dradefen.cougard.presentation.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Centre-crops the image to the target size and rounds its corners; the radius is in dp.
 */
public class RoundCornerTransform extends BitmapTransformation {
    private static final String ID = "com.dradefen.cougard.presentation.glide.RoundCornerTransform";

    private final float radius;

    public RoundCornerTransform(float radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping comes first so the rounded corners fall on the final visible edges.
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        // Converted on every call: radius 8 at density 2.75 gives round(22.0) = 22 px.
        int radiusPx = Math.round(radius * Resources.getSystem().getDisplayMetrics().density);
        return TransformationUtils.roundedCorners(pool, cropped, radiusPx);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundCornerTransform && ((RoundCornerTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        // floatToIntBits hashes the raw bit pattern, so radii such as 8f and 8.5f give different
        // hashes.
        return ID.hashCode() + Float.floatToIntBits(radius);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
        // Four bytes holding the float radius follow the ID, matching what equals compares.
        messageDigest.update(ByteBuffer.allocate(4).putFloat(radius).array());
    }
}
