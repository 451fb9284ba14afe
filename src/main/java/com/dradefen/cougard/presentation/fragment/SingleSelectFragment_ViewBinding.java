/*
 * Connects SingleSelectFragment to its layout: the constructor finds each required view, stores it
 * in the fragment's fields and attaches listeners that call the fragment's handlers, and unbind
 * reverses this. The view2131… fields keep the views that carry listeners so unbind can detach
 * them.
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

public class SingleSelectFragment_ViewBinding implements Unbinder {
  private SingleSelectFragment target;

  private View view2131298040;

  private View view2131297390;

  private View view2131297486;

  private View view2131296544;

  /**
   * Utils.findRequiredView and findRequiredViewAsType fail at once if an id is missing from the
   * layout or has the wrong view type.
   */
  public SingleSelectFragment_ViewBinding(final SingleSelectFragment target, View source) {
    this.target = target;

    View view;
    target.flagIcon = Utils.findRequiredViewAsType(source, R.id.flag_icon, "field 'flagIcon'", ImageView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    // The value list is both a field and the source of item clicks, so it is found once and then
    // cast.
    view = Utils.findRequiredView(source, R.id.value_list, "field 'listView' and method 'onItemSelect'");
    target.listView = Utils.castView(view, R.id.value_list, "field 'listView'", ListView.class);
    view2131298040 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onItemSelect(p0, p1, p2, p3);
      }
    });
    view = Utils.findRequiredView(source, R.id.next_btn, "field 'nextButton' and method 'onNext'");
    target.nextButton = Utils.castView(view, R.id.next_btn, "field 'nextButton'", ImageView.class);
    view2131297390 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNext();
      }
    });
    view = Utils.findRequiredView(source, R.id.prev_btn, "field 'prevButton' and method 'onPrev'");
    target.prevButton = view;
    view2131297486 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrev();
      }
    });
    target.profileRationView = Utils.findRequiredViewAsType(source, R.id.profile_ratio, "field 'profileRationView'", ProgressBar.class);
    // The close button has no field on the fragment, only a click handler, so it is kept only
    // here.
    view = Utils.findRequiredView(source, R.id.close_btn, "method 'onClose'");
    view2131296544 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClose();
      }
    });
  }

  @Override
  public void unbind() {
    SingleSelectFragment target = this.target;
    // A second call throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flagIcon = null;
    target.titleView = null;
    target.listView = null;
    target.nextButton = null;
    target.prevButton = null;
    target.profileRationView = null;

    ((AdapterView<?>) view2131298040).setOnItemClickListener(null);
    view2131298040 = null;
    view2131297390.setOnClickListener(null);
    view2131297390 = null;
    view2131297486.setOnClickListener(null);
    view2131297486 = null;
    view2131296544.setOnClickListener(null);
    view2131296544 = null;
  }
}
