/*
 * Connects AddExposureActivity's bound fields and click methods to views in its layout, and undoes
 * that in unbind. The constructor looks up the refresh layout, grid and filter icon and stores
 * each in the activity. It also sets click listeners on the filter icon, back button and boost
 * button that call onFilter, onBack and onBoost. Each clickable view is kept in a field so unbind
 * can remove its listener.
 */
package com.dradefen.cougard.presentation.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dradefen.cougard.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class AddExposureActivity_ViewBinding implements Unbinder {
  private AddExposureActivity target;

  private View view7f090074;

  private View view7f090073;

  private View view7f0900b6;

  public AddExposureActivity_ViewBinding(AddExposureActivity target) {
    // Uses the window's decor view as the root to search for the bound views.
    this(target, target.getWindow().getDecorView());
  }

  public AddExposureActivity_ViewBinding(final AddExposureActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the view is absent or of another type, and the quoted text
    // names the field in the message.
    target.boostLayout = Utils.findRequiredViewAsType(source, R.id.boost_layout, "field 'boostLayout'", SmartRefreshLayout.class);
    target.exposureGridView = Utils.findRequiredViewAsType(source, R.id.add_exposure_grid_view, "field 'exposureGridView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.add_exposure_filter, "field 'filterMenuIcon' and method 'onFilter'");
    target.filterMenuIcon = view;
    view7f090074 = view;
    // DebouncingOnClickListener drops further clicks that come before the next frame, so a double
    // tap calls onFilter once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilter();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_exposure_back, "method 'onBack'");
    view7f090073 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.boost_btn, "method 'onBoost'");
    view7f0900b6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBoost();
      }
    });
  }

  @Override
  public void unbind() {
    AddExposureActivity target = this.target;
    // A second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.boostLayout = null;
    target.exposureGridView = null;
    target.filterMenuIcon = null;

    // Removing the listeners stops clicks from reaching the activity after unbind.
    view7f090074.setOnClickListener(null);
    view7f090074 = null;
    view7f090073.setOnClickListener(null);
    view7f090073 = null;
    view7f0900b6.setOnClickListener(null);
    view7f0900b6 = null;
  }
}
