package com.dradefen.cougard.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.dradefen.cougard.tool.FileUtils;

import java.io.IOException;

/**
 * Records voice to "audio_rec.amr" (AMR narrow band) and plays either that recording or a voice
 * file from the server. One recording and one playback at a time.
 */
public class AudioHelper {
    private static final String TAG = "AudioHelper";
    private static final String RECORD_FILE_NAME = "audio_rec.amr";
    private static final long UPDATE_INTERVAL = 100;

    public interface OnAudioStatusUpdateListener {
        /**
         * Called every 100 ms while recording with the input level in dB and the elapsed time in
         * milliseconds.
         */
        void onUpdate(double db, long time);

        void onStop();
    }

    public interface OnAudioPlayListener {
        void onStart();

        void onStop();

        void onError();
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MediaRecorder mediaRecorder;
    private long recordStartTime;
    private OnAudioStatusUpdateListener statusUpdateListener;

    private MediaPlayer mediaPlayer;
    private OnAudioPlayListener playListener;
    /**
     * False while a voice is being loaded, before playback starts.
     */
    private boolean ready = true;

    private final Runnable statusUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaRecorder == null) {
                return;
            }
            int amplitude = mediaRecorder.getMaxAmplitude();
            double db = amplitude > 1 ? 20 * Math.log10(amplitude) : 0;
            if (statusUpdateListener != null) {
                statusUpdateListener.onUpdate(db, SystemClock.elapsedRealtime() - recordStartTime);
            }
            // the listener may have stopped the recording
            if (mediaRecorder != null) {
                handler.postDelayed(this, UPDATE_INTERVAL);
            }
        }
    };

    public AudioHelper(Context context) {
        this.context = context;
    }

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener listener) {
        this.statusUpdateListener = listener;
    }

    /**
     * Starts recording over the previous recording. Does nothing while already recording; a
     * recorder that cannot start is logged and released.
     */
    public void startRecord() {
        if (mediaRecorder != null) {
            return;
        }
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(FileUtils.getFile(RECORD_FILE_NAME, context).getPath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Start recording failed", e);
            recorder.release();
            return;
        }
        mediaRecorder = recorder;
        recordStartTime = SystemClock.elapsedRealtime();
        handler.post(statusUpdater);
    }

    /**
     * Returns the length of the recording in milliseconds, or 0 when nothing was recording or
     * the recording holds no data.
     */
    public long stopRecord() {
        if (mediaRecorder == null) {
            return 0;
        }
        handler.removeCallbacks(statusUpdater);
        long duration = SystemClock.elapsedRealtime() - recordStartTime;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "Stop recording failed", e);
            duration = 0;
        }
        mediaRecorder.release();
        mediaRecorder = null;
        if (statusUpdateListener != null) {
            statusUpdateListener.onStop();
        }
        return duration;
    }

    /**
     * Plays the local recording.
     */
    public void playVoice(OnAudioPlayListener listener) {
        play(FileUtils.getFile(RECORD_FILE_NAME, context).getPath(), listener);
    }

    /**
     * Plays a voice file from the server, addressed like other media by name, type and owner.
     */
    public void playVoice(String voice, String ownerId, int mediaType, OnAudioPlayListener listener) {
        play(PhotoUtils.getMediaUrl(voice, mediaType, ownerId), listener);
    }

    public boolean isAudioPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Stops playback or loading. The listener of the stopped playback gets onStop, and so does
     * the given listener.
     */
    public void stopVoicePlaying(OnAudioPlayListener listener) {
        OnAudioPlayListener current = playListener;
        boolean active = mediaPlayer != null;
        releasePlayer();
        if (active && current != null && current != listener) {
            current.onStop();
        }
        if (listener != null) {
            listener.onStop();
        }
    }

    private void play(String source, OnAudioPlayListener listener) {
        stopVoicePlaying(null);
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        playListener = listener;
        ready = false;
        player.setOnPreparedListener(mp -> {
            ready = true;
            mp.start();
            if (listener != null) {
                listener.onStart();
            }
        });
        player.setOnCompletionListener(mp -> {
            releasePlayer();
            if (listener != null) {
                listener.onStop();
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            Log.e(TAG, "Play voice failed: " + what + "/" + extra + " " + source);
            releasePlayer();
            if (listener != null) {
                listener.onError();
            }
            return true;
        });
        try {
            player.setDataSource(source);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Play voice failed: " + source, e);
            releasePlayer();
            if (listener != null) {
                listener.onError();
            }
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playListener = null;
        ready = true;
    }
}
