package com.dradefen.cougard.media;

import android.media.MediaRecorder;
import android.util.Log;
import android.view.Surface;

import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.tool.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Records camera frames to "video_rec.mp4". The caller adds the recorder's surface to its Camera2
 * capture session and starts the recorder once the session is configured.
 */
public class SimpleVideoRecorder {
    private static final String TAG = "SimpleVideoRecorder";
    private static final String VIDEO_FILE_NAME = "video_rec.mp4";
    private static final int VIDEO_BIT_RATE = 2500000;
    private static final int VIDEO_FRAME_RATE = 30;

    private static SimpleVideoRecorder instance;

    private MediaRecorder mediaRecorder;
    private File videoFile;

    public static synchronized SimpleVideoRecorder getInstance() {
        if (instance == null) {
            instance = new SimpleVideoRecorder();
        }
        return instance;
    }

    /**
     * Releases any earlier recorder and returns a prepared one that records from a surface into
     * the video file, which each take overwrites. Returns null if the recorder cannot be prepared.
     */
    public MediaRecorder prepareRecord(VideoParams params) {
        releaseRecorder();
        videoFile = FileUtils.getFile(VIDEO_FILE_NAME, "videos", CougarDApp.getContext());

        MediaRecorder recorder = new MediaRecorder();
        if (params.isAudioOn()) {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(videoFile.getPath());
        recorder.setVideoEncodingBitRate(VIDEO_BIT_RATE);
        recorder.setVideoFrameRate(VIDEO_FRAME_RATE);
        recorder.setVideoSize(params.getWidth(), params.getHeight());
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (params.isAudioOn()) {
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        recorder.setOrientationHint(params.getOrientation());
        try {
            recorder.prepare();
        } catch (IOException e) {
            Log.e(TAG, "Prepare video recorder failed", e);
            recorder.release();
            return null;
        }
        mediaRecorder = recorder;
        return recorder;
    }

    public void pauseRecord() {
        if (mediaRecorder != null) {
            mediaRecorder.pause();
        }
    }

    public void resumeRecord() {
        if (mediaRecorder != null) {
            mediaRecorder.resume();
        }
    }

    /**
     * Finishes the file and releases the recorder. A recorder that never started, or got no
     * frames, cannot stop cleanly; that is logged and the recorder is still released.
     */
    public void stopRecord() {
        if (mediaRecorder == null) {
            return;
        }
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "Stop video recorder failed", e);
        }
        releaseRecorder();
    }

    /** The surface of the recorder in use, or null when none is prepared. */
    public Surface getSurface() {
        return mediaRecorder != null ? mediaRecorder.getSurface() : null;
    }

    public File getVideoFile() {
        return videoFile;
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }
}
