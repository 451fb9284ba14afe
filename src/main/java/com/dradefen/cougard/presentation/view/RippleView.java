/*
 * Draws a solid centre circle surrounded by rings that grow outward and fade, and redraws itself
 * every 20 ms. onMeasure fixes the centre, and init reads sizes and colours and seeds one ring.
 * Each onDraw advances every ring, adds and drops rings, then paints the centre circle over them.
 */
package com.dradefen.cougard.presentation.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dradefen.cougard.R;

import java.util.ArrayList;
import java.util.List;

public class RippleView extends View {

    private Paint centerPaint, spreadPaint;
    private float centerX, centerY;
    private int radius, maxRadius, distance;
    /**
     * Parallel lists: index i of spreadRadius and alphas describe the same ring, namely its extra
     * radius beyond the centre circle and its alpha.
     */
    private List<Integer> spreadRadius = new ArrayList<>();
    private List<Integer> alphas = new ArrayList<>();

    private static final long POST_DELAY = 20;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        centerX = MeasureSpec.getSize(widthMeasureSpec)/2;
        centerY = MeasureSpec.getSize(heightMeasureSpec)/2;
    }

    /**
     * Each integer attribute defaults to the field's current value, which is 0 at construction, so
     * an unset distance leaves rings that never grow or fade.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        //实例化自定义属性数组
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RippleView, defStyleAttr, 0);
        //从数组里面获取我们定义的属性
        radius = typedArray.getInt(4, radius);
        maxRadius = typedArray.getInt(3, maxRadius);
        int innerColor = typedArray.getColor(0, ContextCompat.getColor(context, R.color.reply));
        int spreadColor = typedArray.getColor(5, ContextCompat.getColor(context, R.color.reply));
        distance = typedArray.getInt(2, distance);
        //回收数组
        typedArray.recycle();

        centerPaint = new Paint();
        centerPaint.setColor(innerColor);
        centerPaint.setAntiAlias(true);

        final int initOpaque = 255;    //透明度
        alphas.add(initOpaque);
        spreadRadius.add(0);
        spreadPaint = new Paint();
        spreadPaint.setAntiAlias(true);
        spreadPaint.setAlpha(255);
        spreadPaint.setColor(spreadColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < spreadRadius.size(); i++) {
            int alpha = alphas.get(i);
            spreadPaint.setAlpha(alpha);
            int radius = spreadRadius.get(i);
            canvas.drawCircle(centerX, centerY, this.radius + radius, spreadPaint);

            // Each frame a ring gains distance pixels and loses distance alpha, with alpha floored
            // at 1: with distance 5, a new ring goes from alpha 255 and offset 0 to 250 and 5.
            // Because the floor keeps alpha above 0, growth stops only once the offset reaches
            // 300.
            if (alpha > 0 && radius < 300) {
                alpha = alpha - distance > 0 ? alpha - distance : 1;
                alphas.set(i, alpha);
                radius += distance;
                spreadRadius.set(i, radius);
            }
        }

        // A new ring starts once the newest one passes maxRadius, and the list is cut back to 7
        // whenever it reaches 8 by dropping the oldest ring.
        if (spreadRadius.get(spreadRadius.size() - 1) > maxRadius) {
            spreadRadius.add(0);
            alphas.add(255);
        }
        if (spreadRadius.size() >= 8) {
            alphas.remove(0);
            spreadRadius.remove(0);
        }

        // This uses the radius field, because the loop's local radius is out of scope here; it is
        // drawn last so the centre circle covers the inner part of every ring.
        canvas.drawCircle(centerX, centerY, radius, centerPaint);

        // Schedules the next frame, so the animation keeps running for as long as the view keeps
        // being drawn.
        postInvalidateDelayed(POST_DELAY);
    }
}
