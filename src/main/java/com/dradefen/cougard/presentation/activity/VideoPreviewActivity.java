/*
 * Previews the video whose path comes in the "path" extra, with a sound toggle, a play button and
 * a close button. startActivity puts the path and onCreate reads it. Every onStart reloads the
 * video: it shows a loading dialog, sets the path and starts playback, and once the player is
 * prepared it resizes the view to fit its container. onStop stops and suspends playback if
 * playing, so returning to the screen replays from the loading step. Views are bound in onCreate
 * and unbound in onDestroy.
 */
package com.dradefen.cougard.presentation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.dradefen.cougard.presentation.view.VideoPlayView;
import com.dradefen.cougard.presentation.view.dialog.LoadingDialog;
import com.dradefen.cougard.tool.UiViewHelper;

public class VideoPreviewActivity extends BaseActivity {
    @BindView(R.id.fl)
    FrameLayout mFlVideo;
    @BindView(R.id.videoView)
    VideoPlayView mVideoView;
    @BindView(R.id.iv_thumb)
    ImageView mIvThumb;
    @BindView(R.id.iv_play)
    ImageView mIvPlay;
    @BindView(R.id.audio_switch)
    ImageView audioSwitch;
    /**
     * Sound starts on. Each toggle flips this flag, swaps the icon and passes the new state to the
     * video view.
     */
    private boolean isAudioOn = true;

    private String mVideoPath;
    private Unbinder unbinder;
    private LoadingDialog mLoadingDialog;

    public static void startActivity(Context context, String str) {
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        intent.putExtra("path", str);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiViewHelper.showFullScreenWithTransparentStatusBar(this);
        UiViewHelper.setStatusBarTextColor(this, true);
        setContentView(R.layout.activity_video_preview);
        unbinder = ButterKnife.bind(this);
        init();
    }

    @OnClick(R.id.audio_switch)
    void onAudioClick() {
        isAudioOn = !isAudioOn;
        audioSwitch.setImageResource(isAudioOn ? R.drawable.ic_audio_on : R.drawable.ic_audio_off);
        mVideoView.setAudioStatus(isAudioOn);
    }

    protected void init() {
        mVideoPath = getIntent().getStringExtra("path");
    }

    protected void initView() {
        // A dialog left over from an earlier onStart is dismissed first, so only one loading
        // dialog shows at a time.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        LoadingDialog dialog = new LoadingDialog(this);
        mLoadingDialog = dialog;
        dialog.show();
        mVideoView.setVideoPath(mVideoPath);
        mVideoView.setOnPreparedListener(mp -> {
            // Dismisses the dialog captured by this call, not whatever mLoadingDialog points to
            // later.
            dialog.dismiss();
            // Fit the video into its container while keeping its aspect ratio
            ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();
            int videoW = mp.getVideoWidth();
            int videoH = mp.getVideoHeight();
            float videoProportion = (float) videoW / (float) videoH;
            int screenWidth = mFlVideo.getWidth();
            int screenHeight = mFlVideo.getHeight();
            float screenProportion = (float) screenWidth / (float) screenHeight;

            // A video wider than the container fills its width. For example, 1920x1080 (1.78) in a
            // 1080x1920 container (0.5625) gets width 1080 and height 1080 / 1.78 = 607. Otherwise
            // the height is filled: 720x1280 (0.5625) gets width 0.5625 * 1920 = 1080 and height
            // 1920.
            if (videoProportion > screenProportion) {
                layoutParams.width = screenWidth;
                layoutParams.height = (int) ((float) screenWidth / videoProportion);
            } else {
                layoutParams.width = (int) (videoProportion * (float) screenHeight);
                layoutParams.height = screenHeight;
            }
            mVideoView.setLayoutParams(layoutParams);
            mVideoView.setMediaPlayer(mp);
            Log.e("videoView", "videoWidth:" + videoW + ", videoHeight:" + videoH);
        });
        // When playback ends the play icon reappears. Tapping it hides the icon and the thumbnail
        // and starts playback again.
        mVideoView.setOnCompletionListener(mp -> mIvPlay.setVisibility(View.VISIBLE));
        videoStart();
    }

    @OnClick(R.id.iv_play)
    public void onClick(View v) {
        mIvThumb.setVisibility(View.GONE);
        mIvPlay.setVisibility(View.GONE);
        videoStart();
    }

    @OnClick(R.id.video_close)
    void onClose() {
        onBackPressed();
    }

    public void videoStart() {
        mVideoView.start();
    }


    public void videoPause() {
        // Skips the stop when the view is null or nothing is playing.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
            mVideoView.suspend();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        initView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        videoPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing is dismissed so it is not left attached to the destroyed
        // activity, and then the bound views are released.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        unbinder.unbind();
    }
}
