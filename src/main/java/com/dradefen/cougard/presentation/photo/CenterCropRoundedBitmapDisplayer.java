/*
 * Shows a loaded bitmap as a rounded rectangle that center-crops the image to fill the view, inset
 * by an optional margin. display requires an ImageViewAware and installs a RoundedDrawable, which
 * paints through a BitmapShader. On each bounds change, the drawable places the drawn rectangle
 * inside the margin and rebuilds the shader matrix so the bitmap scales to cover the bounds and is
 * centered. draw then fills that rectangle with rounded corners.
 */
package com.dradefen.cougard.presentation.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class CenterCropRoundedBitmapDisplayer implements BitmapDisplayer {

	protected final int cornerRadius;
	/**
	 * Inset in pixels applied on every side of the drawn rectangle; the one-argument constructor
	 * uses 0.
	 */
	protected final int margin;

	public CenterCropRoundedBitmapDisplayer(int cornerRadius) {
		this(cornerRadius, 0);
	}

	public CenterCropRoundedBitmapDisplayer(int cornerRadius, int margin) {
		this.cornerRadius = cornerRadius;
		this.margin = margin;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		if (!(imageAware instanceof ImageViewAware)) {
			// Other ImageAware types are rejected with IllegalArgumentException.
			throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
		}
		imageAware.setImageDrawable(new RoundedDrawable(bitmap, cornerRadius, margin));
	}

	public static class RoundedDrawable extends Drawable {

		protected final float cornerRadius;
		protected final int margin;

		protected RectF mRect = new RectF();
		protected RectF mBitmapRect;
		protected final BitmapShader bitmapShader;
		protected final Paint paint;
		protected Bitmap mBitmap;

		public RoundedDrawable(Bitmap bitmap, int cornerRadius, int margin) {
			this.cornerRadius = cornerRadius;
			this.margin = margin;

			mBitmap = bitmap;

			bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			mBitmapRect = new RectF(margin, margin, bitmap.getWidth() - margin, bitmap.getHeight() - margin);

			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setShader(bitmapShader);
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			super.onBoundsChange(bounds);

			// The rectangle is measured from 0 using only the bounds size, then inset: 200x100
			// bounds with margin 10 give (10, 10, 190, 90).
			mRect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);

			// Resize
			Matrix shaderMatrix = new Matrix();

			int viewWidth = bounds.right - bounds.left;
			int viewHeight = bounds.bottom - bounds.top;

			// Scale to fill
			float scale = (viewWidth * 1.0f / mBitmap.getWidth());
			// The larger of the width and height ratios is used so the image covers the view.
			// Example: view 100x200, bitmap 100x100 gives 1.0, height 100 < 200, so scale becomes
			// 2.0 and the scaled size is 200x200.
			if ((mBitmap.getHeight() * scale) < viewHeight) {
				scale = (viewHeight * 1.0f / mBitmap.getHeight());
			}

			int scaleWidth = Math.round(mBitmap.getWidth() * scale);
			int scaleHeight = Math.round(mBitmap.getHeight() * scale);


			shaderMatrix.postScale(scale, scale);
			int dx = 0;
			int dy = 0;
			// In the example, 200 != 100, so the excess width is split: dx = (200 - 100) * -1 / 2
			// = -50, which shows the middle 100 pixels.
			if (scaleWidth == viewWidth) {
				dy = (scaleHeight - viewHeight) * -1 / 2;
			} else {
				dx = (scaleWidth - viewWidth) * -1 / 2;
			}
			shaderMatrix.postTranslate(dx, dy);
			bitmapShader.setLocalMatrix(shaderMatrix);
		}

		@Override
		public void draw(Canvas canvas) {
			// The same radius is used on both axes, so the corners are circular arcs, and the
			// margin area stays undrawn.
			canvas.drawRoundRect(mRect, cornerRadius, cornerRadius, paint);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public void setAlpha(int alpha) {
			// Alpha and color filter apply through the single shader paint, so they affect the
			// whole image.
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
		}
	}
}
