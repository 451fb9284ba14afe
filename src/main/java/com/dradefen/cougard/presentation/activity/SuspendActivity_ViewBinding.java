/*
 * Connects SuspendActivity's sus_contact_us view to its onContactUs handler through a debounced
 * click listener. The view is kept so that unbind can detach the listener.
 */
package com.dradefen.cougard.presentation.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dradefen.cougard.R;

public class SuspendActivity_ViewBinding implements Unbinder {
  private SuspendActivity target;

  private View view2131297826;

  public SuspendActivity_ViewBinding(SuspendActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SuspendActivity_ViewBinding(final SuspendActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no sus_contact_us view, so the activity's layout must include it.
    view = Utils.findRequiredView(source, R.id.sus_contact_us, "method 'onContactUs'");
    view2131297826 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContactUs();
      }
    });
  }

  @Override
  public void unbind() {
    SuspendActivity target = this.target;
    // A second unbind call finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view2131297826.setOnClickListener(null);
    view2131297826 = null;
  }
}
