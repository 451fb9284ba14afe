package com.dradefen.cougard.presentation.view.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradefen.cougard.R;

import java.util.Locale;

/**
 * Centred popup shown while a voice message is held to record: a level bar and the elapsed
 * time. It takes no touches, so the finger holding the record button keeps its gesture.
 */
public class AudioRecorderPopWindow extends PopupWindow {
    private final Activity activity;
    private final ProgressBar levelView;
    private final TextView timerView;

    private AudioRecorderPopWindow(Activity activity, View contentView) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        this.activity = activity;
        setTouchable(false);
        levelView = contentView.findViewById(R.id.audio_rec_level);
        timerView = contentView.findViewById(R.id.audio_rec_time);
    }

    public static AudioRecorderPopWindow create(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_audio_recorder, null);
        return new AudioRecorderPopWindow(activity, view);
    }

    public void show() {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * db is the recorder's sound level in decibels; the bar spans 0 to 100.
     */
    public void setProgressLevel(double db) {
        levelView.setProgress((int) Math.max(0, Math.min(100, db)));
    }

    /**
     * time is the elapsed recording time in milliseconds, shown as m:ss.
     */
    public void setTimerText(long time) {
        long seconds = time / 1000;
        timerView.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
    }
}
