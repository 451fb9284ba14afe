/*
 * Connects a HeightSelectFragment to its inflated view hierarchy with ButterKnife. The constructor
 * looks up each required view by id and assigns it to the fragment's fields. It also routes list
 * item clicks and button clicks to the fragment's handler methods. Each view that gets a listener
 * is kept in a private field so unbind can detach it later. unbind clears the fragment's view
 * fields and all listeners, and a second call throws IllegalStateException.
 */
package com.dradefen.cougard.presentation.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dradefen.cougard.R;

public class HeightSelectFragment_ViewBinding implements Unbinder {
  private HeightSelectFragment target;

  private View view7f0900bb;

  private View view7f090186;

  private View view7f0903ff;

  private View view7f090200;

  /**
   * Every lookup is required, so a missing id or a wrong view type makes Utils throw, with the
   * quoted field and method names in the message.
   */
  public HeightSelectFragment_ViewBinding(final HeightSelectFragment target, View source) {
    this.target = target;

    View view;
    target.flagIcon = Utils.findRequiredViewAsType(source, R.id.flag_icon, "field 'flagIcon'", ImageView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    // The list is fetched as a plain View first so the same reference can be cast for the field
    // and also kept in view7f0900bb for listener removal.
    view = Utils.findRequiredView(source, R.id.value_list, "field 'listView' and method 'onItemSelect'");
    target.listView = Utils.castView(view, R.id.value_list, "field 'listView'", ListView.class);
    view7f0900bb = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onItemSelect(p0, p1, p2, p3);
      }
    });
    view = Utils.findRequiredView(source, R.id.next_btn, "field 'nextButton' and method 'onNext'");
    target.nextButton = Utils.castView(view, R.id.next_btn, "field 'nextButton'", ImageView.class);
    view7f0903ff = view;
    // DebouncingOnClickListener ignores clicks that arrive before its pending re-enable has run,
    // so a rapid double tap reaches onNext once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNext();
      }
    });
    view = Utils.findRequiredView(source, R.id.prev_btn, "field 'prevButton' and method 'onPrev'");
    target.prevButton = view;
    view7f090200 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrev();
      }
    });
    target.profileRationView = Utils.findRequiredViewAsType(source, R.id.profile_ratio, "field 'profileRationView'", ProgressBar.class);
    // The close button has no field in the fragment and is kept here only so its listener can be
    // cleared.
    view = Utils.findRequiredView(source, R.id.close_btn, "method 'onClose'");
    view7f090186 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClose();
      }
    });
  }

  @Override
  public void unbind() {
    HeightSelectFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind fail on the check above instead of touching
    // the views again.
    this.target = null;

    target.flagIcon = null;
    target.titleView = null;
    target.listView = null;
    target.nextButton = null;
    target.prevButton = null;
    target.profileRationView = null;

    ((AdapterView<?>) view7f0900bb).setOnItemClickListener(null);
    view7f0900bb = null;
    view7f0903ff.setOnClickListener(null);
    view7f0903ff = null;
    view7f090200.setOnClickListener(null);
    view7f090200 = null;
    view7f090186.setOnClickListener(null);
    view7f090186 = null;
  }
}
