/*
 * Three NumberPicker wheels (month, day, year) edit a year/month/day kept in fields. The date is
 * kept inside the range held in start and end. start defaults to 1 Jan 1900 and end to the current
 * time until setContent sets both. Every wheel change copies all three wheel values into the
 * fields and calls updatePickers. updatePickers clamps the year, then the month, then the day, in
 * that order, because each step's allowed range depends on the one before. It then rebuilds each
 * wheel's range and value, and the listener gets the result as "yyyy-MM-dd".
 */
package com.dradefen.cougard.presentation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.dradefen.cougard.tool.DateTimeUtil;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Month / day / year wheels limited to a date range. Dates go in as "yyyy-MM-dd" (or
 * "MM/dd/yyyy") and come out as "yyyy-MM-dd".
 */
public class DatePickView extends LinearLayout {

    /**
     * Short US month names indexed by Calendar month (0 = January). setRange takes slices of this
     * array to label the month wheel.
     */
    private static final String[] MONTHS = new DateFormatSymbols(Locale.US).getShortMonths();

    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private final NumberPicker yearPicker;
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private int year;
    private int month;
    /**
     * Month is 0-based as in Calendar; getSelectDate adds 1 when formatting.
     */
    private int day;
    private boolean loop = true;
    private DateChangeListener dateChangeListener;

    public DatePickView(Context context) {
        this(context, null);
    }

    public DatePickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        monthPicker = addPicker(context);
        dayPicker = addPicker(context);
        yearPicker = addPicker(context);
        start.set(1900, 0, 1);
    }

    private NumberPicker addPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        addView(picker, params);
        // One listener serves all three wheels. It reads every wheel rather than only the changed
        // one, so the fields always match what is shown before clamping runs.
        picker.setOnValueChangedListener((p, oldValue, newValue) -> {
            year = yearPicker.getValue();
            month = monthPicker.getValue();
            day = dayPicker.getValue();
            updatePickers();
            if (dateChangeListener != null) {
                dateChangeListener.onDateChange(getSelectDate());
            }
        });
        return picker;
    }

    /**
     * Sets the allowed range and the shown date. A missing or unreadable date shows the end of
     * the range.
     */
    public void setContent(Date startDate, Date endDate, String date) {
        start.setTime(startDate);
        end.setTime(endDate);
        Calendar selected = Calendar.getInstance();
        // The end date is the fallback. It stays in place when date is null, empty or fails to
        // parse.
        selected.setTime(endDate);
        if (date != null && !date.isEmpty()) {
            try {
                // A "/" picks DateTimeUtil.sdf, and anything else is parsed with stdSdf.
                selected.setTime(date.contains("/") ? DateTimeUtil.sdf.parse(date) : DateTimeUtil.stdSdf.parse(date));
            } catch (ParseException ignored) {
            }
        }
        year = selected.get(Calendar.YEAR);
        month = selected.get(Calendar.MONTH);
        day = selected.get(Calendar.DAY_OF_MONTH);
        // A parsed date outside the range is clamped here to the nearest allowed year, month and
        // day.
        updatePickers();
    }

    /**
     * Whether the wheels wrap around from their last value to their first.
     */
    public void setLoop(boolean loop) {
        this.loop = loop;
        // The wheels are rebuilt so the new wrap setting applies at once.
        updatePickers();
    }

    public void setDateChangeListener(DateChangeListener listener) {
        this.dateChangeListener = listener;
    }

    public String getSelectDate() {
        // For example, year 2001, month 0 and day 5 give "2001-01-05".
        return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
    }

    private void updatePickers() {
        int startYear = start.get(Calendar.YEAR);
        int endYear = end.get(Calendar.YEAR);
        year = clamp(year, startYear, endYear);
        setRange(yearPicker, startYear, endYear, null, year);

        // Months are limited only in the range's first and last years; other years allow 0 to 11.
        int minMonth = year == startYear ? start.get(Calendar.MONTH) : 0;
        int maxMonth = year == endYear ? end.get(Calendar.MONTH) : 11;
        month = clamp(month, minMonth, maxMonth);
        setRange(monthPicker, minMonth, maxMonth, MONTHS, month);

        Calendar c = Calendar.getInstance();
        // Clearing first means the later set gives the 1st of the month at midnight, so no
        // leftover fields affect getActualMaximum.
        c.clear();
        c.set(year, month, 1);
        int minDay = year == startYear && month == start.get(Calendar.MONTH) ? start.get(Calendar.DAY_OF_MONTH) : 1;
        // Days per month come from the calendar itself. For example, moving from 31 January to
        // February clamps the day to 28, or 29 in a leap year.
        int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (year == endYear && month == end.get(Calendar.MONTH)) {
            maxDay = Math.min(maxDay, end.get(Calendar.DAY_OF_MONTH));
        }
        day = clamp(day, minDay, maxDay);
        setRange(dayPicker, minDay, maxDay, null, day);
    }

    private void setRange(NumberPicker picker, int min, int max, String[] names, int value) {
        // The names are cleared before the range changes so the old array, sized for the old
        // range, is not paired with the new minimum and maximum. The new slice is set afterwards.
        picker.setDisplayedValues(null);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        if (names != null) {
            // The slice runs from min to max inclusive, so the labels line up with the values. For
            // example, min 3 and max 5 show Apr, May and Jun.
            picker.setDisplayedValues(Arrays.copyOfRange(names, min, max + 1));
        }
        picker.setValue(value);
        picker.setWrapSelectorWheel(loop);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public interface DateChangeListener {
        void onDateChange(String date);
    }
}
