/*
 * Draws a circular progress indicator: a 2px outlined ring, a disc filled with the background
 * colour inside it, and a pie wedge starting at the top and sweeping clockwise by progress × 360
 * degrees. Size, colours and progress are fixed in the constructor, and setAlpha scales each
 * colour's own alpha.
 */
package com.dradefen.cougard.presentation.view.circularprogress;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class CircularLoadingDrawable extends Drawable {

    private Paint mPaint;
    private float mProgress;
    /**
     * Fixed at 50 pixels whatever width and height are passed.
     */
    private int radius = 50;
    private int centerX;
    private int centerY;
    private int mColor;
    private int mBackgroundColor;
    private int mAlpha = 255;
    private int width;
    private int height;

    public CircularLoadingDrawable(int width, int height, int color, int backgroundColor, float progress){
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mColor = color;
        mBackgroundColor = backgroundColor;
        mProgress = progress;
        this.width = width;
        this.height = height;
    }

    @Override
    public void draw(Canvas canvas) {
        // The centre comes from the constructor size, not from getBounds.
        centerX = width / 2;
        centerY = height / 2;

        // draw outer circle (stroke)
        applyColor(mColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);
        canvas.drawCircle(centerX, centerY, radius, mPaint);

        // draw inner circle (fill, background colour)
        applyColor(mBackgroundColor);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, radius - 2, mPaint);

        // draw arc
        applyColor(mColor);
        RectF rectF = new RectF(centerX - radius + 2, centerY - radius + 2, centerX + radius - 2, centerY + radius - 2);
        // Progress 0.25 sweeps 90 degrees from -90, which is top to right; useCenter true fills a
        // wedge rather than a bare arc.
        canvas.drawArc(rectF, -90, mProgress * 360, true, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        mPaint.setAlpha(alpha);
    }

    private void applyColor(int color) {
        mPaint.setColor(color);
        // A colour alpha of 128 with mAlpha 128 gives 128 × 128 / 255 = 64.
        mPaint.setAlpha(Color.alpha(color) * mAlpha / 255);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
