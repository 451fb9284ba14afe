/*
 * Finds the splash logo view in the activity's layout and stores it in the activity's logoView
 * field. unbind, allowed only once, sets that field back to null, which the splash animation
 * checks before each stage.
 */
package com.dradefen.cougard.presentation.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dradefen.cougard.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  public SplashActivity_ViewBinding(SplashActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.logoView = Utils.findRequiredView(source, R.id.splash_logo, "field 'logoView'");
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logoView = null;
  }
}
