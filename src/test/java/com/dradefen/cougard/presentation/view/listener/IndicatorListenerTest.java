/*
 * Checks that IndicatorListener, added to a ViewPager with a 3000 ms delay, moves to the next page
 * once the delay passes after a page change. It also checks that the pager wraps from the last
 * page back to the first. The pager holds three empty pages from a minimal adapter.
 */
package com.dradefen.cougard.presentation.view.listener;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IndicatorListenerTest {

    @Test
    public void advancesAfterTheDelayAndWrapsToTheFirstPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return 3; }
            @Override public boolean isViewFromObject(@NonNull View view, @NonNull Object object) { return view == object; }
            @NonNull @Override public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
            @Override public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.setOffscreenPageLimit(2); // as TopListFragment keeps all its pages
        activity.setContentView(pager);
        pager.addOnPageChangeListener(new IndicatorListener(pager, 3000));
        // Idling lets the pager lay out its pages before the page change.
        shadowOf(getMainLooper()).idle();

        // Jumping to the last page, index 2, starts the wait. At 2900 ms the page is unchanged,
        // and by 3100 ms it has wrapped to 0.
        pager.setCurrentItem(2, false);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(2, pager.getCurrentItem());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(0, pager.getCurrentItem());
    }
}
