/*
 * Connects the purchase activity's view fields and click handlers to the views in its layout. The
 * one-argument constructor binds against the window's decor view; the two-argument one looks up
 * each id under source, fails with the description string when a view is missing or of the wrong
 * type, and attaches debouncing click listeners that call the activity's handler methods. The
 * clickable views are also kept in fields so that unbind can remove their listeners, and unbind
 * nulls every view field on the activity; it may run only once.
 */
package com.dradefen.cougard.presentation.activity;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.view.CenterCropVideoView;
import com.dradefen.cougard.presentation.view.FontTextView;

public class VipPurchaseActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind clears it and uses null to detect a second call.
   */
  private VipPurchaseActivity target;

  /**
   * These click views are held only so unbind can detach their listeners.
   */
  private View oneMonthClickView;

  private View threeMonthClickView;

  private View sixMonthClickView;

  private View submitClickView;

  private View viewAllClickView;

  private View closeClickView;

  public VipPurchaseActivity_ViewBinding(VipPurchaseActivity target) {
    // The decor view contains the content view, so this must run after setContentView, as onCreate
    // does.
    this(target, target.getWindow().getDecorView());
  }

  public VipPurchaseActivity_ViewBinding(final VipPurchaseActivity target, View source) {
    this.target = target;

    View view;
    // Throws with this description if the id is absent or the view is not a TextView.
    target.oneMonthPerPriceView = Utils.findRequiredViewAsType(source, R.id.price_1_price_mo, "field 'oneMonthPerPriceView'", TextView.class);
    target.oneMonthPriceView = Utils.findRequiredViewAsType(source, R.id.price_1_price, "field 'oneMonthPriceView'", FontTextView.class);
    target.oneMonthTitleView = Utils.findRequiredViewAsType(source, R.id.price_1_title, "field 'oneMonthTitleView'", FontTextView.class);
    // The frame is both a field and a click target, so one lookup fills both.
    view = Utils.findRequiredView(source, R.id.price_1, "field 'oneMonthPriceFrame' and method 'onOneMonthSelect'");
    target.oneMonthPriceFrame = view;
    oneMonthClickView = view;
    // The debouncing listener drops clicks that arrive before the current one is handled, so a
    // quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOneMonthSelect();
      }
    });
    target.threeMonthPerPriceView = Utils.findRequiredViewAsType(source, R.id.price_3_price_mo, "field 'threeMonthPerPriceView'", TextView.class);
    target.threeMonthPriceView = Utils.findRequiredViewAsType(source, R.id.price_3_price, "field 'threeMonthPriceView'", FontTextView.class);
    target.threeMonthTitleView = Utils.findRequiredViewAsType(source, R.id.price_3_title, "field 'threeMonthTitleView'", FontTextView.class);
    view = Utils.findRequiredView(source, R.id.price_3, "field 'threeMonthPriceFrame' and method 'onThreeMonthSelect'");
    target.threeMonthPriceFrame = view;
    threeMonthClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onThreeMonthSelect();
      }
    });
    target.sixMonthPerPriceView = Utils.findRequiredViewAsType(source, R.id.price_6_price_mo, "field 'sixMonthPerPriceView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.price_6, "field 'sixMonthPriceFrame' and method 'onSixMonthSelect'");
    target.sixMonthPriceFrame = view;
    sixMonthClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSixMonthSelect();
      }
    });
    target.sixMonthTitleView = Utils.findRequiredViewAsType(source, R.id.price_6_title, "field 'sixMonthTitleView'", FontTextView.class);
    target.sixMonthPriceView = Utils.findRequiredViewAsType(source, R.id.price_6_price, "field 'sixMonthPriceView'", FontTextView.class);
    target.bottomTipView = Utils.findRequiredViewAsType(source, R.id.vip_upgrade_tip, "field 'bottomTipView'", TextView.class);
    target.submitButtonTextView = Utils.findRequiredViewAsType(source, R.id.vip_upgrade_submit_text, "field 'submitButtonTextView'", TextView.class);
    target.vipFeatureView = Utils.findRequiredViewAsType(source, R.id.vip_upgrade_f_marquee, "field 'vipFeatureView'", HorizontalScrollView.class);
    target.vipFeatureInnerView = Utils.findRequiredViewAsType(source, R.id.vip_upgrade_f_inner, "field 'vipFeatureInnerView'", LinearLayout.class);
    target.bgVideoView = Utils.findRequiredViewAsType(source, R.id.vip_bg_video, "field 'bgVideoView'", CenterCropVideoView.class);
    // Bound as a plain View with no type check, since only its translation is set.
    target.bgLightView = Utils.findRequiredView(source, R.id.vip_bg_light, "field 'bgLightView'");
    // Submit, view-all and close are bound only for their clicks; the activity keeps no field for
    // them.
    view = Utils.findRequiredView(source, R.id.vip_upgrade_submit, "method 'onSubmit'");
    submitClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSubmit();
      }
    });
    view = Utils.findRequiredView(source, R.id.vip_upgrade_unlock_view_all, "method 'onViewAllVipFeatures'");
    viewAllClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewAllVipFeatures();
      }
    });
    view = Utils.findRequiredView(source, R.id.vip_upgrade_close, "method 'onClose'");
    closeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClose();
      }
    });
  }

  @Override
  public void unbind() {
    VipPurchaseActivity target = this.target;
    // A second unbind throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the view fields lets the activity's null checks detect that its views are gone.
    target.oneMonthPerPriceView = null;
    target.oneMonthPriceView = null;
    target.oneMonthTitleView = null;
    target.oneMonthPriceFrame = null;
    target.threeMonthPerPriceView = null;
    target.threeMonthPriceView = null;
    target.threeMonthTitleView = null;
    target.threeMonthPriceFrame = null;
    target.sixMonthPerPriceView = null;
    target.sixMonthPriceFrame = null;
    target.sixMonthTitleView = null;
    target.sixMonthPriceView = null;
    target.bottomTipView = null;
    target.submitButtonTextView = null;
    target.vipFeatureView = null;
    target.vipFeatureInnerView = null;
    target.bgVideoView = null;
    target.bgLightView = null;

    // Removing listeners drops the anonymous listeners that reference the activity, and each view
    // reference is then released.
    oneMonthClickView.setOnClickListener(null);
    oneMonthClickView = null;
    threeMonthClickView.setOnClickListener(null);
    threeMonthClickView = null;
    sixMonthClickView.setOnClickListener(null);
    sixMonthClickView = null;
    submitClickView.setOnClickListener(null);
    submitClickView = null;
    viewAllClickView.setOnClickListener(null);
    viewAllClickView = null;
    closeClickView.setOnClickListener(null);
    closeClickView = null;
  }
}
