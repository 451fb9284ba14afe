package org.libpag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for libpag's PAGView (its native renderer cannot load here): a plain view that keeps the
 * animation file, repeat count and play state it is given, and draws nothing.
 */
public class PAGView extends View {
    private String path;
    private int repeatCount = 1;
    private boolean playing;

    public PAGView(Context context) {
        super(context);
    }

    public PAGView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes a file path or an "assets://name" path; returns whether a path was given. */
    public boolean setPath(String path) {
        this.path = path;
        return path != null && !path.isEmpty();
    }

    public String getPath() {
        return path;
    }

    /** 0 repeats without end. */
    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void play() {
        playing = path != null;
    }

    public boolean isPlaying() {
        return playing;
    }
}
