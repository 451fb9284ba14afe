/*
 * Binds VideoVerifyFragment's view fields to the views found by id in source, and sends clicks on
 * confirm, redo and close to onConfirm, onRetake and onClose. Each lookup is required, so a layout
 * lacking any of these ids fails during construction. unbind reverses everything: it clears the
 * fields, detaches the three click listeners, and may run only once.
 */
package com.dradefen.cougard.presentation.fragment;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.view.CircleSurfaceView;
import com.dradefen.cougard.presentation.view.CircularProgressTimerView;

public class VideoVerifyFragment_ViewBinding implements Unbinder {
  private VideoVerifyFragment target;

  /**
   * The click views are kept only so unbind can remove their listeners.
   */
  private View closeClickView;
  private View confirmClickView;
  private View redoClickView;

  public VideoVerifyFragment_ViewBinding(final VideoVerifyFragment target, View source) {
    this.target = target;

    View view;
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.video_rec, "field 'surfaceView'", CircleSurfaceView.class);
    target.tipView = Utils.findRequiredViewAsType(source, R.id.verify_tip, "field 'tipView'", TextView.class);
    target.actionTitleView = Utils.findRequiredViewAsType(source, R.id.verify_title, "field 'actionTitleView'", TextView.class);
    target.recTimerView = Utils.findRequiredViewAsType(source, R.id.rec_pg, "field 'recTimerView'", CircularProgressTimerView.class);
    target.topProgressBar = Utils.findRequiredViewAsType(source, R.id.verify_progress, "field 'topProgressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.verify_confirm, "field 'confirmButton' and method 'onConfirm'");
    target.confirmButton = view;
    confirmClickView = view;
    // DebouncingOnClickListener lets rapid repeat taps through only once, so a double tap does not
    // run onConfirm twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirm();
      }
    });
    view = Utils.findRequiredView(source, R.id.verify_redo, "field 'redoButton' and method 'onRetake'");
    target.redoButton = view;
    redoClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetake();
      }
    });
    // Close has no field on the fragment; only its listener is bound.
    view = Utils.findRequiredView(source, R.id.verify_close, "method 'onClose'");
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
    VideoVerifyFragment target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.surfaceView = null;
    target.tipView = null;
    target.actionTitleView = null;
    target.recTimerView = null;
    target.topProgressBar = null;
    target.confirmButton = null;
    target.redoButton = null;

    confirmClickView.setOnClickListener(null);
    confirmClickView = null;
    redoClickView.setOnClickListener(null);
    redoClickView = null;
    closeClickView.setOnClickListener(null);
    closeClickView = null;
  }
}
