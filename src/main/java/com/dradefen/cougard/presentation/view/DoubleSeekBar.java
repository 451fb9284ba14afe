/*
 * Draws a horizontal two-thumb range slider and lets the user drag, tap or multi-touch its min and
 * max thumbs, reporting the chosen integer values to a RangeSliderListener. init reads colors and
 * sizes from the theme and from XML attributes. onMeasure lays the track out between fixed side
 * paddings, computes the value-per-pixel factor and places both thumbs, so values only mean
 * something after measurement. Thumb positions are kept as pixel x coordinates and turned into
 * values on demand by getSelectedMin and getSelectedMax. onTouchEvent tracks pointer IDs per thumb
 * in two sets and animates a thumb larger while it is held and smaller when its last pointer
 * lifts, and onDraw paints the track, the selected segment and the thumbs from that shared state.
 */
package com.dradefen.cougard.presentation.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.tool.CommonUtil;

import java.util.HashSet;
import java.util.Set;

public class DoubleSeekBar extends View {

    private static final int DEFAULT_MAX = 100;
    private static final int DEFAULT_INSIDE_RANGE_STROKE_WIDTH = (int) 4;
    private static final int DEFAULT_OUTSIDE_RANGE_STROKE_WIDTH = (int) 4;
    private static final int DEFAULT_PRESSED_RADIUS = (int) 40;
    private static final int DEFAULT_UNPRESSED_RADIUS = (int) 15;
    /**
     * Half-width of the square hit box around each thumb centre, used by isTouchingMinTarget and
     * isTouchingMaxTarget; it is computed once from the application context when the class is
     * initialised.
     */
    private static final int DEFAULT_TOUCH_TARGET_SIZE = (int) Math.round(CommonUtil.dip2px(CougarDApp.getContext(), 40f));
    /**
     * Pixels left blank at each end of the track; onMeasure subtracts it twice, so a
     * 1080-pixel-wide view gets a 920-pixel line from x = 80 to x = 1000.
     */
    private static final int HORIZONTAL_PADDING = (int) 10 * 8;

    /**
     * One Paint is reused by every draw step, so each step sets its own color and stroke width
     * before drawing.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Radii as currently drawn; the ObjectAnimators write them through setMinTargetRadius and
     * setMaxTargetRadius while a thumb grows or shrinks.
     */
    private float minTargetRadius = 0;
    private float maxTargetRadius = 0;
    private float unpressedRadius;
    private float pressedRadius;
    /**
     * Thumb centres as pixel x coordinates on the track, not values; 0 means not yet placed, which
     * onMeasure uses to tell a first layout from a re-layout.
     */
    private int minPosition = 0;
    private int maxPosition = 0;
    private int targetColor;
    private int targetDrawable;
    private int insideRangeColor;
    private int outsideRangeColor;
    private float insideRangeLineStrokeWidth;
    private float outsideRangeLineStrokeWidth;
    private int midY = 0;
    private int lineLength;
    private int lineStartX;
    private int lineEndX;
    /**
     * max minus min; setMin and setMax keep it current, but convertFactor only picks up a change
     * on the next onMeasure.
     */
    private int range;
    /**
     * Value units per pixel of track, range divided by lineLength.
     */
    private float convertFactor;
    private int colorControlNormal;
    private int colorControlHighlight;
    private ObjectAnimator minAnimator;
    private ObjectAnimator maxAnimator;
    /**
     * Pointer IDs rather than indices, because an ID stays fixed for the life of a pointer while
     * indices shift as other fingers go down and up; a set also lets several fingers hold the same
     * thumb.
     */
    private Set<Integer> isTouchingMinTarget = new HashSet<>();
    private Set<Integer> isTouchingMaxTarget = new HashSet<>();
    private RangeSliderListener rangesliderListener;
    /**
     * True when the min thumb was grabbed last; on a new touch that thumb is hit-tested first, so
     * when both thumbs overlap the last-used one is picked up.
     */
    boolean lastTouchedMin;

    private int min = 0;
    private int max = DEFAULT_MAX;

    /**
     * Optional initial values from setStartingMinMax, applied only while the matching position is
     * still 0.
     */
    private Integer startingMin;
    private Integer startingMax;

    public DoubleSeekBar(Context context) {
        super(context);
        init(null);
    }

