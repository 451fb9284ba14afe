/*
 * ButterKnife binding for CoinHistoryActivity. The constructor looks up each annotated view by id,
 * stores it in the activity's fields, and wires the back button to onBack. unbind clears those
 * fields and the click listener; a second call throws because target is already null.
 */
package com.dradefen.cougard.presentation.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dradefen.cougard.R;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class CoinHistoryActivity_ViewBinding implements Unbinder {
  private CoinHistoryActivity target;

  private View backView;

  public CoinHistoryActivity_ViewBinding(CoinHistoryActivity target) {
    // With only an activity given, views are looked up from its window's decor view, so this must
    // run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public CoinHistoryActivity_ViewBinding(final CoinHistoryActivity target, View source) {
    this.target = target;

    // The findRequired helpers throw when the id is absent from source or the view has another
    // type, so the layout must contain every one of these views.
    target.topTabs = Utils.findRequiredViewAsType(source, R.id.coin_his_tabs, "field 'topTabs'", TabLayout.class);
    target.historyLayout = Utils.findRequiredViewAsType(source, R.id.coin_his_layout, "field 'historyLayout'", SmartRefreshLayout.class);
    target.historyListView = Utils.findRequiredViewAsType(source, R.id.coin_his_list, "field 'historyListView'", RecyclerView.class);
    target.noDataView = Utils.findRequiredView(source, R.id.coin_his_no_data, "field 'noDataView'");
    target.noDataIcon = Utils.findRequiredViewAsType(source, R.id.coin_his_no_data_icon, "field 'noDataIcon'", ImageView.class);
    target.noDataTipView = Utils.findRequiredViewAsType(source, R.id.coin_his_no_data_text, "field 'noDataTipView'", TextView.class);
    backView = Utils.findRequiredView(source, R.id.coin_his_back, "method 'onBack'");
    // A debouncing listener, so rapid repeated taps do not call onBack several times in quick
    // succession.
    backView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind() {
    CoinHistoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so a repeated unbind hits the check above.
    this.target = null;

    // After this the activity's view fields are null, which its network callbacks check for.
    target.topTabs = null;
    target.historyLayout = null;
    target.historyListView = null;
    target.noDataView = null;
    target.noDataIcon = null;
    target.noDataTipView = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
