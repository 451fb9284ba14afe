/*
 * Plays one recorded video file on a TextureView and lets the user mute it, close, retake or
 * confirm, then hands the choice back as an activity result. The path arrives as the "path" extra
 * and is read in init. The player is built in initPlayer once a surface texture exists, either
 * from the listener set in initTextureView or directly from onStart. onStop tears the player and
 * its Surface down, so each start/stop cycle gets a fresh player. mPrepared keeps the play button
 * inactive until preparation finishes, and isAudioOn outlives players so each new one keeps the
 * last mute choice.
 */
package com.dradefen.cougard.presentation.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.tool.UiViewHelper;

import java.io.File;

public class CustomVideoPreviewActivity extends BaseActivity {

    private static final String TAG = "CustomVideoPreview";

    @BindView(R.id.fl)
    FrameLayout mFlVideo;

    @BindView(R.id.videoView)
    TextureView mTextureView;

    @BindView(R.id.iv_thumb)
    ImageView mIvThumb;

    @BindView(R.id.iv_play)
    ImageView mIvPlay;

    @BindView(R.id.audio_switch)
    ImageView audioSwitch;

    @BindView(R.id.confirm_fr)
    View confirmView;

    /**
     * Together with mSurface, this is set in initPlayer and cleared in onStop; the handlers check
     * it for null before use.
     */
    private MediaPlayer mPlayer;
    private Surface mSurface;
    /**
     * Becomes true only in the prepared callback and is reset in onStop, so taps on a player that
     * is still preparing are ignored.
     */
    private boolean mPrepared;
    private Unbinder unbinder;
    private String mVideoPath;
    /**
     * Survives player rebuilds because initPlayer applies it to every new player.
     */
    private boolean isAudioOn = true;

    /**
     * This launch path never sets the "confirm" extra that init reads, so the confirm panel is not
     * made visible.
     */
    public static void startActivity(Context context, String path) {
        Intent intent = new Intent(context, CustomVideoPreviewActivity.class);
        intent.putExtra("path", path);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiViewHelper.showFullScreenWithTransparentStatusBar(this);
        UiViewHelper.setStatusBarTextColor(this, true);
        setContentView(R.layout.activity_video_custom_preview);
        unbinder = ButterKnife.bind(this);
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On first start the player is not created here. It is built once the TextureView reports
        // its surface is available, which happens after layout. On a later start the surface may
        // already be available, so the player is rebuilt here.
        initTextureView();
        if (mPlayer == null && mTextureView.isAvailable()) {
            initPlayer(mTextureView.getSurfaceTexture());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player is stopped if playing, then released with its surface whenever the activity stops.
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
            mPrepared = false;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setNextActivityTransition(10);
    }

    /**
     * Once playback has completed, start plays the clip again from the beginning and hides the
     * thumbnail and play icon that the completion listener showed.
     */
    @OnClick({R.id.iv_play})
    public void onClick(View v) {
        if (mPlayer == null || !mPrepared) {
            return;
        }
        mIvThumb.setVisibility(View.GONE);
        mIvPlay.setVisibility(View.GONE);
        mPlayer.start();
    }

    @OnClick({R.id.audio_switch})
    void onAudioClick() {
        // The flag flips even when there is no player. In that case setAudioStatus fails inside
        // its try block and only logs, and the next initPlayer applies the flag.
        isAudioOn = !isAudioOn;
        audioSwitch.setImageResource(isAudioOn ? R.drawable.ic_audio_on : R.drawable.ic_audio_off);
        setAudioStatus(isAudioOn);
    }

    @OnClick({R.id.video_close})
    void onClose() {
        onBackPressed();
    }

    @OnClick({R.id.retake_btn})
    void onRetake() {
        // Both retake and confirm return RESULT_OK. The retake intent carries no "file" extra, and
        // that is the only difference from the onConfirm result.
        setResult(RESULT_OK, new Intent());
        onBackPressed();
    }

    @OnClick({R.id.next_btn})
    void onConfirm() {
        Intent data = new Intent();
        data.putExtra("file", mVideoPath);
        // Width and height are added only if a player exists. Before preparation finishes,
        // MediaPlayer reports 0 for both.
        if (mPlayer != null) {
            data.putExtra("width", mPlayer.getVideoWidth());
            data.putExtra("height", mPlayer.getVideoHeight());
        }
        setResult(RESULT_OK, data);
        onBackPressed();
    }

    protected void init() {
        mVideoPath = getIntent().getStringExtra("path");
        // The confirm panel is made visible only when the caller passes "confirm" as true.
        // Otherwise it keeps its layout visibility.
        if (getIntent().getBooleanExtra("confirm", false)) {
            confirmView.setVisibility(View.VISIBLE);
        }
    }

    private void initTextureView() {
        mTextureView.setClipToOutline(true);
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                initPlayer(surfaceTexture);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // Returning true tells TextureView to release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
    }

    /**
     * The surface, stream type and volume are set before the data source. Listeners are attached
     * before prepareAsync, so the prepared callback, which sizes the view and starts playback,
     * cannot be missed. If the path is null, creating the File throws. The catch only logs, which
     * leaves a player that never prepares.
     */
    private void initPlayer(SurfaceTexture surfaceTexture) {
        try {
            mPlayer = new MediaPlayer();
            mSurface = new Surface(surfaceTexture);
            mPlayer.setSurface(mSurface);
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            setAudioStatus(isAudioOn);
            mPlayer.setDataSource(this, Uri.fromFile(new File(mVideoPath)));
            mPlayer.setOnPreparedListener(mediaPlayer -> {
                setVideoFrameSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
                mPrepared = true;
                mPlayer.start();
            });
            mPlayer.setOnCompletionListener(mp -> {
                mIvPlay.setVisibility(View.VISIBLE);
                mIvThumb.setVisibility(View.VISIBLE);
            });
            mPlayer.setOnErrorListener((mp, what, extra) -> {
                Log.e(TAG, "onError - what: " + what + " | extra: " + extra);
                // Returning false makes MediaPlayer also call the completion listener, so the play
                // and thumbnail icons reappear after an error.
                return false;
            });
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    // Fit the video to the screen width, keeping its aspect ratio
    private void setVideoFrameSize(int videoWidth, int videoHeight) {
        ViewGroup.LayoutParams lp = mTextureView.getLayoutParams();
        lp.width = UiViewHelper.getScreenWidth(this);
        // Example: a screen width of 1080 and a 1920x1080 video give 1080 * 1080 / 1920 = 607.5,
        // which is cast to a height of 607.
        lp.height = (int) (lp.width * videoHeight * 1.0f / videoWidth);
        mTextureView.setLayoutParams(lp);
    }

    private void setAudioStatus(boolean isOn) {
        // Volume 1 is full and 0 is silent, applied to both channels.
        float v = isOn ? 1f : 0f;
        try {
            mPlayer.setVolume(v, v);
        } catch (Exception e) {
            Log.e(TAG, "Set volume error", e);
        }
    }

}
