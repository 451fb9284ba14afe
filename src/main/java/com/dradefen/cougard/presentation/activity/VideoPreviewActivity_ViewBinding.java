/*
 * Binds the video preview activity's five view fields from its layout and wires three click
 * targets: the play icon to onClick, the audio switch to onAudioClick and the close button to
 * onClose. Each clicked view is also kept here so unbind, which may run only once, can remove its
 * listener after nulling the activity's fields.
 */
package com.dradefen.cougard.presentation.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.view.VideoPlayView;

public class VideoPreviewActivity_ViewBinding implements Unbinder {
  private VideoPreviewActivity target;

  private View playClickView;
  private View audioClickView;
  private View closeClickView;

  /**
   * Searches from the window's decor view, so the activity's layout must already be set.
   */
  public VideoPreviewActivity_ViewBinding(VideoPreviewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VideoPreviewActivity_ViewBinding(final VideoPreviewActivity target, View source) {
    this.target = target;

    View view;
    target.mFlVideo = Utils.findRequiredViewAsType(source, R.id.fl, "field 'mFlVideo'", FrameLayout.class);
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'mVideoView'", VideoPlayView.class);
    target.mIvThumb = Utils.findRequiredViewAsType(source, R.id.iv_thumb, "field 'mIvThumb'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_play, "field 'mIvPlay' and method 'onClick'");
    target.mIvPlay = Utils.castView(view, R.id.iv_play, "field 'mIvPlay'", ImageView.class);
    playClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed to onClick, the only handler here that takes it.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.audio_switch, "field 'audioSwitch' and method 'onAudioClick'");
    target.audioSwitch = Utils.castView(view, R.id.audio_switch, "field 'audioSwitch'", ImageView.class);
    audioClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAudioClick();
      }
    });
    // The close button has no activity field, so this kept view is the binding's only reference to
    // it.
    view = Utils.findRequiredView(source, R.id.video_close, "method 'onClose'");
    closeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClose();
      }
    });
  }

  @Override
  public void unbind() {
    VideoPreviewActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFlVideo = null;
    target.mVideoView = null;
    target.mIvThumb = null;
    target.mIvPlay = null;
    target.audioSwitch = null;

    playClickView.setOnClickListener(null);
    playClickView = null;
    audioClickView.setOnClickListener(null);
    audioClickView = null;
    closeClickView.setOnClickListener(null);
    closeClickView = null;
  }
}
