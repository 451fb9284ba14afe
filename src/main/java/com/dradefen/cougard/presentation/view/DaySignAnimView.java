/*
 * Draws a white disc with an accent ring, the upper-cased short month in the accent color and the
 * day of month below it in dark grey. startAnimation chains two property animators in an
 * AnimatorSet on the view itself. The first scales it up from 0.3 and fades it in with an
 * overshoot. After a hold, the second grows it to 1.2 while fading it out. The month and day
 * strings are fixed when the view is created, so a view kept past midnight still shows the day it
 * was created.
 */
package com.dradefen.cougard.presentation.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.dradefen.cougard.presentation.view.listener.EndAnimatorListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Today's date as a round calendar badge (month on top, day of month below) that pops in, holds
 * and fades out: the once-a-day greeting on the home screen.
 */
public class DaySignAnimView extends View {

    private static final int ACCENT_COLOR = Color.parseColor("#F2215C");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String month;
    private final String day;

    public DaySignAnimView(Context context) {
        super(context);
        Calendar today = Calendar.getInstance();
        // The month comes from a US "MMM" pattern, upper-cased with the US locale so it does not
        // depend on the device language.
        month = new SimpleDateFormat("MMM", Locale.US).format(today.getTime()).toUpperCase(Locale.US);
        day = String.valueOf(today.get(Calendar.DAY_OF_MONTH));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Plays the whole animation; the listener's doEndAction runs when it is over.
     */
    public void startAnimation(EndAnimatorListener listener) {
        // The view is hidden before the set starts so it does not flash at full size and opacity
        // before the first frame of the pop-in.
        setAlpha(0f);
        ObjectAnimator popIn = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.3f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.3f, 1f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f));
        popIn.setDuration(500);
        // The overshoot takes the scale past 1 before it settles, which gives the pop effect.
        popIn.setInterpolator(new OvershootInterpolator());

        ObjectAnimator fadeOut = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.2f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.2f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f));
        fadeOut.setDuration(400);
        // With playSequentially, this delay counts after the pop-in ends, so the badge holds for
        // 1200 ms. The whole run takes 500 + 1200 + 400 = 2100 ms.
        fadeOut.setStartDelay(1200);

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(popIn, fadeOut);
        // The listener is on the set rather than on one animator, so its end callback fires only
        // after the fade-out finishes.
        set.addListener(listener);
        set.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // All sizes scale from the shorter side. For example, with size 300 the ring stroke is 10
        // and its radius is 145, so the stroke's outer edge sits at the 150 bound. The month text
        // is 37.5 with its baseline 50 above center, and the day text is 100 with its baseline 60
        // below.
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size / 30f);
        paint.setColor(ACCENT_COLOR);
        canvas.drawCircle(cx, cy, radius - size / 60f, paint);

        // The paint still holds the accent color here, so the month text is drawn in it.
        paint.setStyle(Paint.Style.FILL);
        paint.setFakeBoldText(true);
        paint.setTextSize(size / 8f);
        canvas.drawText(month, cx, cy - size / 6f, paint);

        paint.setColor(Color.parseColor("#333333"));
        paint.setTextSize(size / 3f);
        canvas.drawText(day, cx, cy + size / 5f, paint);
        // The paint lives across draws, so bold is turned off again before the next onDraw.
        paint.setFakeBoldText(false);
    }
}
