package com.dradefen.cougard.presentation.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.view.GlVideoView;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.DateTimeUtil;
import com.dradefen.cougard.tool.FileUtils;
import com.dradefen.cougard.tool.ToastUtil;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Lets the user pick the part of a video to keep, at most MAX_DURATION long, and returns it as
 * RESULT_OK with the file path in the "file" extra. A video that cannot be read or cut ends the
 * screen with RESULT_CANCELED.
 */
public class TrimVideoActivity extends BaseActivity {

    /** The longest video the app sends; the same cap as a recording in CameraCaptureActivity. */
    private static final long MAX_DURATION = 10000;
    private static final int THUMB_COUNT = 10;

    @BindView(R.id.glsurfaceview)
    GlVideoView mSurfaceView;
    @BindView(R.id.video_shoot_tip)
    TextView mTvShootTip;
    @BindView(R.id.video_thumb_listview)
    RecyclerView mRecyclerView;
    @BindView(R.id.positionIcon)
    ImageView mIvPosition;
    @BindView(R.id.id_seekBarLayout)
    LinearLayout seekBarLayout;
    @BindView(R.id.layout_surface_view)
    RelativeLayout mRlVideo;
    @BindView(R.id.ll_trim_container)
    LinearLayout mLlTrimContainer;

    private Unbinder unbinder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Bitmap[] thumbs = new Bitmap[THUMB_COUNT];

    private String videoPath;
    private long duration;
    private long keepLength;
    private long startTime;
    private boolean isTrimming;

    private final Runnable positionTicker = new Runnable() {
        @Override
        public void run() {
            if (mSurfaceView == null) {
                return;
            }
            int position = mSurfaceView.getCurrentPosition();
            if (position >= startTime + keepLength || position < startTime) {
                mSurfaceView.seekTo((int) startTime);
                position = (int) startTime;
            }
            int range = mRecyclerView.getWidth() - mIvPosition.getWidth();
            mIvPosition.setTranslationX(range * (float) position / duration);
            handler.postDelayed(this, 100);
        }
    };

    public static void startActivity(Activity activity, String path, int requestCode) {
        Intent intent = new Intent(activity, TrimVideoActivity.class);
        intent.putExtra("path", path);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim_video);
        unbinder = ButterKnife.bind(this);

