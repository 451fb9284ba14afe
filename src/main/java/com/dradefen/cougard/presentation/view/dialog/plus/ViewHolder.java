/*
 * Inflates dialog content from the layout id given at construction; ListHolder extends it.
 */
package com.dradefen.cougard.presentation.view.dialog.plus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Dialog content inflated from a layout resource.
 */
public class ViewHolder {
    private final int layoutId;

    public ViewHolder(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * attachToRoot is false, so parent only supplies layout params and the caller adds the view.
     */
    View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(layoutId, parent, false);
    }
}
