/*
 * Binds a ContactSearchActivity's views and handlers by looking up the result list, search input,
 * clear button and close button under a source view and wiring input and clicks back to the
 * activity's methods. The constructor stores each found view and the text watcher in fields.
 * unbind() then nulls the activity's fields and detaches every listener, so unbind must follow
 * construction exactly once.
 */
package com.dradefen.cougard.presentation.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dradefen.cougard.R;

public class ContactSearchActivity_ViewBinding implements Unbinder {
  private ContactSearchActivity target;
  private View inputView;
  private TextWatcher inputTextWatcher;
  private View clearButtonView;
  private View closeView;

  public ContactSearchActivity_ViewBinding(ContactSearchActivity target) {
    // With no explicit source, the window's decor view is the root searched for every required id.
    this(target, target.getWindow().getDecorView());
  }

  public ContactSearchActivity_ViewBinding(final ContactSearchActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup fails instead of returning null, so a missing or wrongly typed view stops
    // binding here.
    target.resultListView = Utils.findRequiredViewAsType(source, R.id.search_result, "field 'resultListView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.search_input, "field 'keyInputView', method 'onInputAction', and method 'onKeyChange'");
    target.keyInputView = Utils.castView(view, R.id.search_input, "field 'keyInputView'", EditText.class);
    // The raw view is kept apart from the activity field so unbind can detach listeners after the
    // activity's reference is cleared.
    inputView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // Whatever the activity returns decides whether the editor action counts as handled.
        return target.onInputAction(p0, p1, p2);
      }
    });
    // The watcher is held in a field because removeTextChangedListener needs the same instance
    // that was added.
    inputTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only onTextChanged forwards, so the activity sees the new text on every edit, including
        // programmatic ones.
        target.onKeyChange(s);
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(inputTextWatcher);
    view = Utils.findRequiredView(source, R.id.search_clear, "field 'clearButton' and method 'onKeyClear'");
    target.clearButton = view;
    clearButtonView = view;
    // The debouncing listener forwards to doClick, so clear and close presses route through it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onKeyClear();
      }
    });
    view = Utils.findRequiredView(source, R.id.search_close, "method 'onClose'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClose();
      }
    });
  }

  @Override
  public void unbind() {
    ContactSearchActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of touching already-released
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.resultListView = null;
    target.keyInputView = null;
    target.clearButton = null;

    ((TextView) inputView).setOnEditorActionListener(null);
    ((TextView) inputView).removeTextChangedListener(inputTextWatcher);
    // Each listener is detached before its view reference is dropped, so no callback can reach the
    // activity after unbinding.
    inputTextWatcher = null;
    inputView = null;
    clearButtonView.setOnClickListener(null);
    clearButtonView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
