/*
 * Connects PickLocationActivity's two labels and three buttons to its layout. The constructor
 * finds each view in the source view, stores the labels in the activity's fields, and sends each
 * button's clicks to the matching activity method. The one-argument form uses the window's decor
 * view as the source. unbind reverses all of this and can run only once.
 */
package com.dradefen.cougard.presentation.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dradefen.cougard.R;

public class PickLocationActivity_ViewBinding implements Unbinder {
  private PickLocationActivity target;

  private View view2131297121;

  private View view2131297142;

  private View view2131297154;

  public PickLocationActivity_ViewBinding(PickLocationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PickLocationActivity_ViewBinding(final PickLocationActivity target, View source) {
    this.target = target;

    View view;
    // Lookup throws when the id is absent or has the wrong type; the quoted text names the member
    // for that error message.
    target.locNameView = Utils.findRequiredViewAsType(source, R.id.map_loc_name, "field 'locNameView'", TextView.class);
    target.addressView = Utils.findRequiredViewAsType(source, R.id.map_loc_address, "field 'addressView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.map_loc_back, "method 'onBack'");
    view2131297121 = view;
    // The debouncing listener drops rapid repeat clicks, so onBack, onCurrentLocation and onSend
    // are not run twice in a burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.map_loc_my_loc, "method 'onCurrentLocation'");
    view2131297142 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCurrentLocation();
      }
    });
    view = Utils.findRequiredView(source, R.id.map_loc_send, "method 'onSend'");
    view2131297154 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSend();
      }
    });
  }

  @Override
  public void unbind() {
    PickLocationActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.locNameView = null;
    target.addressView = null;

    // Removing the listeners drops the views' references to the activity held by the anonymous
    // click handlers.
    view2131297121.setOnClickListener(null);
    view2131297121 = null;
    view2131297142.setOnClickListener(null);
    view2131297142 = null;
    view2131297154.setOnClickListener(null);
    view2131297154 = null;
  }
}
