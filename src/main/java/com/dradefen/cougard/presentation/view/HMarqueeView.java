package com.dradefen.cougard.presentation.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal RecyclerView that, once started, scrolls itself to the left without end. Pair it
 * with an adapter whose item count is effectively unbounded.
 */
public class HMarqueeView extends RecyclerView {

    private final int step;
    private boolean running;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (running) {
                scrollBy(step, 0);
                postOnAnimation(this);
            }
        }
    };

    public HMarqueeView(Context context) {
        this(context, null);
    }

    public HMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        step = Math.max(1, Math.round(getResources().getDisplayMetrics().density / 2));
    }

    public void start() {
        running = true;
        removeCallbacks(scrollTask);
        post(scrollTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
