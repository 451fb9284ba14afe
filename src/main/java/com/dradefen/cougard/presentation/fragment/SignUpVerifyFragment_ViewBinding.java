/*
 * Binds SignUpVerifyFragment's avatar view and attaches debounced click listeners on back and next
 * that call onBack and onNext. unbind clears the avatar field, detaches both listeners and throws
 * if the binding was already released.
 */
package com.dradefen.cougard.presentation.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dradefen.cougard.R;

public class SignUpVerifyFragment_ViewBinding implements Unbinder {
  /**
   * Set to null on unbind; a null value means the binding is released.
   */
  private SignUpVerifyFragment target;

  private View backClickView;
  private View nextClickView;

  public SignUpVerifyFragment_ViewBinding(final SignUpVerifyFragment target, View source) {
    this.target = target;

    View view;
    // The avatar has no click handler, so it is found and cast in one step, and no reference to it
    // is kept.
    target.avatarView = Utils.findRequiredViewAsType(source, R.id.reg_avatar, "field 'avatarView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.reg_back, "method 'onBack'");
    backClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.reg_next, "method 'onNext'");
    nextClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNext();
      }
    });
  }

  @Override
  public void unbind() {
    SignUpVerifyFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatarView = null;

    // The back and next views have no fragment fields, so their stored references are the only way
    // to detach the listeners.
    backClickView.setOnClickListener(null);
    backClickView = null;
    nextClickView.setOnClickListener(null);
    nextClickView = null;
  }
}
