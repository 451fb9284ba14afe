/*
 * Binds SignUpLocationFragment's three text views and wires debounced clicks on the allow, back
 * and cancel views to onAllow, onBack and onCancel. The clickable views are kept so unbind can
 * remove their listeners after clearing the fragment fields. Calling unbind a second time throws
 * IllegalStateException.
 */
package com.dradefen.cougard.presentation.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dradefen.cougard.R;

public class SignUpLocationFragment_ViewBinding implements Unbinder {
  private SignUpLocationFragment target;

  private View view2131297642;

  private View view2131297641;

  private View view2131297626;

  public SignUpLocationFragment_ViewBinding(final SignUpLocationFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.reg_loc_allow, "field 'allowButton' and method 'onAllow'");
    // The allow view is looked up once, kept as a click source and cast to TextView for the field;
    // a view of another type makes the cast throw.
    target.allowButton = Utils.castView(view, R.id.reg_loc_allow, "field 'allowButton'", TextView.class);
    view2131297641 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAllow();
      }
    });
    target.stepBaseView = Utils.findRequiredViewAsType(source, R.id.reg_step_base, "field 'stepBaseView'", TextView.class);
    target.stepNumberView = Utils.findRequiredViewAsType(source, R.id.reg_step_num, "field 'stepNumberView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.reg_back, "method 'onBack'");
    view2131297626 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    // The cancel view has no fragment field, only a click handler, so this reference is what
    // unbind uses to detach it.
    view = Utils.findRequiredView(source, R.id.reg_loc_cancel, "method 'onCancel'");
    view2131297642 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancel();
      }
    });
  }

  @Override
  public void unbind() {
    SignUpLocationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.allowButton = null;
    target.stepBaseView = null;
    target.stepNumberView = null;

    // Removing the listeners stops these views from calling into the fragment after unbind.
    view2131297641.setOnClickListener(null);
    view2131297641 = null;
    view2131297626.setOnClickListener(null);
    view2131297626 = null;
    view2131297642.setOnClickListener(null);
    view2131297642 = null;
  }
}
