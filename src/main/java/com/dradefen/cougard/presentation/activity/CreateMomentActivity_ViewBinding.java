/*
 * Links CreateMomentActivity to its layout: it assigns the four annotated view fields and routes
 * text changes, grid item clicks and three button clicks to the matching activity methods. It
 * keeps each view that got a listener so unbind can detach it. unbind then clears the fields and
 * listeners. After that, the activity's null checks see cleared views, and a second unbind throws.
 */
package com.dradefen.cougard.presentation.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.view.ScrollGridView;

public class CreateMomentActivity_ViewBinding implements Unbinder {
  private CreateMomentActivity target;

  private View view2131297242;

  private TextWatcher view2131297242TextWatcher;

  private View view2131297275;

  private View view2131297245;

  private View view2131297216;

  private View view2131297485;

  /**
   * Uses the window's decor view as the root for every view lookup.
   */
  public CreateMomentActivity_ViewBinding(CreateMomentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * findRequiredView and the cast helpers throw when an id is missing or has the wrong type, so
   * every bound view must exist in the layout.
   */
  public CreateMomentActivity_ViewBinding(final CreateMomentActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.moment_create_content, "field 'contentInput' and method 'onContentChange'");
    target.contentInput = Utils.castView(view, R.id.moment_create_content, "field 'contentInput'", EditText.class);
    view2131297242 = view;
    // Only onTextChanged is forwarded, passing the new text. The other two callbacks do nothing.
    view2131297242TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onContentChange(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131297242TextWatcher);
    // Grid item clicks pass all four values straight to onMediaItemClick.
    view = Utils.findRequiredView(source, R.id.moment_media_grid, "field 'imageGridView' and method 'onMediaItemClick'");
    target.imageGridView = Utils.castView(view, R.id.moment_media_grid, "field 'imageGridView'", ScrollGridView.class);
    view2131297275 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onMediaItemClick(p0, p1, p2, p3);
      }
    });
    target.locationView = Utils.findRequiredViewAsType(source, R.id.moment_create_location, "field 'locationView'", TextView.class);
    target.wordNumView = Utils.findRequiredViewAsType(source, R.id.moment_create_word_num, "field 'wordNumView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.moment_create_location_frame, "method 'onLocationClick'");
    view2131297245 = view;
    // The three buttons use ButterKnife's debouncing listener, so rapid repeat taps do not each
    // start a new action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLocationClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.moment_close, "method 'onClose'");
    view2131297216 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.post_btn, "method 'onPost'");
    view2131297485 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPost();
      }
    });
  }

  @Override
  public void unbind() {
    CreateMomentActivity target = this.target;
    // target is the marker for a binding still in use. Clearing it first makes a repeated unbind
    // fail at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields is what makes the activity's locationView check in onAddressReceived
    // skip late address callbacks.
    target.contentInput = null;
    target.imageGridView = null;
    target.locationView = null;
    target.wordNumView = null;

    ((TextView) view2131297242).removeTextChangedListener(view2131297242TextWatcher);
    view2131297242TextWatcher = null;
    view2131297242 = null;
    ((AdapterView<?>) view2131297275).setOnItemClickListener(null);
    view2131297275 = null;
    view2131297245.setOnClickListener(null);
    view2131297245 = null;
    view2131297216.setOnClickListener(null);
    view2131297216 = null;
    view2131297485.setOnClickListener(null);
    view2131297485 = null;
  }
}
