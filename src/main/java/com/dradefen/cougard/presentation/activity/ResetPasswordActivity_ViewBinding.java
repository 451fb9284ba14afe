/*
 * Connects ResetPasswordActivity's annotated fields and handlers to the views of its layout. The
 * constructor looks up each view by id, casts it into the activity's field, and attaches focus,
 * text and click listeners that forward to the matching activity method. Each view and text
 * watcher is also kept in a field of this object, so that unbind can detach exactly those
 * listeners and clear the activity's fields. unbind may run only once; a second call throws.
 */
package com.dradefen.cougard.presentation.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dradefen.cougard.R;

public class ResetPasswordActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind. A null value afterwards marks the binding as released.
   */
  private ResetPasswordActivity target;

  private View view7f090484;

  /**
   * The views and watchers are kept only for unbind, since removeTextChangedListener needs the
   * same watcher instance that was added.
   */
  private TextWatcher view7f090484TextWatcher;

  private View view7f090485;

  private View view7f09046c;

  private TextWatcher view7f09046cTextWatcher;

  private View view7f09046d;

  private View view7f090143;

  private TextWatcher view7f090143TextWatcher;

  private View view7f090144;

  private View view7f09049b;

  private View view7f09049a;

  public ResetPasswordActivity_ViewBinding(ResetPasswordActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's window can be
    // found by id.
    this(target, target.getWindow().getDecorView());
  }

  public ResetPasswordActivity_ViewBinding(final ResetPasswordActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an error that quotes this text, naming the field and methods, if
    // the id is not found. castView likewise fails if the view is not an EditText.
    view = Utils.findRequiredView(source, R.id.old_password_input, "field 'oldPasswordInput', method 'onOldPasswordInputFocus', and method 'onOldPasswordChange'");
    target.oldPasswordInput = Utils.castView(view, R.id.old_password_input, "field 'oldPasswordInput'", EditText.class);
    view7f090484 = view;
    // Focus changes go to the activity so it can show or hide the clear icon.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onOldPasswordInputFocus(p0, p1);
      }
    });
    // Only onTextChanged forwards to the activity, passing the new text; the other two callbacks
    // do nothing.
    view7f090484TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onOldPasswordChange(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f090484TextWatcher);
    view = Utils.findRequiredView(source, R.id.old_password_input_x, "field 'oldPasswordInputX' and method 'onClearOldPassword'");
    target.oldPasswordInputX = Utils.castView(view, R.id.old_password_input_x, "field 'oldPasswordInputX'", ImageView.class);
    view7f090485 = view;
    // DebouncingOnClickListener calls doClick and drops further clicks that arrive in quick
    // succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearOldPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.new_password_input, "field 'newPasswordInput', method 'onNewPasswordInputFocus', and method 'onNewPasswordChange'");
    target.newPasswordInput = Utils.castView(view, R.id.new_password_input, "field 'newPasswordInput'", EditText.class);
    view7f09046c = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onNewPasswordInputFocus(p0, p1);
      }
    });
    view7f09046cTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onNewPasswordChange(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f09046cTextWatcher);
    view = Utils.findRequiredView(source, R.id.new_password_input_x, "field 'newPasswordInputX' and method 'onClearNewPassword'");
    target.newPasswordInputX = Utils.castView(view, R.id.new_password_input_x, "field 'newPasswordInputX'", ImageView.class);
    view7f09046d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearNewPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.confirm_password_input, "field 'confirmPasswordInput', method 'onConfirmPasswordInputFocus', and method 'onConfirmPasswordChange'");
    target.confirmPasswordInput = Utils.castView(view, R.id.confirm_password_input, "field 'confirmPasswordInput'", EditText.class);
    view7f090143 = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onConfirmPasswordInputFocus(p0, p1);
      }
    });
    view7f090143TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onConfirmPasswordChange(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f090143TextWatcher);
    view = Utils.findRequiredView(source, R.id.confirm_password_input_x, "field 'confirmPasswordInputX' and method 'onClearConfirmPassword'");
    target.confirmPasswordInputX = Utils.castView(view, R.id.confirm_password_input_x, "field 'confirmPasswordInputX'", ImageView.class);
    view7f090144 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearConfirmPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.password_reset_button, "field 'resetButton' and method 'onReset'");
    target.resetButton = Utils.castView(view, R.id.password_reset_button, "field 'resetButton'", TextView.class);
    view7f09049b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReset();
      }
    });
    // The back button has only a click handler and no field, so nothing is assigned on the
    // activity for it.
    view = Utils.findRequiredView(source, R.id.password_reset_back, "method 'onBack'");
    view7f09049a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind() {
    ResetPasswordActivity target = this.target;
    // The target is cleared before the rest of the work, so a second call hits this check and
    // throws instead of detaching twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's bound fields are null, so any handler that touches them must not
    // run after onDestroy.
    target.oldPasswordInput = null;
    target.oldPasswordInputX = null;
    target.newPasswordInput = null;
    target.newPasswordInputX = null;
    target.confirmPasswordInput = null;
    target.confirmPasswordInputX = null;
    target.resetButton = null;

    // Each listener is removed from the same view it was added to, and each watcher by the
    // instance stored in the constructor.
    view7f090484.setOnFocusChangeListener(null);
    ((TextView) view7f090484).removeTextChangedListener(view7f090484TextWatcher);
    view7f090484TextWatcher = null;
    view7f090484 = null;
    view7f090485.setOnClickListener(null);
    view7f090485 = null;
    view7f09046c.setOnFocusChangeListener(null);
    ((TextView) view7f09046c).removeTextChangedListener(view7f09046cTextWatcher);
    view7f09046cTextWatcher = null;
    view7f09046c = null;
    view7f09046d.setOnClickListener(null);
    view7f09046d = null;
    view7f090143.setOnFocusChangeListener(null);
    ((TextView) view7f090143).removeTextChangedListener(view7f090143TextWatcher);
    view7f090143TextWatcher = null;
    view7f090143 = null;
    view7f090144.setOnClickListener(null);
    view7f090144 = null;
    view7f09049b.setOnClickListener(null);
    view7f09049b = null;
    view7f09049a.setOnClickListener(null);
    view7f09049a = null;
  }
}
