/*
 * Lets an animator change the image view's width by writing the value into its layout params and
 * setting them again, which requests a new layout.
 */
package com.dradefen.cougard.presentation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView whose width can be animated: ObjectAnimator's "width" property lands in setWidth.
 */
public class UrlImageView extends AppCompatImageView {

    public UrlImageView(Context context) {
        super(context);
    }

    public UrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWidth(int width) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // A view that has no layout params yet ignores the call.
        if (params != null) {
            params.width = width;
            setLayoutParams(params);
        }
    }
}
