package com.dradefen.cougard.presentation.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that counts up (or down) from the number it shows to a new number.
 */
public class NumberRunningTextView extends TextView {

    private static final long DURATION = 1000;

    private int currentValue;
    private ValueAnimator animator;

    public NumberRunningTextView(Context context) {
        super(context);
    }

    public NumberRunningTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs the shown number to the given one. Text that is not a whole number is shown as it is.
     */
    public void setContent(String content) {
        int target;
        try {
            target = Integer.parseInt(content.trim());
        } catch (NumberFormatException | NullPointerException e) {
            setText(content);
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(currentValue, target);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            currentValue = (int) animation.getAnimatedValue();
            setText(String.valueOf(currentValue));
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.end();
        }
        super.onDetachedFromWindow();
    }
}
