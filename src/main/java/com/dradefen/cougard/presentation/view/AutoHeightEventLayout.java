package com.dradefen.cougard.presentation.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Frame that watches the window's visible area and reports when the soft keyboard opens (with its
 * height) or closes.
 */
public class AutoHeightEventLayout extends FrameLayout {

    private OnSoftPopListener listener;
    private int keyboardHeight;
    private final Rect visibleRect = new Rect();

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::checkKeyboard;

    public AutoHeightEventLayout(Context context) {
        super(context);
    }

    public AutoHeightEventLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnSoftPopListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }

    /**
     * A covered strip at the bottom taller than a quarter of the screen is taken as the keyboard;
     * smaller ones are navigation bars.
     */
    private void checkKeyboard() {
        getWindowVisibleDisplayFrame(visibleRect);
        int screenHeight = getRootView().getHeight();
        int covered = screenHeight - visibleRect.bottom;
        int height = covered > screenHeight / 4 ? covered : 0;
        if (height == keyboardHeight) {
            return;
        }
        keyboardHeight = height;
        if (listener == null) {
            return;
        }
        if (height > 0) {
            listener.onSoftPop(height);
        } else {
            listener.onSoftClose();
        }
    }

    public interface OnSoftPopListener {
        void onSoftPop(int keyboardHeight);

        void onSoftClose();
    }
}
