package com.dradefen.cougard.presentation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SectorCornerView extends View {

    private int mColor;
    private Paint mPaint;

    public SectorCornerView(Context context) {
        this(context, null);
    }

    public SectorCornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colour is fixed; attrs are not read.
        mColor = Color.parseColor("#EE0C75");
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(10);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The arc sweeps clockwise from 3 o'clock, so 0 to 90 with the centre fills the
        // lower-right quarter wedge. The oval uses the view's own width, since getRight() is in
        // parent coordinates and equals the width only when the left edge is 0.
        RectF oval = new RectF(0f, 0f, getMeasuredWidth(), getMeasuredWidth());
        canvas.drawArc(oval, 0, 90, true, mPaint);
    }
}
