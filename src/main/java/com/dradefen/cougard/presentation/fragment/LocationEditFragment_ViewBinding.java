/*
 * Connects a LocationEditFragment to its inflated layout with ButterKnife. The constructor fills
 * the fragment's nine view fields, casting where the field type needs it. It routes clicks on six
 * views to the fragment's navigation and list-toggle handlers. Each of those six views is kept in
 * a private field so unbind can remove its listener. unbind nulls the target and clears the
 * fragment's view fields and listeners; a second call throws IllegalStateException.
 */
package com.dradefen.cougard.presentation.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dradefen.cougard.R;

public class LocationEditFragment_ViewBinding implements Unbinder {
  private LocationEditFragment target;

  private View view7f0903ff;

  private View view7f090200;

  private View view7f090186;

  private View view7f0901cb;

  private View view7f0903f6;

  private View view7f0903f4;

  /**
   * Every lookup is required, so a layout missing any of these ids fails here with an exception
   * naming the field or method.
   */
  public LocationEditFragment_ViewBinding(final LocationEditFragment target, View source) {
    this.target = target;

    View view;
    target.countryView = Utils.findRequiredViewAsType(source, R.id.tv_country_value, "field 'countryView'", TextView.class);
    target.countryListView = Utils.findRequiredViewAsType(source, R.id.tv_country_list, "field 'countryListView'", ListView.class);
    target.stateView = Utils.findRequiredViewAsType(source, R.id.tv_state_value, "field 'stateView'", TextView.class);
    target.stateListView = Utils.findRequiredViewAsType(source, R.id.tv_state_list, "field 'stateListView'", ListView.class);
    target.cityView = Utils.findRequiredViewAsType(source, R.id.tv_city_value, "field 'cityView'", TextView.class);
    target.cityListView = Utils.findRequiredViewAsType(source, R.id.tv_city_list, "field 'cityListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.prev_btn, "field 'prevButton' and method 'onPrev'");
    target.prevButton = view;
    view7f090200 = view;
    // DebouncingOnClickListener drops a click that arrives before its pending re-enable has run,
    // so rapid taps reach each handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrev();
      }
    });
    // nextButton is typed as ImageView, so the found view is cast, and the cast fails if the
    // layout supplies another type.
    view = Utils.findRequiredView(source, R.id.next_btn, "field 'nextButton' and method 'onNext'");
    target.nextButton = Utils.castView(view, R.id.next_btn, "field 'nextButton'", ImageView.class);
    view7f0903ff = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNext();
      }
    });
    target.profileRationView = Utils.findRequiredViewAsType(source, R.id.profile_ratio, "field 'profileRationView'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.close_btn, "method 'onClose'");
    view7f090186 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClose();
      }
    });
    // The three header rows carry only click handlers and have no fragment fields, so they are
    // referenced only here for unbind.
    view = Utils.findRequiredView(source, R.id.tv_country, "method 'onCountryClick'");
    view7f0903f6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCountryClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_state, "method 'onStateClick'");
    view7f0903f4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_city, "method 'onCityClick'");
    view7f0901cb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCityClick();
      }
    });
  }

  @Override
  public void unbind() {
    LocationEditFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing makes any later unbind call fail fast on the check above.
    this.target = null;

    target.countryView = null;
    target.countryListView = null;
    target.stateView = null;
    target.stateListView = null;
    target.cityView = null;
    target.cityListView = null;
    target.prevButton = null;
    target.nextButton = null;
    target.profileRationView = null;

    // Removing the listeners stops the views from holding the anonymous listeners, which reference
    // the fragment.
    view7f090200.setOnClickListener(null);
    view7f090200 = null;
    view7f0903ff.setOnClickListener(null);
    view7f0903ff = null;
    view7f090186.setOnClickListener(null);
    view7f090186 = null;
    view7f0903f6.setOnClickListener(null);
    view7f0903f6 = null;
    view7f0903f4.setOnClickListener(null);
    view7f0903f4 = null;
    view7f0901cb.setOnClickListener(null);
    view7f0901cb = null;
  }
}
