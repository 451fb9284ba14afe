/*
 * Draws a centred row of dots, one per page of the attached ViewPager, in one colour for the
 * selected page and another for the rest. An internal listener on the pager updates the selection,
 * redraws and forwards every page event to the listener set with setOnPageChangeListener.
 * setViewPager moves that internal listener from the previous pager to the new one. The page count
 * is read only in setViewPager.
 */
package com.dradefen.cougard.presentation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.dradefen.cougard.tool.CommonUtil;

/**
 * Row of dots, one per page of a ViewPager, with the current page's dot highlighted. Page changes
 * are passed on to the listener given with setOnPageChangeListener.
 */
public class CircleIndicator extends View {

    private static final int SELECTED_COLOR = Color.parseColor("#F2215C");
    private static final int NORMAL_COLOR = Color.parseColor("#D9D9D9");

    /**
     * One paint serves every dot; its colour is changed per dot in onDraw.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius;
    private final int gap;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private int count;
    private int selected;
    /**
     * Set by onPageSelected and checked by the post in setViewPager, so the listener is not told
     * twice about the starting page.
     */
    private boolean pageSelectedSinceAttach;

    private final ViewPager.OnPageChangeListener internalListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Marks that a real selection happened, which cancels the pending starting report.
            pageSelectedSinceAttach = true;
            selected = position;
            invalidate();
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = CommonUtil.dip2px(context, 3);
        gap = CommonUtil.dip2px(context, 8);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * Draws one dot per adapter page and follows the pager. Unless a page is selected first, the
     * listener is told about the current page on the next main-loop turn, so that it sees a
     * starting selection even when the pager stays on page 0.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(internalListener);
        }
        viewPager = pager;
        // A pager without an adapter gives zero pages, so nothing is drawn.
        count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        selected = pager.getCurrentItem();
        pager.addOnPageChangeListener(internalListener);
        // Width depends on count, so a new layout pass is needed as well as a redraw.
        requestLayout();
        invalidate();

        pageSelectedSinceAttach = false;
        pager.post(() -> {
            // The viewPager == pager check drops this post when setViewPager was called again with
            // another pager in the meantime.
            if (!pageSelectedSinceAttach && viewPager == pager && pageChangeListener != null) {
                pageChangeListener.onPageSelected(pager.getCurrentItem());
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With 3 pages, radius 6 px and gap 16 px: 3*12 + 2*16 = 68 px plus padding; with no pages
        // only the padding remains.
        int width = count > 0 ? count * radius * 2 + (count - 1) * gap : 0;
        width += getPaddingLeft() + getPaddingRight();
        int height = radius * 2 + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the parent's exact size, or the wanted size capped by an at-most
        // limit.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count <= 0) {
            return;
        }
        int contentWidth = count * radius * 2 + (count - 1) * gap;
        // The row is centred in the view width, and x starts at the first dot's centre, one radius
        // in.
        float x = (getWidth() - contentWidth) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selected ? SELECTED_COLOR : NORMAL_COLOR);
            canvas.drawCircle(x, y, radius, paint);
            // Each next centre lies one diameter plus the gap further right.
            x += radius * 2 + gap;
        }
    }
}
