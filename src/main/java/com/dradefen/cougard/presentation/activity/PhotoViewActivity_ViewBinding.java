/*
 * Connects PhotoViewActivity's photoView field and its two click handlers to views in the
 * activity's layout, and undoes all of it in unbind. Both listeners are DebouncingOnClickListener
 * instances, so a quick second tap is dropped before it reaches the activity.
 */
package com.dradefen.cougard.presentation.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dradefen.cougard.R;
import com.github.chrisbanes.photoview.PhotoView;

public class PhotoViewActivity_ViewBinding implements Unbinder {
  private PhotoViewActivity target;

  private View photoViewClickView;

  private View backBtnView;

  @UiThread
  public PhotoViewActivity_ViewBinding(PhotoViewActivity target) {
    // Searches from the window's decor view, so the whole content layout is covered.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhotoViewActivity_ViewBinding(final PhotoViewActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and the message names the field and method
    // that needed it.
    view = Utils.findRequiredView(source, R.id.photo_view_photo, "field 'photoView' and method 'onImageClick'");
    target.photoView = Utils.castView(view, R.id.photo_view_photo, "field 'photoView'", PhotoView.class);
    // These view references are kept so unbind can remove the listeners.
    photoViewClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.back_btn, "method 'onBack'");
    backBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoViewActivity target = this.target;
    // A second unbind call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the field and detaching the listeners leaves no references between the binding, the
    // activity and its views.
    target.photoView = null;

    photoViewClickView.setOnClickListener(null);
    photoViewClickView = null;
    backBtnView.setOnClickListener(null);
    backBtnView = null;
  }
}
