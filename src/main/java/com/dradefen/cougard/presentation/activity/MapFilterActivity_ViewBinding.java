/*
 * Wires MapFilterActivity's view fields and click handlers to views found by id under a source
 * view, and undoes that wiring in unbind. The constructor looks up each view and casts it to the
 * field's declared type where there is one. Where a handler is wanted it attaches a debounced
 * listener that forwards to the matching target method and keeps that view in a field of this
 * class. unbind may run once; afterwards the target's view fields are null and those listeners are
 * removed.
 */
package com.dradefen.cougard.presentation.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.view.AutoHeightEventLayout;
import com.dradefen.cougard.presentation.view.DoubleSeekBar;

public class MapFilterActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses it to detect a second call.
   */
  private MapFilterActivity target;

  /**
   * This field and the next six hold the views that received a click listener, so that unbind can
   * detach them; only the constructor sets them.
   */
  private View view7f090376;

  private View view7f090378;

  private View view7f090362;

  private View view7f09036f;

  private View view7f090370;

  private View view7f090361;

  private View view7f09036c;

  public MapFilterActivity_ViewBinding(MapFilterActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set or the first lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  public MapFilterActivity_ViewBinding(final MapFilterActivity target, View source) {
    this.target = target;

    View view;
    // 定位至我的位置按钮
    view = Utils.findRequiredView(source, R.id.map_loc_my_loc, "field 'myLocationButton' and method 'onCurrentLocation'");
    // findRequiredView throws an IllegalStateException quoting the description string if the id is
    // absent, and castView throws if the view is not an ImageView. A layout mismatch therefore
    // fails here at bind time rather than showing up later as a null field.
    target.myLocationButton = Utils.castView(view, R.id.map_loc_my_loc, "field 'myLocationButton'", ImageView.class);
    view7f090376 = view;
    // The debouncing listener ignores further clicks until a reset posted to the main thread has
    // run, so a fast double tap calls onCurrentLocation once; every click binding below works the
    // same way.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCurrentLocation();
      }
    });
    view = Utils.findRequiredView(source, R.id.map_loc_search, "field 'searchButton' and method 'onSearchInputClick'");
    target.searchButton = Utils.castView(view, R.id.map_loc_search, "field 'searchButton'", RelativeLayout.class);
    view7f090378 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchInputClick();
      }
    });
    // Lookups that only fill a field attach no listener, so unbind has no slot to clear for them.
    target.searchInput = Utils.findRequiredViewAsType(source, R.id.map_loc_search_input, "field 'searchInput'", EditText.class);
    // 选定的位置
    target.selectDetailView = Utils.findRequiredView(source, R.id.map_loc_sel_detail, "field 'selectDetailView'");
    target.selectLabelView = Utils.findRequiredView(source, R.id.map_loc_sel, "field 'selectLabelView'");
    // 免费图标
    target.freeIcon = Utils.findRequiredView(source, R.id.map_loc_sel_free, "field 'freeIcon'");
    // 距离vip图标
    target.distanceVipIcon = Utils.findRequiredView(source, R.id.map_loc_distance_vip, "field 'distanceVipIcon'");
    // 标题vip 图标
    target.titleVipIcon = Utils.findRequiredView(source, R.id.map_loc_sel_vip, "field 'titleVipIcon'");
    target.selectLocNameView = Utils.findRequiredViewAsType(source, R.id.map_loc_sel_name, "field 'selectLocNameView'", TextView.class);
    target.selectLocDescView = Utils.findRequiredViewAsType(source, R.id.map_loc_sel_desc, "field 'selectLocDescView'", TextView.class);
    target.selectLocIcon = Utils.findRequiredViewAsType(source, R.id.map_loc_sel_icon, "field 'selectLocIcon'", ImageView.class);
    // 标题
    target.selectTitleView = Utils.findRequiredViewAsType(source, R.id.map_loc_sel_title, "field 'selectTitleView'", TextView.class);
    // 距离文本框
    target.distanceTextView = Utils.findRequiredViewAsType(source, R.id.map_loc_distance_text, "field 'distanceTextView'", TextView.class);
    target.distanceTitleView = Utils.findRequiredViewAsType(source, R.id.map_loc_distance_title, "field 'distanceTitleView'", TextView.class);
    target.distanceSeekbar = Utils.findRequiredViewAsType(source, R.id.map_loc_distance_seekbar, "field 'distanceSeekbar'", SeekBar.class);
    target.ageTextView = Utils.findRequiredViewAsType(source, R.id.map_loc_age_text, "field 'ageTextView'", TextView.class);
    target.ageRangeSeekbar = Utils.findRequiredViewAsType(source, R.id.map_loc_age_seekbar, "field 'ageRangeSeekbar'", DoubleSeekBar.class);
    // 清除位置
    view = Utils.findRequiredView(source, R.id.map_loc_clear, "field 'clearButton' and method 'onClear'");
    // Declared as a plain View, so no cast is done and any view class at this id is accepted.
    target.clearButton = view;
    view7f090362 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClear();
      }
    });
    target.bottomFrame = Utils.findRequiredView(source, R.id.map_loc_filters, "field 'bottomFrame'");
    target.searchResultView = Utils.findRequiredViewAsType(source, R.id.map_loc_history, "field 'searchResultView'", RecyclerView.class);
    target.searchResultFrame = Utils.findRequiredView(source, R.id.map_loc_history_fr, "field 'searchResultFrame'");
    // The view at main_page must be an AutoHeightEventLayout, or the typed lookup throws here.
    target.mainFrame = Utils.findRequiredViewAsType(source, R.id.main_page, "field 'mainFrame'", AutoHeightEventLayout.class);
    target.mapFrame = Utils.findRequiredView(source, R.id.map_loc_map_fr, "field 'mapFrame'");
    // 底部锚定点
    target.bottomAnchorView = Utils.findRequiredView(source, R.id.map_loc_arc, "field 'bottomAnchorView'");
    // 性别
    view = Utils.findRequiredView(source, R.id.map_loc_gender_female, "field 'femaleButton' and method 'onFemaleClick'");
    target.femaleButton = Utils.castView(view, R.id.map_loc_gender_female, "field 'femaleButton'", TextView.class);
    view7f09036f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFemaleClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.map_loc_gender_male, "field 'maleButton' and method 'onMaleClick'");
    target.maleButton = Utils.castView(view, R.id.map_loc_gender_male, "field 'maleButton'", TextView.class);
    view7f090370 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMaleClick();
      }
    });
    // Back and done bind only methods and have no target field; their views are still stored so
    // that unbind can remove the listeners.
    view = Utils.findRequiredView(source, R.id.map_loc_back, "method 'onBack'");
    view7f090361 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.map_loc_done, "method 'onDone'");
    view7f09036c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDone();
      }
    });
  }

  @Override
  public void unbind() {
    MapFilterActivity target = this.target;
    // A second call throws instead of running again against view slots that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first marks this binding as spent even if a later step throws.
    this.target = null;

    // From here on, activity code that reads these fields sees null.
    target.myLocationButton = null;
    target.searchButton = null;
    target.searchInput = null;
    target.selectDetailView = null;
    target.selectLabelView = null;
    target.freeIcon = null;
    target.distanceVipIcon = null;
    target.titleVipIcon = null;
    target.selectLocNameView = null;
    target.selectLocDescView = null;
    target.selectLocIcon = null;
    target.selectTitleView = null;
    target.distanceTextView = null;
    target.distanceTitleView = null;
    target.distanceSeekbar = null;
    target.ageTextView = null;
    target.ageRangeSeekbar = null;
    target.clearButton = null;
    target.bottomFrame = null;
    target.searchResultView = null;
    target.searchResultFrame = null;
    target.mainFrame = null;
    target.mapFrame = null;
    target.bottomAnchorView = null;
    target.femaleButton = null;
    target.maleButton = null;

    // Removing the listeners cuts each view's reference back to the activity held through the
    // anonymous listener classes.
    view7f090376.setOnClickListener(null);
    view7f090376 = null;
    view7f090378.setOnClickListener(null);
    view7f090378 = null;
    view7f090362.setOnClickListener(null);
    view7f090362 = null;
    view7f09036f.setOnClickListener(null);
    view7f09036f = null;
    view7f090370.setOnClickListener(null);
    view7f090370 = null;
    view7f090361.setOnClickListener(null);
    view7f090361 = null;
    view7f09036c.setOnClickListener(null);
    view7f09036c = null;
  }
}
