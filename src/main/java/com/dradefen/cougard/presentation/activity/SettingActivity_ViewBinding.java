/*
 * Wires SettingActivity to its layout. The constructor finds four views and stores them in the
 * activity's fields, then attaches debounced click listeners to ten views, each calling the
 * matching activity handler. It keeps its own reference to each clicked view so that unbind can
 * remove the listeners later. unbind may run once; it clears the activity fields, drops every
 * listener and forgets the target.
 */
package com.dradefen.cougard.presentation.activity;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dradefen.cougard.R;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. Its null value is how a second unbind call is
   * detected.
   */
  private SettingActivity target;

  /**
   * Holds the view the restore click listener was set on so that unbind can detach it. Each view
   * field below plays the same role for one click target.
   */
  private View view2131297746;

  private View view2131297735;

  private View view2131297737;

  private View view2131297736;

  private View view2131297741;

  private View view2131297747;

  private View view2131297744;

  private View view2131297740;

  private View view2131297734;

  private View view2131297742;

  public SettingActivity_ViewBinding(SettingActivity target) {
    // Uses the window's decor view as the root to search, so the layout must already be set by
    // setContentView before binding.
    this(target, target.getWindow().getDecorView());
  }

  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView and findRequiredViewAsType throw if the id is missing from the layout or
    // the view has a different type. The description string names the field or method in the error
    // message.
    target.versionView = Utils.findRequiredViewAsType(source, R.id.setting_about_version, "field 'versionView'", TextView.class);
    target.newIcon = Utils.findRequiredView(source, R.id.setting_about_new, "field 'newIcon'");
    target.pushSwitch = Utils.findRequiredViewAsType(source, R.id.setting_push_sw, "field 'pushSwitch'", Switch.class);
    // The restore row is both a bound field and a click target, so the same view is stored in the
    // activity field and in the listener slot.
    view = Utils.findRequiredView(source, R.id.settings_restore_purchase, "field 'restorePurchaseView' and method 'onRestorePurchase'");
    target.restorePurchaseView = view;
    view2131297746 = view;
    // DebouncingOnClickListener drops a tap that arrives while an earlier tap on any debouncing
    // listener is still pending. This stops a quick double tap from, for example, opening the same
    // screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRestorePurchase();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_account, "method 'onAccount'");
    view2131297735 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAccount();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_block, "method 'onBlockList'");
    view2131297737 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBlockList();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_back, "method 'onBack'");
    view2131297736 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_feedback, "method 'onFeedback'");
    view2131297741 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_term, "method 'onTerm'");
    view2131297747 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTerm();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_privacy, "method 'onPrivacy'");
    view2131297744 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrivacy();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_faq, "method 'onFAQ'");
    view2131297740 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFAQ();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_about, "method 'onAbout'");
    view2131297734 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAbout();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_logout, "method 'onLogout'");
    view2131297742 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogout();
      }
    });
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    // The target is captured and the field nulled before anything is cleared, so a second call
    // throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.versionView = null;
    target.newIcon = null;
    target.pushSwitch = null;
    target.restorePurchaseView = null;

    // Removing the listeners drops the anonymous classes that hold the activity, so the views no
    // longer keep it reachable.
    view2131297746.setOnClickListener(null);
    view2131297746 = null;
    view2131297735.setOnClickListener(null);
    view2131297735 = null;
    view2131297737.setOnClickListener(null);
    view2131297737 = null;
    view2131297736.setOnClickListener(null);
    view2131297736 = null;
    view2131297741.setOnClickListener(null);
    view2131297741 = null;
    view2131297747.setOnClickListener(null);
    view2131297747 = null;
    view2131297744.setOnClickListener(null);
    view2131297744 = null;
    view2131297740.setOnClickListener(null);
    view2131297740 = null;
    view2131297734.setOnClickListener(null);
    view2131297734 = null;
    view2131297742.setOnClickListener(null);
    view2131297742 = null;
  }
}
