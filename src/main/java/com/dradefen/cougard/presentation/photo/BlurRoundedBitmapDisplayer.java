/*
 * Blurs each loaded bitmap with the native stack blur and then hands the blurred bitmap to the
 * library's rounded-corner displayer. The result is shown both blurred and with rounded corners.
 * The blur radius is 60 unless the two-argument constructor sets another value.
 */
package com.dradefen.cougard.presentation.photo;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import net.qiujuer.genius.blur.StackBlur;

public class BlurRoundedBitmapDisplayer extends RoundedBitmapDisplayer {

    /**
     * 模糊半径
     */
    private int radius = 60;

    public BlurRoundedBitmapDisplayer(int roundPixels) {
        super(roundPixels);
    }

    public BlurRoundedBitmapDisplayer(int roundPixels, int blurRadius) {
        super(roundPixels);
        this.radius = blurRadius;
    }


    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // The blur runs before the call to super, so the corner rounding is applied to the blurred
        // pixels and not to the original bitmap.
        bitmap = StackBlur.blurNatively(bitmap, radius, false);
        super.display(bitmap, imageAware, loadedFrom);
    }
}
