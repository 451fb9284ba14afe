/*
 * Stores a bar count and a selected index, and each change only triggers a redraw. onMeasure makes
 * the view one bar tall plus vertical padding. onDraw splits the padded width into count equal
 * bars with fixed gaps between them and draws each as a pill in one of two colors.
 */
package com.dradefen.cougard.presentation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dradefen.cougard.tool.CommonUtil;

/**
 * Row of equal bars spread over the view's width, one per photo, with the selected bar opaque
 * white and the others translucent.
 */
public class LineIndicator extends View {

    private static final int SELECTED_COLOR = 0xFFFFFFFF;
    private static final int NORMAL_COLOR = 0x66FFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * The gap between bars and the bar height are in pixels, converted from dp when the view is
     * created.
     */
    private final int gap;
    private final int lineHeight;
    private int count;
    private int selected;

    public LineIndicator(Context context) {
        this(context, null);
    }

    public LineIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = CommonUtil.dip2px(context, 4);
        lineHeight = CommonUtil.dip2px(context, 3);
    }

    /**
     * Shows count bars with the first one selected.
     */
    public void createIndicators(int count) {
        this.count = count;
        this.selected = 0;
        invalidate();
    }

    public void select(int index) {
        // The index is not checked. An index outside 0..count-1 leaves every bar translucent.
        this.selected = index;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = lineHeight + getPaddingTop() + getPaddingBottom();
        // Width follows the parent's spec. The height asks for exactly one bar plus padding, and
        // resolveSize reduces it if the parent allows less.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no count set, or zero bars, nothing is drawn, which also avoids dividing by zero
        // below.
        if (count <= 0) {
            return;
        }
        float left = getPaddingLeft();
        // The gaps are taken out before the width is split. For example, 300 px with no padding, 3
        // bars and a 10 px gap leaves 280, so each bar is about 93.3 px wide.
        float available = getWidth() - getPaddingLeft() - getPaddingRight() - gap * (count - 1);
        float lineWidth = available / count;
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        // A corner radius of half the bar height rounds each end into a half circle.
        float corner = (bottom - top) / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selected ? SELECTED_COLOR : NORMAL_COLOR);
            rect.set(left, top, left + lineWidth, bottom);
            canvas.drawRoundRect(rect, corner, corner, paint);
            left += lineWidth + gap;
        }
    }
}