    public DoubleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public DoubleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Runs from every constructor: theme defaults first, then any XML attributes override them,
     * then both thumbs start at the unpressed radius and range is derived from the final min and
     * max. The animators are created here so onTouchEvent can always call cancel or isRunning on
     * them.
     */
    public void init(AttributeSet attrs) {
        getDefaultColors();
        getDefaultMeasurements();
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.DoubleSeekBar, 0, 0);
            targetColor = typedArray.getColor(0, colorControlNormal);
            targetDrawable = typedArray.getResourceId(8, 0);
            insideRangeColor = typedArray.getColor(0, colorControlNormal);
            outsideRangeColor = typedArray.getColor(4, colorControlHighlight);
            min = typedArray.getInt(3, min);
            max = typedArray.getInt(2, max);
            unpressedRadius = typedArray.getDimension(9, unpressedRadius);
            pressedRadius = typedArray.getDimension(6, pressedRadius);
            insideRangeLineStrokeWidth = typedArray.getDimension(1, insideRangeLineStrokeWidth);
            outsideRangeLineStrokeWidth = typedArray.getDimension(5, outsideRangeLineStrokeWidth);
            // The TypedArray is returned to the system here and must not be read afterwards.
            typedArray.recycle();
        }

        maxTargetRadius = minTargetRadius = unpressedRadius;
        range = max - min;
        minAnimator = getMinTargetAnimator(true);
        maxAnimator = getMaxTargetAnimator(true);
    }

    /**
     * Each color is looked up from the platform attribute first, then from the app's own attribute
     * of the same name, and finally falls back to a fixed color resource.
     */
    private void getDefaultColors() {
        TypedValue typedValue = new TypedValue();

        TypedArray a = getContext().obtainStyledAttributes(typedValue.data, new int[] {
                android.R.attr.colorControlNormal, android.R.attr.colorControlHighlight });
        TypedArray b = getContext().obtainStyledAttributes(typedValue.data, new int[] {
                R.attr.colorControlNormal, R.attr.colorControlHighlight });

        colorControlNormal = a.getColor(0, b.getColor(0, getResources().getColor(R.color.brown)));
        colorControlHighlight = a.getColor(1, b.getColor(1, getResources().getColor(android.R.color.black)));

        int controlActivated = colorControlNormal;
        targetColor = controlActivated;
        insideRangeColor = colorControlHighlight;

        a.recycle();
        b.recycle();
    }

    private void getDefaultMeasurements() {
        // Each size is rounded to whole pixels before being stored in its float field.
        pressedRadius = (int) Math.round(CommonUtil.dip2px(CougarDApp.getContext(), 40f));
        unpressedRadius = (int) Math.round(CommonUtil.dip2px(CougarDApp.getContext(), 15f));
        insideRangeLineStrokeWidth = (int) Math.round(CommonUtil.dip2px(CougarDApp.getContext(), 4f));
        outsideRangeLineStrokeWidth = (int) Math.round(CommonUtil.dip2px(CougarDApp.getContext(), 4f));
    }

    /**
     * Builds, but does not start, an animator from the current radius to the pressed or unpressed
     * size, so a press or release that interrupts a running animation continues from where the
     * thumb is instead of jumping. Each frame invalidates the view so onDraw picks up the new
     * radius; the property name must match setMinTargetRadius or ObjectAnimator cannot find the
     * setter.
     */
    private ObjectAnimator getMinTargetAnimator(boolean touched) {
        final ObjectAnimator animator = ObjectAnimator.ofFloat(this, "minTargetRadius", new float[] {this.minTargetRadius, touched ? this.pressedRadius : this.unpressedRadius});
        animator.addUpdateListener(
                animation -> invalidate()
        );

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator.removeAllListeners();
                super.onAnimationEnd(animation);
            }
        });

        animator.setInterpolator(new AccelerateInterpolator());

        return animator;
    }

    /**
     * Same as getMinTargetAnimator but drives maxTargetRadius through setMaxTargetRadius.
     */
    private ObjectAnimator getMaxTargetAnimator(boolean touched) {
        final ObjectAnimator animator = ObjectAnimator.ofFloat(this, "maxTargetRadius", new float[] {this.maxTargetRadius, touched ? this.pressedRadius : this.unpressedRadius});
        animator.addUpdateListener(
                animation -> invalidate()
        );

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator.removeAllListeners();
            }
        });

        animator.setInterpolator(new AccelerateInterpolator());

        return animator;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = widthSize;
        if (widthMode != MeasureSpec.EXACTLY && widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(widthSize, widthSize);
        }

        int height = heightSize;
        // Without an exact height the view uses 96 pixels, which puts the track at y = 48.
        if (heightMode != MeasureSpec.EXACTLY) {
            height = 96;
        }

        // width is the total available width.
        // The line spans the width minus the padding on either side
        this.lineLength = width - (HORIZONTAL_PADDING * 2);
        this.midY = height / 2;
        this.lineStartX = HORIZONTAL_PADDING;
        this.lineEndX = lineStartX + lineLength;

        // Must follow the lineLength update, because getSelectedMin and setSelectedMin below both
        // use the new factor.
        this.calculateConvertFactor();

        // If there's a predefined position, set the min and/or max
        if (minPosition > 0) {
            this.setSelectedMin(getSelectedMin());
        } else if (startingMin != null) {
            this.setSelectedMin(startingMin);
        } else {
            this.setSelectedMin(min);
        }

        if (maxPosition > 0) {
            this.setSelectedMax(getSelectedMax());
        } else if (startingMax != null) {
            this.setSelectedMax(startingMax);
        } else {
            this.setSelectedMax(max);
        }

        this.setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawEntireRangeLine(canvas);
        drawSelectedRangeLine(canvas);
        drawSelectedTargets(canvas);
    }

    //画未选择范围的线
    private void drawEntireRangeLine(Canvas canvas) {
        paint.setColor(this.outsideRangeColor);
        paint.setStrokeWidth(this.outsideRangeLineStrokeWidth);
        canvas.drawLine(lineStartX, midY, lineEndX, midY, paint);
    }

    //画已选择范围的线
    private void drawSelectedRangeLine(Canvas canvas) {
        paint.setStrokeWidth(this.insideRangeLineStrokeWidth);
        paint.setColor(this.insideRangeColor);
        // Runs from the min thumb centre to the max thumb centre, both already in pixels.
        canvas.drawLine(minPosition, midY, maxPosition, midY, paint);
    }

    private void drawSelectedTargets(Canvas canvas) {
        this.paint.setColor(targetColor);
        int centerX = minPosition;
        int centerY = midY;
        canvas.drawCircle(centerX, centerY, this.minTargetRadius, this.paint);
        centerX = maxPosition;
        centerY = midY;
        canvas.drawCircle(centerX, centerY, this.maxTargetRadius, this.paint);
    }

    /**
     * Handles a touch that hit neither thumb. A point on the track beyond the max thumb moves max
     * there, and a point before the min thumb moves min there; a touch between the thumbs or off
     * the line moves nothing, yet afterChange is reported in every case.
     */
    private void jumpToPosition(int index, MotionEvent ev) {
        // A tap right of the max target moves the max there, a tap left of the min target moves the min there
        if (ev.getX(index) > maxPosition && ev.getX(index) <= lineEndX) {
            maxPosition = (int) ev.getX(index);
            invalidate();
            callMaxChangedCallbacks();
        } else if (ev.getX(index) < minPosition && ev.getX(index) >= lineStartX) {
            minPosition = (int) ev.getX(index);
            invalidate();
            callMinChangedCallbacks();
        }
        callAfterChangeCallbacks();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A disabled view reports the event as unhandled; otherwise every action returns true so
        // the view keeps receiving the rest of the gesture.
        if (!isEnabled()) {
            return false;
        } else {
            int actionIndex = event.getActionIndex();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // The thumb grabbed last is hit-tested first, so overlapping thumbs, such as
                    // both at the same end, can still be pulled apart; only if neither thumb is
                    // hit does the tap move one.
                    if (this.lastTouchedMin) {
                        if (!this.checkTouchingMinTarget(actionIndex, event)) {
                            if (!this.checkTouchingMaxTarget(actionIndex, event)) {
                                this.jumpToPosition(actionIndex, event);
                            }
                        }
                    } else {
                        if (!this.checkTouchingMaxTarget(actionIndex, event)) {
                            if (!this.checkTouchingMinTarget(actionIndex, event)) {
                                this.jumpToPosition(actionIndex, event);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // Only the lifted pointer is forgotten, and a thumb shrinks back once no
                    // pointer holds it any more.
                    this.isTouchingMinTarget.remove(event.getPointerId(actionIndex));
                    this.isTouchingMaxTarget.remove(event.getPointerId(actionIndex));
                    if (this.isTouchingMinTarget.isEmpty()) {
                        this.minAnimator.cancel();
                        this.minAnimator = this.getMinTargetAnimator(false);
                        this.minAnimator.start();
                    }

                    if (this.isTouchingMaxTarget.isEmpty()) {
                        this.maxAnimator.cancel();
                        this.maxAnimator = this.getMaxTargetAnimator(false);
                        this.maxAnimator.start();
                    }

                    callAfterChangeCallbacks();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Every pointer is checked because one MOVE event carries all active pointers.
                    // Positions are clamped to the line, and a thumb dragged onto or past the
                    // other pushes it along, so dragging keeps min at or below max; for example,
                    // with max at 600, dragging min to 650 puts both thumbs at 650.
                    for (int pointerIndex = 0; pointerIndex < event.getPointerCount(); pointerIndex++) {
                        if (this.isTouchingMinTarget.contains(event.getPointerId(pointerIndex))) {
                            int position = this.clamp((int) event.getX(pointerIndex), this.lineStartX, this.lineEndX).intValue();
                            if (position >= this.maxPosition) {
                                this.maxPosition = position;
                                this.callMaxChangedCallbacks();
                            }

                            this.minPosition = position;
                            this.callMinChangedCallbacks();
                        }

                        if (this.isTouchingMaxTarget.contains(event.getPointerId(pointerIndex))) {
                            int position = this.clamp((int) event.getX(pointerIndex), this.lineStartX, this.lineEndX).intValue();
                            if (position <= this.minPosition) {
                                this.minPosition = position;
                                this.callMinChangedCallbacks();
                            }

                            this.maxPosition = position;
                            this.callMaxChangedCallbacks();
                        }
                    }

                    this.invalidate();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // Drops all pointer tracking so later moves drag neither thumb.
                    this.isTouchingMinTarget.clear();
                    this.isTouchingMaxTarget.clear();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Tests every pointer currently down, not only the new one, in the same
                    // last-touched-first order as ACTION_DOWN; the sets ignore IDs already
                    // recorded.
                    for (int pointerIndex = 0; pointerIndex < event.getPointerCount(); pointerIndex++) {
                        if (this.lastTouchedMin) {
                            if (!this.checkTouchingMinTarget(pointerIndex, event)
                                    && !this.checkTouchingMaxTarget(pointerIndex, event)) {
                                this.jumpToPosition(pointerIndex, event);
                            }
                        } else {
                            if (!this.checkTouchingMaxTarget(pointerIndex, event)
                                    && !this.checkTouchingMinTarget(pointerIndex, event)) {
                                this.jumpToPosition(pointerIndex, event);
                            }
                        }
                    }
            }

            return true;
        }
    }

    /**
     * Hit-tests one pointer against the min thumb. On a hit it records the pointer ID, marks min
     * as last touched and starts the grow animation unless one is already running, then returns
     * true so the caller skips the max thumb and jumpToPosition.
     */
    private boolean checkTouchingMinTarget(int index, MotionEvent event) {
        if (this.isTouchingMinTarget(index, event)) {
            this.lastTouchedMin = true;
            this.isTouchingMinTarget.add(event.getPointerId(index));
            if (!this.minAnimator.isRunning()) {
                this.minAnimator = this.getMinTargetAnimator(true);
                this.minAnimator.start();
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Mirror of checkTouchingMinTarget for the max thumb; it clears lastTouchedMin instead of
     * setting it.
     */
    private boolean checkTouchingMaxTarget(int index, MotionEvent event) {
        if (this.isTouchingMaxTarget(index, event)) {
            this.lastTouchedMin = false;
            this.isTouchingMaxTarget.add(event.getPointerId(index));
            if (!this.maxAnimator.isRunning()) {
                this.maxAnimator = this.getMaxTargetAnimator(true);
                this.maxAnimator.start();
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Reports the value derived from the current pixel position, so listeners get a rounded
     * integer rather than pixels; it does nothing when no listener is set.
     */
    private void callMinChangedCallbacks() {
        if (this.rangesliderListener != null) {
            this.rangesliderListener.onMinChanged(this.getSelectedMin());
        }

    }

    private void callMaxChangedCallbacks() {
        if (this.rangesliderListener != null) {
            this.rangesliderListener.onMaxChanged(this.getSelectedMax());
        }

    }

    private void callAfterChangeCallbacks() {
        if (this.rangesliderListener != null) {
            this.rangesliderListener.afterChange();
        }

    }

    /**
     * The hit box is a square reaching DEFAULT_TOUCH_TARGET_SIZE on each side of the thumb centre,
     * with strict bounds, and it does not depend on the drawn radius.
     */
    private boolean isTouchingMinTarget(int index, MotionEvent event) {
        return event.getX(index) > (float)(this.minPosition - DEFAULT_TOUCH_TARGET_SIZE) && event.getX(index) < (float)(this.minPosition + DEFAULT_TOUCH_TARGET_SIZE) && event.getY(index) > (float)(this.midY - DEFAULT_TOUCH_TARGET_SIZE) && event.getY(index) < (float)(this.midY + DEFAULT_TOUCH_TARGET_SIZE);
    }

    private boolean isTouchingMaxTarget(int index, MotionEvent event) {
        return event.getX(index) > (float)(this.maxPosition - DEFAULT_TOUCH_TARGET_SIZE) && event.getX(index) < (float)(this.maxPosition + DEFAULT_TOUCH_TARGET_SIZE) && event.getY(index) > (float)(this.midY - DEFAULT_TOUCH_TARGET_SIZE) && event.getY(index) < (float)(this.midY + DEFAULT_TOUCH_TARGET_SIZE);
    }

    /**
     * Needs lineLength from onMeasure; before that lineLength is 0 and the float division gives
     * infinity, or NaN when range is also 0.
     */
    private void calculateConvertFactor() {
        this.convertFactor = (float)this.range / (float)this.lineLength;
    }

    public int getSelectedMin() {
        // Maps a pixel to a value: the offset along the line times the value per pixel, plus min,
        // rounded. For example, x = 540 with factor 100 / 920 and min 0 gives round(460 × 0.1087)
        // = 50.
        return Math.round((float)(this.minPosition - this.lineStartX) * this.convertFactor + (float)this.min);
    }

    public int getSelectedMax() {
        return Math.round((float)(this.maxPosition - this.lineStartX) * this.convertFactor + (float)this.min);
    }

    /**
     * Only read in onMeasure while the matching position is still 0, and after the first layout
     * every position is at least 80, so this takes effect only when called before the view is
     * first measured; it does not redraw.
     */
    public void setStartingMinMax(int min, int max) {
        this.startingMin = min;
        this.startingMax = max;
    }

    private void setSelectedMin(int value) {
        // Inverse of getSelectedMin: the value's offset from min divided by the factor, plus the
        // line start; it neither clamps the value nor invalidates.
        this.minPosition = Math.round((float)(value - this.min) / this.convertFactor + (float)this.lineStartX);
        this.callMinChangedCallbacks();
    }

    private void setSelectedMax(int value) {
        this.maxPosition = Math.round((float)(value - this.min) / this.convertFactor + (float)this.lineStartX);
        this.callMaxChangedCallbacks();
    }

    public void setRangeSliderListener(RangeSliderListener listener) {
        this.rangesliderListener = listener;
    }

    public RangeSliderListener getRangeSliderListener() {
        return rangesliderListener;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        // Updates range but not convertFactor or the thumb positions; the new scale applies after
        // the next onMeasure.
        this.min = min;
        range = max - min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        range = max - min;
    }

    /**
     * Moves the thumbs to both ends of the line and reports both values, but does not call
     * afterChange.
     */
    public void reset() {
        this.minPosition = this.lineStartX;
        this.maxPosition = this.lineEndX;
        if (this.rangesliderListener != null) {
            this.rangesliderListener.onMinChanged(this.getSelectedMin());
            this.rangesliderListener.onMaxChanged(this.getSelectedMax());
        }
        invalidate();
    }

    /**
     * The min animator calls this setter on each frame through the property name minTargetRadius,
     * so renaming it breaks the animation.
     */
    public void setMinTargetRadius(float minTargetRadius) {
        this.minTargetRadius = minTargetRadius;
    }

    public void setMaxTargetRadius(float maxTargetRadius) {
        this.maxTargetRadius = maxTargetRadius;
    }

    /**
     * Compares through doubleValue so any Number type works, and returns the bound object itself
     * when the value is out of range; onTouchEvent uses it to keep the touch x inside the line.
     */
    private <T extends Number> T clamp(T value, T small, T large) {
        if (value.doubleValue() > large.doubleValue()) {
            return large;
        }else if (value.doubleValue() < small.doubleValue()) {
            return small;
        }
        return value;
    }

    /**
     * onMinChanged and onMaxChanged fire on every position change, including each drag move and
     * each layout, while afterChange fires after taps and whenever a pointer lifts.
     */
    public static interface RangeSliderListener {
        void onMinChanged(int newValue);

        void onMaxChanged(int newValue);

        /**
         * Optional to implement; by default it does nothing.
         */
        default void afterChange() {
        }
    }

}
