/*
 * Connects BlockListActivity's refresh layout, RecyclerView and empty-state view to views in its
 * layout, and sends clicks on the back view to the activity's onBack. The constructor does every
 * lookup in one pass, and unbind later detaches everything and may run only once.
 */
package com.dradefen.cougard.presentation.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dradefen.cougard.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class BlockListActivity_ViewBinding implements Unbinder {
    private BlockListActivity target;
    private View view7f09025a;

    /**
     * Uses the window's decor view as the search root, so the content view must already be set or
     * the required lookups throw.
     */
    public BlockListActivity_ViewBinding(BlockListActivity blockListActivity) {
        this(blockListActivity, blockListActivity.getWindow().getDecorView());
    }

    public BlockListActivity_ViewBinding(final BlockListActivity blockListActivity, View view) {
        this.target = blockListActivity;
        blockListActivity.blockLayout = Utils.findRequiredViewAsType(view, R.id.block_layout, "field 'blockLayout'", SmartRefreshLayout.class);
        blockListActivity.blockListView = Utils.findRequiredViewAsType(view, R.id.block_list, "field 'blockListView'", RecyclerView.class);
        blockListActivity.noDataView = Utils.findRequiredView(view, R.id.block_no_data, "field 'noDataView'");
        View backView = Utils.findRequiredView(view, R.id.block_back, "method 'onBack'");
        this.view7f09025a = backView;
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                blockListActivity.onBack();
            }
        });
    }

    @Override
    public void unbind() {
        BlockListActivity blockListActivity = this.target;
        if (blockListActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        blockListActivity.blockLayout = null;
        blockListActivity.blockListView = null;
        blockListActivity.noDataView = null;
        // Removing the listener drops the anonymous class that holds the activity, so the back
        // view no longer keeps the activity reachable.
        this.view7f09025a.setOnClickListener(null);
        this.view7f09025a = null;
    }
}
