/*
 * Connects TopListFragment to its layout: the constructor finds the pager, indicator and no-data
 * view and attaches debouncing click listeners that call onViewAll, onTryBoost and onRefresh,
 * while unbind clears those fields and detaches every listener. The view2131… fields keep the
 * clickable views only so unbind can reach them.
 */
package com.dradefen.cougard.presentation.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.view.CircleIndicator;
import com.dradefen.cougard.presentation.view.SimpleViewPager;

public class TopListFragment_ViewBinding implements Unbinder {
  private TopListFragment target;

  private View view2131296849;

  private View view2131296850;

  private View view2131297894;

  private View view2131297899;

  public TopListFragment_ViewBinding(final TopListFragment target, View source) {
    this.target = target;

    View view;
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.top_pick_pg, "field 'viewPager'", SimpleViewPager.class);
    target.pageIndicator = Utils.findRequiredViewAsType(source, R.id.top_pick_indicator, "field 'pageIndicator'", CircleIndicator.class);
    target.noDataView = Utils.findRequiredView(source, R.id.top_list_no_data, "field 'noDataView'");
    // Both exposure_view_all and exposure_view_all_text lead to onViewAll, so each one gets its
    // own listener and its own stored field.
    view = Utils.findRequiredView(source, R.id.exposure_view_all, "method 'onViewAll'");
    view2131296849 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.exposure_view_all_text, "method 'onViewAll'");
    view2131296850 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.top_list_bottom_link, "method 'onTryBoost'");
    view2131297894 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTryBoost();
      }
    });
    view = Utils.findRequiredView(source, R.id.top_list_refresh_btn, "method 'onRefresh'");
    view2131297899 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRefresh();
      }
    });
  }

  @Override
  public void unbind() {
    TopListFragment target = this.target;
    // A second call throws, because target is set to null on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.pageIndicator = null;
    target.noDataView = null;

    // Removing the listeners drops their references to the fragment once its view is gone.
    view2131296849.setOnClickListener(null);
    view2131296849 = null;
    view2131296850.setOnClickListener(null);
    view2131296850 = null;
    view2131297894.setOnClickListener(null);
    view2131297894 = null;
    view2131297899.setOnClickListener(null);
    view2131297899 = null;
  }
}