        videoPath = getIntent().getStringExtra("path");
        duration = CommonUtil.empty(videoPath) ? 0 : readDuration(videoPath);
        if (duration <= 0) {
            ToastUtil.showShort(R.string.trim_video_open_failed);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        keepLength = Math.min(duration, MAX_DURATION);

        initSeekBar();
        initThumbList();
        renderTip();

        mSurfaceView.setVideoPath(videoPath);
        mSurfaceView.setOnPreparedListener(mp -> {
            mp.setLooping(true);
            mSurfaceView.start();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (duration > 0) {
            mSurfaceView.start();
            handler.post(positionTicker);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(positionTicker);
        if (duration > 0) {
            mSurfaceView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (mSurfaceView != null) {
            mSurfaceView.stopPlayback();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setNextActivityTransition(10);
    }

    @OnClick(R.id.ll_cancel)
    void onBack() {
        onBackPressed();
    }

    /**
     * A video within the limit is returned as it is; a longer one is cut on a worker thread into
     * the app's videos folder.
     */
    @OnClick(R.id.ll_ok)
    void onSubmit() {
        if (isTrimming) {
            return;
        }
        if (keepLength >= duration) {
            backWithFile(videoPath);
            return;
        }
        isTrimming = true;
        mSurfaceView.pause();
        File target = FileUtils.getFile("video_trim.mp4", "videos", this);
        long start = startTime;
        new Thread(() -> {
            boolean ok = trim(videoPath, target.getPath(), start * 1000, keepLength * 1000);
            handler.post(() -> {
                isTrimming = false;
                if (isFinishing()) {
                    return;
                }
                if (ok) {
                    backWithFile(target.getPath());
                } else {
                    ToastUtil.showShort(R.string.trim_video_failed);
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }).start();
    }

    private void backWithFile(String path) {
        Intent data = new Intent();
        data.putExtra("file", path);
        setResult(RESULT_OK, data);
        onBackPressed();
    }

    /**
     * The bar picks where the kept part starts, in milliseconds; it is hidden when the whole
     * video fits.
     */
    private void initSeekBar() {
        if (duration <= keepLength) {
            seekBarLayout.setVisibility(View.GONE);
            return;
        }
        SeekBar seekBar = new SeekBar(this);
        seekBar.setMax((int) (duration - keepLength));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                startTime = progress;
                renderTip();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                mSurfaceView.seekTo((int) startTime);
            }
        });
        seekBarLayout.addView(seekBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * THUMB_COUNT frames spread evenly over the video fill the strip's width; they are read on a
     * worker thread.
     */
    private void initThumbList() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(new ThumbAdapter());
        String path = videoPath;
        long step = duration / THUMB_COUNT;
        new Thread(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                for (int i = 0; i < THUMB_COUNT; i++) {
                    Bitmap frame = retriever.getFrameAtTime((i * step + step / 2) * 1000,
                            MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    int index = i;
                    handler.post(() -> {
                        thumbs[index] = frame;
                        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
                            mRecyclerView.getAdapter().notifyItemChanged(index);
                        }
                    });
                }
            } catch (Exception e) {
                Log.w(TAG, "Read video frames failed", e);
            } finally {
                releaseQuietly(retriever);
            }
        }).start();
    }

    private void renderTip() {
        mTvShootTip.setText(getString(R.string.trim_video_tip, (int) (MAX_DURATION / 1000),
                DateTimeUtil.formatVideoTime(startTime),
                DateTimeUtil.formatVideoTime(startTime + keepLength)));
    }

    /**
     * Length in milliseconds, or 0 when the file cannot be read as a video.
     */
    private long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (Exception e) {
            Log.w(TAG, "Read video duration failed: " + path, e);
            return 0;
        } finally {
            releaseQuietly(retriever);
        }
    }

    private void releaseQuietly(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            Log.w(TAG, "Release retriever failed", e);
        }
    }

    /**
     * Copies the audio and video samples from the key frame at or before startUs, for at most
     * lengthUs, into a new MP4 without re-encoding. Returns false, and removes the output, on any
     * failure.
     */
    private boolean trim(String src, String dst, long startUs, long lengthUs) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean done = false;
        try {
            extractor.setDataSource(src);
            muxer = new MediaMuxer(dst, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            int[] trackMap = new int[trackCount];
            int bufferSize = 1024 * 1024;
            int rotation = 0;
            boolean hasTrack = false;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                trackMap[i] = -1;
                if (mime == null || !(mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    continue;
                }
                extractor.selectTrack(i);
                trackMap[i] = muxer.addTrack(format);
                hasTrack = true;
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
                if (mime.startsWith("video/") && format.containsKey(MediaFormat.KEY_ROTATION)) {
                    rotation = format.getInteger(MediaFormat.KEY_ROTATION);
                }
            }
            if (!hasTrack) {
                return false;
            }
            muxer.setOrientationHint(rotation);
            muxer.start();

            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            long baseUs = extractor.getSampleTime();
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int samples = 0;
            while (baseUs >= 0) {
                int size = extractor.readSampleData(buffer, 0);
                long time = extractor.getSampleTime();
                if (size < 0 || time >= baseUs + lengthUs) {
                    break;
                }
                int track = trackMap[extractor.getSampleTrackIndex()];
                if (track >= 0 && time >= baseUs) {
                    info.offset = 0;
                    info.size = size;
                    info.presentationTimeUs = time - baseUs;
                    info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                            ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    muxer.writeSampleData(track, buffer, info);
                    samples++;
                }
                extractor.advance();
            }
            muxer.stop();
            done = samples > 0;
        } catch (Exception e) {
            Log.e(TAG, "Trim video failed: " + src, e);
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception e) {
                    Log.w(TAG, "Release muxer failed", e);
                }
            }
            if (!done) {
                new File(dst).delete();
            }
        }
        return done;
    }

    private class ThumbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView view = new ImageView(parent.getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    parent.getWidth() / THUMB_COUNT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((ImageView) holder.itemView).setImageBitmap(thumbs[position]);
        }

        @Override
        public int getItemCount() {
            return THUMB_COUNT;
        }
    }
}
