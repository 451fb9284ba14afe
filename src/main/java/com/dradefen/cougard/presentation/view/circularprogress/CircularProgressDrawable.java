package com.dradefen.cougard.presentation.view.circularprogress;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Ring drawable in one of two modes. As a spinner, start() turns an arc that grows and shrinks
 * until stop(). With a fixed end angle set, it draws a still arc of that many degrees clockwise
 * from the start angle, as a progress ring.
 */
public class CircularProgressDrawable extends Drawable implements Animatable {

    private static final long ROTATION_PERIOD = 2000;
    private static final long SWEEP_PERIOD = 1200;
    private static final float MIN_SWEEP = 20;
    private static final float MAX_SWEEP = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float borderWidth;
    private final float startAngle;
    private float fixEndAngle = -1;
    private boolean running;
    private long startTime;

    public CircularProgressDrawable(int color, float borderWidth) {
        this(color, borderWidth, 90);
    }

    /**
     * startAngle is counted counter-clockwise from 3 o'clock, so 90 starts the fixed arc at
     * 12 o'clock.
     */
    public CircularProgressDrawable(int color, float borderWidth, float startAngle) {
        this.borderWidth = borderWidth;
        this.startAngle = startAngle;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Switches to the still progress arc, sweeping the given degrees.
     */
    public void setFixEndAngle(float fixEndAngle) {
        this.fixEndAngle = fixEndAngle;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        float inset = borderWidth / 2 + 0.5f;
        oval.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
    }

    @Override
    public void draw(Canvas canvas) {
        if (fixEndAngle >= 0) {
            canvas.drawArc(oval, -startAngle, fixEndAngle, false, paint);
            return;
        }
        if (!running) {
            return;
        }
        long elapsed = SystemClock.uptimeMillis() - startTime;
        float rotation = 360f * (elapsed % ROTATION_PERIOD) / ROTATION_PERIOD;
        float phase = (float) (elapsed % SWEEP_PERIOD) / SWEEP_PERIOD;
        float wave = (float) (1 - Math.cos(phase * 2 * Math.PI)) / 2;
        float sweep = MIN_SWEEP + (MAX_SWEEP - MIN_SWEEP) * wave;
        canvas.drawArc(oval, rotation - 90, sweep, false, paint);
        invalidateSelf();
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            startTime = SystemClock.uptimeMillis();
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        running = false;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
