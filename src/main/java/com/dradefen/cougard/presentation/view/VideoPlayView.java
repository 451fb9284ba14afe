package com.dradefen.cougard.presentation.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView whose sound can be switched on and off once its MediaPlayer is handed over.
 */
public class VideoPlayView extends VideoView {

    private MediaPlayer mediaPlayer;
    private boolean audioOn = true;

    public VideoPlayView(Context context) {
        super(context);
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes the player given to the prepared listener and applies the current sound setting.
     */
    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        applyVolume();
    }

    public void setAudioStatus(boolean on) {
        this.audioOn = on;
        applyVolume();
    }

    private void applyVolume() {
        if (mediaPlayer == null) {
            return;
        }
        float volume = audioOn ? 1f : 0f;
        mediaPlayer.setVolume(volume, volume);
    }
}
