/*
 * Draws a faint full ring with an opaque arc over it, and runs a timer that grows the arc.
 * startRecordTimer stores the settings and posts the tick runnable. Each tick works out progress
 * from the uptime elapsed since the start, then posts itself again after interval ms until
 * totalTime is reached. At the end it pins progress at 100, reports onProgress(100) and then
 * onDone. stopRecordTimer and detaching from the window clear the running flag and any pending
 * tick.
 */
package com.dradefen.cougard.presentation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.dradefen.cougard.tool.CommonUtil;

/**
 * Ring drawn around a round preview. A timer sweeps an arc in the border color clockwise from
 * 12 o'clock; progress runs from 0 to 100.
 */
public class CircularProgressTimerView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float strokeWidth;
    private int borderColor = Color.WHITE;
    /**
     * Percent of the ring to fill. onDraw caps the sweep at 100, so larger values draw a full
     * ring.
     */
    private float progress;

    private long totalTime;
    private long interval;
    private long startTime;
    private boolean running;
    private TimerListener timerListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // Progress comes from elapsed wall time, not from counting ticks, so a late tick does
            // not slow the ring. For example, totalTime 10000 with 2500 ms elapsed gives progress
            // 25.
            long elapsed = SystemClock.uptimeMillis() - startTime;
            if (elapsed >= totalTime) {
                running = false;
                setProgress(100);
                if (timerListener != null) {
                    timerListener.onProgress(100);
                    timerListener.onDone();
                }
            } else {
                setProgress(elapsed * 100f / totalTime);
                if (timerListener != null) {
                    timerListener.onProgress(progress);
                }
                postDelayed(this, interval);
            }
        }
    };

    public CircularProgressTimerView(Context context) {
        this(context, null);
    }

    public CircularProgressTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = CommonUtil.dip2px(context, 4);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Fills the ring over totalTime ms, updating every interval ms.
     */
    public void startRecordTimer(long totalTime, long interval, TimerListener listener) {
        // Removing any pending tick first stops a restart from leaving two tick chains running at
        // once.
        removeCallbacks(tick);
        this.totalTime = totalTime;
        this.interval = interval;
        this.timerListener = listener;
        startTime = SystemClock.uptimeMillis();
        running = true;
        setProgress(0);
        // The first tick fires only after one interval, so the ring shows 0 until then.
        postDelayed(tick, interval);
    }

    public void stopRecordTimer() {
        running = false;
        removeCallbacks(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopRecordTimer();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = strokeWidth / 2;
        // The oval is inset by half the stroke width so the stroke's outer edge stays inside the
        // view and is not cut off.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        // setColor also sets the alpha channel, so each setAlpha must come after it. The track is
        // drawn at alpha 80 and the arc at full opacity.
        paint.setColor(borderColor);
        paint.setAlpha(80);
        canvas.drawOval(oval, paint);
        paint.setAlpha(255);
        // A start angle of -90 degrees is 12 o'clock, and a positive sweep goes clockwise. For
        // example, progress 25 gives a 90-degree sweep.
        canvas.drawArc(oval, -90, 360 * Math.min(100f, progress) / 100f, false, paint);
    }

    public interface TimerListener {
        void onDone();

        void onProgress(float progress);
    }
}
