/*
 * Fills a bar on a translucent track as a timer runs. The tick runnable reposts itself every
 * interval ms. Elapsed time is elapsedBeforeResume plus the uptime since resumedAt, so paused time
 * is never counted. pause folds the running time into elapsedBeforeResume, and resume restarts the
 * clock from now. When elapsed reaches totalTime, the bar is set full, elapsed is pinned at
 * totalTime, and doneAction runs once.
 */
package com.dradefen.cougard.presentation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar that fills from left to right over a set time. The timer can be paused and
 * resumed; progress is the filled fraction, from 0 to 1.
 */
public class LineTimerProgressBar extends View {

    private static final int PROGRESS_COLOR = Color.parseColor("#F2215C");
    private static final int TRACK_COLOR = 0x33FFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;

    private long totalTime;
    private long interval;
    /**
     * Time already used by earlier run periods; pause adds to it and startTimer resets it to 0.
     */
    private long elapsedBeforeResume;
    private long resumedAt;
    private boolean running;
    private Runnable doneAction;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // For example, with totalTime 5000, a pause after 2000 ms and then 1000 ms of running
            // after resume, elapsed is 3000 and progress is 0.6.
            long elapsed = elapsedBeforeResume + SystemClock.uptimeMillis() - resumedAt;
            if (elapsed >= totalTime) {
                running = false;
                // Pinning elapsed at totalTime makes resume's check fail, so a finished timer
                // cannot be restarted except through startTimer.
                elapsedBeforeResume = totalTime;
                setProgress(1f);
                if (doneAction != null) {
                    doneAction.run();
                }
            } else {
                setProgress((float) elapsed / totalTime);
                postDelayed(this, interval);
            }
        }
    };

    public LineTimerProgressBar(Context context) {
        super(context);
    }

    public LineTimerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts filling from empty over totalTime ms, redrawing every interval ms, and runs onDone
     * once the bar is full.
     */
    public void startTimer(long totalTime, long interval, Runnable onDone) {
        // Any pending tick is dropped first so a restart never runs two tick chains.
        removeCallbacks(tick);
        this.totalTime = totalTime;
        this.interval = interval;
        this.doneAction = onDone;
        elapsedBeforeResume = 0;
        resumedAt = SystemClock.uptimeMillis();
        running = true;
        setProgress(0);
        postDelayed(tick, interval);
    }

    public void pause() {
        // The guard stops a second pause from adding the same time twice.
        if (running) {
            running = false;
            elapsedBeforeResume += SystemClock.uptimeMillis() - resumedAt;
            removeCallbacks(tick);
        }
    }

    public void resume() {
        // Resume does nothing while running or after the bar has filled.
        if (!running && elapsedBeforeResume < totalTime) {
            running = true;
            resumedAt = SystemClock.uptimeMillis();
            postDelayed(tick, interval);
        }
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(TRACK_COLOR);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(PROGRESS_COLOR);
        // Progress above 1 is capped so the fill never goes past the track.
        canvas.drawRect(0, 0, getWidth() * Math.min(1f, progress), getHeight(), paint);
    }
}
