/*
 * Draws a full track circle and then a clockwise arc over it, using one shared paint whose colour
 * is switched between the two, so the track must be drawn first for the arc to sit on top.
 * setProgress stores the value and asks for a redraw; onDraw rebuilds the oval from the current
 * size and padding on every pass.
 */
package com.dradefen.cougard.presentation.view.circularprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dradefen.cougard.tool.CommonUtil;

/**
 * Ring showing a percentage: a gray track with a colored arc from 12 o'clock.
 */
public class CircularProgressView extends View {

    private static final int TRACK_COLOR = Color.parseColor("#D9D9D9");
    private static final int PROGRESS_COLOR = Color.parseColor("#F2215C");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float strokeWidth;
    private int progress;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Three dp converted to pixels; onDraw insets the oval by half of it so the round-capped
        // stroke stays inside the padded area.
        strokeWidth = CommonUtil.dip2px(context, 3);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Takes a percentage from 0 to 100.
     */
    public void setProgress(int progress) {
        // Out-of-range input is clamped, e.g. 150 becomes 100 and -5 becomes 0, so the arc never
        // goes past a full ring.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = strokeWidth / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        paint.setColor(TRACK_COLOR);
        canvas.drawOval(oval, paint);
        paint.setColor(PROGRESS_COLOR);
        // At -90 the arc starts at 12 o'clock; e.g. progress 25 gives 360 * 25 / 100 = 90 degrees,
        // ending at 3 o'clock.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
    }
}
