/*
 * Extends ViewPager so that touch paging can be switched off or forced to intercept, and so that
 * page scroll animations run for a fixed duration. willIntercept and back are checked on each
 * touch event. setViewPagerScrollerDuraTion swaps in a FixedSpeedScroller by reflection.
 */
package com.dradefen.cougard.presentation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class SimpleViewPager extends ViewPager {
    private Context context;
    private boolean willIntercept = true;

    private boolean back = false;

    public SimpleViewPager(Context context) {
        super(context);
        this.context = context;
    }

    public SimpleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 触摸被禁用时不拦截；开启返回拦截时总是拦截
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With touch disabled, the pager neither intercepts nor consumes events, so swipes no
        // longer change pages.
        if (!willIntercept) return false;

        if (back) {
            return back;
        } else{
            // If the superclass throws IllegalArgumentException, this initial true is returned, so
            // the pager takes the gesture.
            boolean intercept = true;
            try {
                intercept = super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
            }
            return intercept;
        }
    }

    /**
     * true代表执行事件，表现为触摸有作用
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!willIntercept) return false;
        return super.onTouchEvent(ev);
    }

    public void setTouchIntercept(boolean willIntercept) {
        this.willIntercept = willIntercept;
    }

    public void setBackIntercept(boolean back){
        this.back = back;
    }


    /**
     * Any failure, such as the private field being absent, is swallowed and the default scroller
     * stays in place. The duration is in milliseconds and applies to every later page scroll.
     */
    public void setViewPagerScrollerDuraTion(int runtime) {
        try {
            // Replace ViewPager's private scroller to control the page scroll duration.
            Field field = ViewPager.class.getDeclaredField("mScroller");

            field.setAccessible(true);

            FixedSpeedScroller scroller = new FixedSpeedScroller(getContext(),
                    new DecelerateInterpolator());

            field.set(this, scroller);

            scroller.setmDuration(runtime);
        } catch (Exception e) {
        }
    }

    private class FixedSpeedScroller extends Scroller {
        private int mDuration = 1500;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        /**
         * Both overloads ignore the duration the caller passes and use mDuration instead, which is
         * 1500 ms until setmDuration changes it.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        public void setmDuration(int time) {
            mDuration = time;
        }

        public int getmDuration() {
            return mDuration;
        }
    }
}
