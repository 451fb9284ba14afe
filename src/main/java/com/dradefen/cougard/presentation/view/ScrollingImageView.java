/*
 * Fills the view with bitmaps stacked vertically and scrolls them, looping over a randomly
 * generated sequence. The constructor loads the bitmaps through the shared BITMAP_LOADER, repeats
 * each one according to a weight array, and fills scene with random picks from that pool. onDraw
 * walks scene from arrayIndex and offset to tile the visible area, then moves offset on and asks
 * for another frame while started. start, stop and setSpeed only change the state that onDraw
 * reads and request a redraw.
 */
package com.dradefen.cougard.presentation.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dradefen.cougard.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class ScrollingImageView extends View {

    public interface ScrollingImageViewBitmapLoader {
        Bitmap loadBitmap(Context context, int resourceId);
    }

    /**
     * Public static hook used by every instance at construction, so replacing it changes how all
     * views created afterwards load their images; the default decodes the resource with
     * BitmapFactory.
     */
    public static ScrollingImageViewBitmapLoader BITMAP_LOADER = new ScrollingImageViewBitmapLoader() {
        public Bitmap loadBitmap(Context context, int resourceId) {
            return BitmapFactory.decodeResource(context.getResources(), resourceId);
        }
    };

    private List<Bitmap> bitmaps;
    private int[] scene;

    /** The vertical scroll step in pixels per frame. Negative speeds draw
     * the bitmaps from the bottom up. */
    private float speed;
    private int arrayIndex = 0;
    private Rect clipBounds = new Rect();
    private Rect mRect = new Rect();

    private float offset = 0;
    private boolean isStarted;

    public ScrollingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ParallaxView, 0, 0);
        boolean autoStart;
        try {
            // Auto start is selected when attribute 0 is 0, which is also its default, so views
            // start scrolling unless the attribute is set otherwise.
            autoStart = (typedArray.getInt(0, 0) == 0);
            speed = typedArray.getDimension(3, 10f);

            // Number of entries in the randomly generated scene.
            int bufferSize = typedArray.getInt(2, 1000);

            // How many times each bitmap is repeated in the pool the scene is drawn from.
            int numbersArrayId = typedArray.getResourceId(1, 0);
            int[] numbers = new int[0];
            if (numbersArrayId > 0) {
                numbers = getResources().getIntArray(numbersArrayId);
            }

            // Each bitmap that goes into the scrolling pattern
            int imagesArrayId;
            int imagesArrayType;
            // The layout preview always takes the single-image path for attribute 4 and never
            // reads a drawable array.
            if (isInEditMode()) {
                imagesArrayId = 4;
                imagesArrayType = TypedValue.TYPE_STRING;
            } else {
                imagesArrayId = 4;
                imagesArrayType = typedArray.peekValue(imagesArrayId).type;
            }
            if (imagesArrayType == TypedValue.TYPE_REFERENCE) {
                int stringArrayId = typedArray.getResourceId(4, 0);
                TypedArray imageArray = getResources().obtainTypedArray(stringArrayId);
                try {
                    int numberTotal = 0;
                    for (int n: numbers) {
                        numberTotal += n;
                    }
                    // Each image is added max(1, numbers[i]) times to the pool, or once when no
                    // weight is given. For example, numbers {3, 1} with two images makes the pool
                    // A, A, A, B, so scene picks A about three times in four.
                    bitmaps = new ArrayList<Bitmap>(Math.max(imageArray.length(), numberTotal));
                    for (int i = 0; i < imageArray.length(); i++) {
                        int count = (numbers.length > 0 && i < numbers.length)
                                ? Math.max(1, numbers[i])
                                : 1;
                        Bitmap bm = BITMAP_LOADER.loadBitmap(getContext(), imageArray.getResourceId(i, 0));
                        for (int k = 0; k < count; k++) {
                            bitmaps.add(bm);
                        }

                    }
                    // Set up a random scene
                    Random random = new Random();
                    // Each scene entry is an index into bitmaps, so the same Bitmap object can
                    // repeat without being loaded again.
                    scene = new int[bufferSize];
                    for (int i = 0; i < scene.length; i++) {
                        scene[i] = random.nextInt(bitmaps.size());
                    }
                } finally {
                    imageArray.recycle();
                }
            } else if (imagesArrayType == TypedValue.TYPE_STRING) {

                Bitmap bm = BITMAP_LOADER.loadBitmap(getContext(), typedArray.getResourceId(4, 0));
                // A failed decode leaves an empty list, which onDraw checks before it touches
                // scene.
                if (bm != null) {
                    bitmaps = Collections.singletonList(bm);
                    scene = new int[]{0};
                } else {
                    bitmaps = Collections.emptyList();
                }
            }
        } finally {
            typedArray.recycle();
        }

        if (autoStart) {
            start();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            // Nothing is drawn in edit mode.
            return;
        }

        super.onDraw(canvas);
        if (canvas == null || bitmaps.isEmpty()) {
            return;
        }
        canvas.getClipBounds(clipBounds);

        // Move the offset down by the necessary images so that we don't have to traverse those
        // every frame.
        while (offset <= -getBitmap(arrayIndex).getHeight()) {
            // Example: with 100-pixel bitmaps and an offset of -130, one pass adds 100 to give -30
            // and moves arrayIndex on by one entry, wrapping at the end of scene.
            offset += getBitmap(arrayIndex).getHeight();
            arrayIndex = (arrayIndex + 1) % scene.length;
        }

        // Draw the bitmaps starting from the current offset until the whole view is filled.
        float yOffset = offset;
        int deltaIndex = 0;
        while (yOffset < clipBounds.height()) {
            // Each bitmap is stretched to the view width but keeps its own height, so consecutive
            // rows meet without gaps or overlap.
            Bitmap bm = getBitmap((arrayIndex + deltaIndex) % scene.length);
            // Draw the bitmaps one after another
            int h = bm.getHeight();
            mRect.left = 0;
            mRect.top = (int) getBitmapTop(h, yOffset);
            mRect.right = getWidth();
            mRect.bottom = mRect.top + h;
            canvas.drawBitmap(bm, null, mRect, null);
            yOffset += h;
            deltaIndex++;
        }

        // Offset always decreases by the magnitude of speed, and direction comes only from
        // getBitmapTop; once stopped, or when speed is 0, no further frame is posted after this
        // draw.
        if (isStarted && speed != 0) {
            offset -= Math.abs(speed);
            postInvalidateOnAnimation();
        }
    }

    private Bitmap getBitmap(int index) {
        int bitmapIndex = scene[index];
        return bitmaps.get(bitmapIndex);
    }

    /**
     * For negative speed the position is mirrored from the bottom: with a clip height of 800, a
     * bitmap height of 100 and a yOffset of 0, the top is 700, so tiles stack upward.
     */
    private float getBitmapTop(float height, float yOffset) {
        return speed < 0
                ? clipBounds.height() - height - yOffset
                : yOffset;
    }

    public void start() {
        if (!isStarted) {
            isStarted = true;
            postInvalidateOnAnimation();
        }
    }

    /**
     * Clearing the flag stops onDraw from posting more frames, and invalidate draws once more at
     * the current offset.
     */
    public void stop() {
        if (isStarted) {
            isStarted = false;
            invalidate();
        }
    }

    /**
     * When already started, this posts a frame, which restarts the frame loop if it had halted
     * because speed was 0.
     */
    public void setSpeed(float value) {
        this.speed = value;
        if (isStarted) {
            postInvalidateOnAnimation();
        }
    }
}
