/*
 * Glide bitmap transformation that shrinks the source by the sampling factor and then blurs the
 * small copy with StackBlur. Its equals, hashCode and updateDiskCacheKey all derive only from
 * radius and sampling, so Glide's memory and disk caches keep one entry per pair of values.
 */
package com.dradefen.cougard.presentation.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import net.qiujuer.genius.blur.StackBlur;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Blurs the image: it is scaled down by sampling, then stack-blurred with the radius. The view
 * scales the small result back up.
 */
public class BlurTransform extends BitmapTransformation {
    private static final String ID = "com.dradefen.cougard.presentation.glide.BlurTransform";

    private final int radius;
    private final int sampling;

    public BlurTransform(Context context, int radius, int sampling) {
        this.radius = radius;
        // Clamped to at least 1, so the divisions in transform never divide by zero and a zero or
        // negative factor means no shrinking.
        this.sampling = Math.max(1, sampling);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Integer division floored at one pixel: a 1080x720 source with sampling 4 gives a 270x180
        // bitmap, and a 3-pixel-wide source with sampling 4 still gives width 1.
        int width = Math.max(1, toTransform.getWidth() / sampling);
        int height = Math.max(1, toTransform.getHeight() / sampling);
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The canvas scale maps the full-size source onto the small bitmap, and the filter flag
        // smooths the downscale.
        canvas.scale(1f / sampling, 1f / sampling);
        canvas.drawBitmap(toTransform, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return StackBlur.blurNatively(bitmap, radius, true);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransform
                && ((BlurTransform) o).radius == radius
                && ((BlurTransform) o).sampling == sampling;
    }

    @Override
    public int hashCode() {
        // Radius is weighted by 1000 and sampling by 10; equal pairs always hash alike, as equals
        // requires.
        return ID.hashCode() + radius * 1000 + sampling * 10;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
        // Eight bytes, radius then sampling as ints, follow the ID, so the disk key changes
        // whenever either value does.
        messageDigest.update(ByteBuffer.allocate(8).putInt(radius).putInt(sampling).array());
    }
}
