package com.dradefen.cougard.media;

/**
 * Settings for one SimpleVideoRecorder take. The size is in the camera's sensor orientation, for
 * example 960x540, and the orientation hint rotates the stored video upright.
 */
public class VideoParams {
    private int width = 960;
    private int height = 540;
    private int orientation;
    private boolean audioOn;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public boolean isAudioOn() {
        return audioOn;
    }

    public void setAudioOn(boolean audioOn) {
        this.audioOn = audioOn;
    }
}
