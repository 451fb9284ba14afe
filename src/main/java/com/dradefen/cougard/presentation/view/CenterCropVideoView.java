/*
 * Plays a raw-resource video into a TextureView and keeps it cropped to fill the view. The player
 * and the Surface come into being independently: setRawData may run before or after the texture
 * becomes available, and whichever comes second connects them. Each change of view size, texture
 * size or video size recomputes the transform matrix. Callers set the source first, then call
 * prepare, and start once the prepared listener fires; before setRawData the other controls do
 * nothing.
 */
package com.dradefen.cougard.presentation.view;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * TextureView that plays a video with MediaPlayer, scaled to fill the view and cropped like
 * ImageView's CENTER_CROP.
 */
public class CenterCropVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Null until setRawData and again after detachment; every public control checks it and does
     * nothing while it is null.
     */
    private MediaPlayer mediaPlayer;
    private Surface surface;
    /**
     * Reported by the player and zero until then, which makes updateTransform wait.
     */
    private int videoWidth;
    private int videoHeight;

    public CenterCropVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public CenterCropVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /**
     * Loads a res/raw video, resetting the player if it was used before.
     */
    public void setRawData(int rawResId) throws IOException {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            // reset returns a used player to the idle state, which setDataSource needs.
            mediaPlayer.reset();
        }
        AssetFileDescriptor afd = getResources().openRawResourceFd(rawResId);
        try {
            // Offset and length select this resource inside the APK file; the descriptor is closed
            // afterwards even if setDataSource throws.
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } finally {
            afd.close();
        }
        // If the texture is already available the player is attached now; otherwise
        // onSurfaceTextureAvailable does it.
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            videoWidth = width;
            videoHeight = height;
            updateTransform();
        });
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    public void setLooping(boolean looping) {
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    public void prepare(MediaPlayer.OnPreparedListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(listener);
            // Preparation runs in the background; the listener is the point where start may be
            // called.
            mediaPlayer.prepareAsync();
        }
    }

    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mediaPlayer != null) {
            // A released player cannot be reused, so the field is cleared and a later setRawData
            // builds a new one.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTransform();
    }

    private void updateTransform() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewWidth == 0 || viewHeight == 0 || videoWidth == 0 || videoHeight == 0) {
            return;
        }
        // TextureView first stretches the video to the view size, so the matrix rescales from that
        // stretched picture.
        float scale = Math.max((float) viewWidth / videoWidth, (float) viewHeight / videoHeight);
        Matrix matrix = new Matrix();
        // For a 1080x1920 view and a 1920x1080 video, scale = max(0.5625, 1.778) = 1.778, giving x
        // scale 1920*1.778/1080 ≈ 3.16 and y scale 1.0 about the centre, so the extra width is
        // cropped evenly on both sides.
        matrix.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight,
                viewWidth / 2f, viewHeight / 2f);
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        updateTransform();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            // The player lets go of the surface before the surface is released.
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
