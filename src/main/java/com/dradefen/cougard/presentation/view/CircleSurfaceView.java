package com.dradefen.cougard.presentation.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * SurfaceView clipped to the circle inscribed in its bounds, for a round camera preview.
 */
public class CircleSurfaceView extends SurfaceView {

    public CircleSurfaceView(Context context) {
        this(context, null);
    }

    public CircleSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The circle's diameter is the shorter side, and the offsets center it. For
                // example, a 300x200 view gives size 200, left 50 and top 0, so the oval spans
                // 50,0 to 250,200.
                int size = Math.min(view.getWidth(), view.getHeight());
                int left = (view.getWidth() - size) / 2;
                int top = (view.getHeight() - size) / 2;
                outline.setOval(left, top, left + size, top + size);
            }
        });
        // The outline alone does not clip drawing; this call makes the view clip its content to
        // the oval.
        setClipToOutline(true);
    }
}
