/*
 * Connects SignUpLastFragment's annotated fields and click methods to the views in its inflated
 * layout, and undoes that in unbind. The constructor looks up each required view by id and stores
 * it on the fragment. The done and back views get debounced click listeners that call onDone and
 * onBack. The two View fields here exist so unbind can detach those listeners.
 */
package com.dradefen.cougard.presentation.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.view.WrappedLabelLayout;

public class SignUpLastFragment_ViewBinding implements Unbinder {
  private SignUpLastFragment target;

  private View view2131297629;

  private View view2131297626;

  public SignUpLastFragment_ViewBinding(final SignUpLastFragment target, View source) {
    this.target = target;

    View view;
    // The findRequired lookups throw an exception naming the field when the id is absent or the
    // view has the wrong type.
    target.relationLayout = Utils.findRequiredViewAsType(source, R.id.reg_relation_layout, "field 'relationLayout'", WrappedLabelLayout.class);
    target.hobbyLayout = Utils.findRequiredViewAsType(source, R.id.reg_prefer_layout, "field 'hobbyLayout'", WrappedLabelLayout.class);
    target.hobbyCountView = Utils.findRequiredViewAsType(source, R.id.reg_prefer_count, "field 'hobbyCountView'", TextView.class);
    // The done view is both a fragment field and a click source, so one lookup serves both.
    view = Utils.findRequiredView(source, R.id.reg_done, "field 'doneButton' and method 'onDone'");
    target.doneButton = view;
    view2131297629 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDone();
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
  }

  @Override
  public void unbind() {
    SignUpLastFragment target = this.target;
    // Guards against a second unbind: target is nulled right after this check, so any repeated
    // call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relationLayout = null;
    target.hobbyLayout = null;
    target.hobbyCountView = null;
    target.doneButton = null;
    target.stepBaseView = null;
    target.stepNumberView = null;

    view2131297629.setOnClickListener(null);
    view2131297629 = null;
    view2131297626.setOnClickListener(null);
    view2131297626 = null;
  }
}
