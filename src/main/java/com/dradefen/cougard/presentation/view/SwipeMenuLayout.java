/*
 * The row's open amount is its own horizontal scroll, held between 0 and the summed width of the
 * visible menu children. onMeasure sizes the content from the parent's spec and each menu at its
 * own width and the content's height. onLayout then puts the menus one after another just past the
 * right edge, so scrolling left slides them in. Both touch methods record the down point,
 * startsDrag decides when a horizontal drag begins, onTouchEvent follows the finger, and up or
 * cancel animates to fully open or shut.
 */
package com.dradefen.cougard.presentation.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * List row whose first child is the content and whose other children form a menu hidden on the
 * right. Dragging the row left reveals the menu; on release it snaps open or shut. A tap on the
 * content of an open row shuts it.
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * Distance in pixels a finger must travel before a drag starts, taken from the platform's
     * scaled touch slop.
     */
    private final int touchSlop;
    private boolean swipeEnable = true;
    /**
     * Sum of the measured widths of the visible menu children, rebuilt on each onMeasure; it is
     * the upper bound for the scroll and sets the snap point.
     */
    private int menuWidth;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;
    /**
     * Set on down when the touch lands on the still-visible part of the content of an open row;
     * the row then takes the whole gesture and shuts on up instead of passing a click to the
     * content.
     */
    private boolean closeOnUp;
    /**
     * The running snap animation. It is cancelled before a new one starts or when swiping is
     * turned off, so two animations never drive the scroll at once.
     */
    private ValueAnimator animator;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Turning swiping off also shuts the menu at once.
     */
    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        if (!swipeEnable) {
            if (animator != null) {
                // Cancelled first, so that a running snap cannot scroll the row open again after
                // the jump to 0.
                animator.cancel();
            }
            scrollTo(0, 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reset before summing, so menus that became GONE stop counting.
        menuWidth = 0;
        if (getChildCount() == 0) {
            setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
            return;
        }
        View content = getChildAt(0);
        LayoutParams contentParams = content.getLayoutParams();
        content.measure(getChildMeasureSpec(widthMeasureSpec, 0, contentParams.width),
                getChildMeasureSpec(heightMeasureSpec, 0, contentParams.height));
        int height = content.getMeasuredHeight();
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) {
                continue;
            }
            // Menus get an unspecified width, so each takes the width its layout params ask for,
            // and exactly the content's height, so every menu fills the row's height.
            menu.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
                    menu.getLayoutParams().width), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            menuWidth += menu.getMeasuredWidth();
        }
        // The row's own width follows the content alone; the menus lie outside the measured bounds
        // and only come into view by scrolling.
        setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        View content = getChildAt(0);
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        // Menus start at the row's measured width. For example, on a 1080 px row, menus 200 and
        // 150 px wide sit at 1080 to 1280 and 1280 to 1430, and menuWidth is 350.
        int left = getMeasuredWidth();
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) {
                continue;
            }
            menu.layout(left, 0, left + menu.getMeasuredWidth(), menu.getMeasuredHeight());
            left += menu.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // Touch on the visible part of the content while open: shut instead of clicking.
                closeOnUp = getScrollX() > 0 && ev.getX() < getWidth() - getScrollX();
                // Returning true takes the gesture before the content sees it. With scrollX 350 on
                // a 1080 px row, the content shows where x is below 730: a down at 500 shuts the
                // row, while a down at 900 lands on a menu child and reaches it.
                return closeOnUp;
            case MotionEvent.ACTION_MOVE:
                // A move that starts a horizontal drag takes the gesture from the children; other
                // moves leave it with them.
                if (swipeEnable && startsDrag(ev)) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                // Down arrives here when no child took it or when closeOnUp intercepted it;
                // claiming it is what lets the later moves and the up arrive.
                return swipeEnable || closeOnUp;
            case MotionEvent.ACTION_MOVE:
                if (!swipeEnable) {
                    break;
                }
                if (!dragging && !startsDrag(ev)) {
                    break;
                }
                // The scroll grows as the finger moves left. With scrollX 100, lastX 500 and a
                // move to 460, x is 140, and it is then clamped to 0..menuWidth.
                int x = (int) (getScrollX() + lastX - ev.getX());
                scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Snaps open past half the menu: with menuWidth 350 the half is 175, so a
                    // release at 176 opens to 350 and one at 175 shuts to 0.
                    smoothScrollTo(getScrollX() > menuWidth / 2 ? menuWidth : 0);
                } else if (closeOnUp) {
                    smoothScrollTo(0);
                }
                dragging = false;
                closeOnUp = false;
                break;
        }
        // Every event is consumed, so the rest of the gesture keeps coming here.
        return true;
    }

    private boolean startsDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        // A drag starts only once the horizontal travel from the down point passes the slop and
        // exceeds the vertical travel, so vertical scrolling of a list still works; the flag stays
        // set until up or cancel clears it.
        if (dx > touchSlop && dx > dy) {
            dragging = true;
            // lastX moves to the current point, so the scroll follows the finger from here instead
            // of jumping by the slop distance.
            lastX = ev.getX();
            // Stops the parent, such as a scrolling list, from taking over the rest of the
            // gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    private void smoothScrollTo(int target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(getScrollX(), target);
        animator.setDuration(200);
        animator.addUpdateListener(a -> scrollTo((int) a.getAnimatedValue(), 0));
        animator.start();
    }
}
