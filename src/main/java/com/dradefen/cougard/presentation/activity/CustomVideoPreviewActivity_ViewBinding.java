/*
 * Connects a CustomVideoPreviewActivity to its layout: it looks up each annotated view, stores it
 * in the activity's field, and routes clicks to the activity's handler methods. The constructor
 * does all the lookups and listener setup in one pass, and unbind reverses it. The activity calls
 * unbind once, from onDestroy.
 */
package com.dradefen.cougard.presentation.activity;

import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dradefen.cougard.R;

public class CustomVideoPreviewActivity_ViewBinding implements Unbinder {
  private CustomVideoPreviewActivity target;

  /**
   * These five fields hold the clickable views so unbind can detach their listeners. The activity
   * itself keeps only the views it has fields for.
   */
  private View view2131297032;

  private View view2131296401;

  private View view2131298060;

  private View view2131297677;

  private View view2131297390;

  public CustomVideoPreviewActivity_ViewBinding(CustomVideoPreviewActivity target) {
    // Searches the whole window by using the decor view as the root.
    this(target, target.getWindow().getDecorView());
  }

  public CustomVideoPreviewActivity_ViewBinding(final CustomVideoPreviewActivity target,
      View source) {
    this.target = target;

    View view;
    // Utils.findRequiredViewAsType throws IllegalStateException if the id is missing from the
    // layout or the view has the wrong type, so a layout change fails at bind time instead of
    // later.
    target.mFlVideo = Utils.findRequiredViewAsType(source, R.id.fl, "field 'mFlVideo'", FrameLayout.class);
    target.mTextureView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'mTextureView'", TextureView.class);
    target.mIvThumb = Utils.findRequiredViewAsType(source, R.id.iv_thumb, "field 'mIvThumb'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_play, "field 'mIvPlay' and method 'onClick'");
    target.mIvPlay = Utils.castView(view, R.id.iv_play, "field 'mIvPlay'", ImageView.class);
    view2131297032 = view;
    // DebouncingOnClickListener drops a repeat click that arrives before the previous one has been
    // handled, which keeps the result and back handlers from running twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.audio_switch, "field 'audioSwitch' and method 'onAudioClick'");
    target.audioSwitch = Utils.castView(view, R.id.audio_switch, "field 'audioSwitch'", ImageView.class);
    view2131296401 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAudioClick();
      }
    });
    // Bound as a plain View with no click handler; init only changes its visibility.
    target.confirmView = Utils.findRequiredView(source, R.id.confirm_fr, "field 'confirmView'");
    view = Utils.findRequiredView(source, R.id.video_close, "method 'onClose'");
    view2131298060 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.retake_btn, "method 'onRetake'");
    view2131297677 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetake();
      }
    });
    view = Utils.findRequiredView(source, R.id.next_btn, "method 'onConfirm'");
    view2131297390 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirm();
      }
    });
  }

  @Override
  public void unbind() {
    CustomVideoPreviewActivity target = this.target;
    // Clearing target first makes a second unbind call throw instead of running the cleanup again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFlVideo = null;
    target.mTextureView = null;
    target.mIvThumb = null;
    target.mIvPlay = null;
    target.audioSwitch = null;
    target.confirmView = null;

    // Removing the listeners drops the views' references to the activity through the anonymous
    // listener classes.
    view2131297032.setOnClickListener(null);
    view2131297032 = null;
    view2131296401.setOnClickListener(null);
    view2131296401 = null;
    view2131298060.setOnClickListener(null);
    view2131298060 = null;
    view2131297677.setOnClickListener(null);
    view2131297677 = null;
    view2131297390.setOnClickListener(null);
    view2131297390 = null;
  }
}
