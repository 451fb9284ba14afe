/*
 * Auto-advances a ViewPager by having each page selection schedule a delayed move to the next
 * page, wrapping at the end, so the pager keeps cycling. Only one pending task is held in
 * turnAroundTask: a new selection replaces it, and a user drag cancels it until the next
 * selection.
 */
package com.dradefen.cougard.presentation.view.listener;

import androidx.viewpager.widget.ViewPager;

public class IndicatorListener implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private Runnable turnAroundTask;
    private long scrollDelay;

    public IndicatorListener(ViewPager viewPager, long scrollDelay) {
        this.mViewPager = viewPager;
        this.scrollDelay = scrollDelay;
    }

    //监听滑动中的状态
    //Listener page scrolled
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    //监听页面状态  Listener page selected status
    @Override
    public void onPageSelected(final int position) {
        if (mViewPager != null) {
            // Cancels the previous page's pending advance so only one timer is queued.
            mViewPager.removeCallbacks(turnAroundTask);
            turnAroundTask = () -> {
                // The adapter and count are checked again when the task runs because the pager may
                // change during the delay; a zero count would also make the modulo below divide by
                // zero.
                if (mViewPager != null && mViewPager.getAdapter() != null
                        && mViewPager.getAdapter().getCount() > 0) {
                    int currentPosition = position;
                    // Wraps to the first page after the last, e.g. 3 pages at position 2 go to
                    // 0.
                    mViewPager.setCurrentItem((currentPosition + 1) % mViewPager.getAdapter().getCount(), true);
                }
            };
            mViewPager.postDelayed(turnAroundTask, scrollDelay);
        }
    }

    //监听滑动状态更改
    //Listener page scrolled status change
    @Override
    public void onPageScrollStateChanged(int state) {
        // A user drag stops the pending advance; the next onPageSelected schedules a new one.
        if (state == ViewPager.SCROLL_STATE_DRAGGING && turnAroundTask != null) {
            mViewPager.removeCallbacks(turnAroundTask);
            turnAroundTask = null;
        }
    }

}
