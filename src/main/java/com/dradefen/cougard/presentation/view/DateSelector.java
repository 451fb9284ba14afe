package com.dradefen.cougard.presentation.view;

import android.app.AlertDialog;
import android.content.Context;

import java.util.Date;

/**
 * Dialog with a DatePickView between two dates; OK hands the picked "yyyy-MM-dd" date to the
 * handler.
 */
public class DateSelector {

    private final Context context;
    private final ResultHandler handler;
    private final Date startDate;
    private final Date endDate;
    private boolean isLoop = true;

    public DateSelector(Context context, ResultHandler handler, Date startDate, Date endDate) {
        this.context = context;
        this.handler = handler;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    /**
     * Opens the dialog at the given date, or at the end date when there is none.
     */
    public void show(String date) {
        DatePickView pickView = new DatePickView(context);
        pickView.setLoop(isLoop);
        pickView.setContent(startDate, endDate, date);
        new AlertDialog.Builder(context)
                .setView(pickView)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (handler != null) {
                        handler.handle(pickView.getSelectDate());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public interface ResultHandler {
        void handle(String time);
    }
}
