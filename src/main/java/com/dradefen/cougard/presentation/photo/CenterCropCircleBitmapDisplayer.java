/*
 * Shows a loaded bitmap as a circle that center-crops the image to fill the view, optionally
 * blurring it first and drawing a stroke ring on top. display requires a target that wraps an
 * ImageView, blurs only when blurRadius is positive, and installs a CircleDrawable. The drawable
 * paints through a BitmapShader. Each time its bounds change, it recomputes the circle radius and
 * a shader matrix that scales the bitmap to cover the bounds and centers it. draw then fills a
 * circle and, when a stroke color was given, adds a ring.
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

import net.qiujuer.genius.blur.StackBlur;

public class CenterCropCircleBitmapDisplayer implements BitmapDisplayer {

	protected final Integer strokeColor;
	protected final float strokeWidth;
	/**
	 * Stays 0 unless the four-argument constructor sets it, and 0 means display skips the blur.
	 */
	private int blurRadius;

	public CenterCropCircleBitmapDisplayer() {
		// A null stroke color leaves strokePaint null in the drawable, so no ring is drawn.
		this(null);
	}

	public CenterCropCircleBitmapDisplayer(Integer strokeColor) {
		this(strokeColor, 0);
	}

	public CenterCropCircleBitmapDisplayer(Integer strokeColor, float strokeWidth) {
		this.strokeColor = strokeColor;
		this.strokeWidth = strokeWidth;
	}

	/**
	 * blurRadius 头像模糊半径
	 */
	public CenterCropCircleBitmapDisplayer(Integer strokeColor, float strokeWidth, int blurRadius) {
		this(strokeColor, strokeWidth);
		this.blurRadius = blurRadius;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		// Any other ImageAware fails with IllegalArgumentException before any blur work is done.
		if (!(imageAware instanceof ImageViewAware)) {
			throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
		}
		Bitmap circleBitmap = bitmap;
		if (blurRadius > 0) {
			circleBitmap = StackBlur.blurNatively(bitmap, blurRadius, false);
		}
		imageAware.setImageDrawable(new CircleDrawable(circleBitmap, strokeColor, strokeWidth));
	}

	public static class CircleDrawable extends Drawable {

		protected float radius;
		protected float strokeRadius;
		protected final float strokeWidth;

		protected final RectF mRect = new RectF();
		protected final RectF mBitmapRect;
		protected final BitmapShader bitmapShader;
		protected final Paint paint;
		protected final Paint strokePaint;

		protected Bitmap mBitmap;

		public CircleDrawable(Bitmap bitmap, Integer strokeColor, float strokeWidth) {
			// Integer division before the float assignment truncates: a 81x120 bitmap gives min 81
			// / 2 = 40. This value holds only until onBoundsChange replaces it with one taken from
			// the bounds.
			radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2;

			bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			mBitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			mBitmap = bitmap;

			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setShader(bitmapShader);
			paint.setFilterBitmap(true);
			paint.setDither(true);

			// draw checks strokePaint for null, so a null color means the ring step is skipped
			// entirely.
			if (strokeColor == null) {
				strokePaint = null;
			} else {
				strokePaint = new Paint();
				strokePaint.setStyle(Paint.Style.STROKE);
				strokePaint.setColor(strokeColor);
				strokePaint.setStrokeWidth(strokeWidth);
				strokePaint.setAntiAlias(true);
			}

			this.strokeWidth = strokeWidth;
			// A stroke is drawn centered on its path, so pulling the path in by half the width
			// keeps the ring inside the image circle: radius 40 and width 4 give 38, and the ring
			// covers 36 to 40.
			strokeRadius = radius - strokeWidth / 2;
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			super.onBoundsChange(bounds);

			mRect.set(0, 0, bounds.width(), bounds.height());
			radius = Math.min(bounds.width(), bounds.height()) / 2;
			strokeRadius = radius - strokeWidth / 2;

			// Resize
			Matrix shaderMatrix = new Matrix();

			int viewWidth = bounds.right - bounds.left;
			int viewHeight = bounds.bottom - bounds.top;

			// Scale to fill
			float scale = (viewWidth * 1.0f / mBitmap.getWidth());
			// The width ratio is tried first. If it leaves the scaled height short of the view,
			// the height ratio is used instead, so the larger ratio wins and the image covers the
			// view. Example: view 200x200, bitmap 400x200 gives 0.5, height 100 < 200, so scale
			// becomes 1.0.
			if ((mBitmap.getHeight() * scale) < viewHeight) {
				scale = (viewHeight * 1.0f / mBitmap.getHeight());
			}

			int scaleWidth = Math.round(mBitmap.getWidth() * scale);
			int scaleHeight = Math.round(mBitmap.getHeight() * scale);


			shaderMatrix.postScale(scale, scale);
			int dx = 0;
			int dy = 0;
			// When the width already matches, the excess is vertical and is split evenly above and
			// below; otherwise it is split left and right. Continuing the example, 400 != 200, so
			// dx = (400 - 200) * -1 / 2 = -100.
			if (scaleWidth == viewWidth) {
				dy = (scaleHeight - viewHeight) * -1 / 2;
			} else {
				dx = (scaleWidth - viewWidth) * -1 / 2;
			}
			shaderMatrix.postTranslate(dx, dy);
			// The matrix applies the scale first and then the translate, so dx and dy are in view
			// pixels after scaling.
			bitmapShader.setLocalMatrix(shaderMatrix);
		}

		@Override
		public void draw(Canvas canvas) {
			// The circle is centered at (radius, radius) measured from the canvas origin, which is
			// the middle of the bounds when they are square.
			canvas.drawCircle(radius, radius, radius, paint);
			if (strokePaint != null) {
				canvas.drawCircle(radius, radius, strokeRadius, strokePaint);
			}
		}

		@Override
		public int getOpacity() {
			// Pixels outside the circle are left untransparent-free, that is, transparent, so the
			// drawable can never report itself as opaque.
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public void setAlpha(int alpha) {
			// Alpha and color filter change only the image paint; the stroke ring keeps its own
			// color.
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
		}
	}
}
