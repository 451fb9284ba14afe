package com.dradefen.cougard.presentation.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * ClickableSpan that hands the click to a listener and leaves the text look to the other spans
 * set on the same range.
 */
public class ClickableSpanListener extends ClickableSpan {

    private final View.OnClickListener listener;

    public ClickableSpanListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
    }
}
