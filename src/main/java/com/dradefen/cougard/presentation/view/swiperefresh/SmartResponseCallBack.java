package com.dradefen.cougard.presentation.view.swiperefresh;

import com.dradefen.cougard.network.NetworkService;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONObject;

/**
 * Network callback for a list in a SmartRefreshLayout: hands the result to the subclass, then
 * ends the refresh or load-more it answers. An empty load-more page means there is no more data.
 */
public abstract class SmartResponseCallBack implements NetworkService.OnJsonHttpResponseCallBack {

    private final SmartRefreshLayout refreshLayout;
    private final boolean isRefresh;

    public SmartResponseCallBack(SmartRefreshLayout refreshLayout, boolean isRefresh) {
        this.refreshLayout = refreshLayout;
        this.isRefresh = isRefresh;
    }

    public abstract void processData(JSONObject json);

    public abstract void processFail(JSONObject json);

    public abstract boolean isEmptyResult(JSONObject json);

    @Override
    public void onSuccess(JSONObject json) {
        processData(json);
        if (isRefresh) {
            refreshLayout.finishRefresh(true);
            refreshLayout.setNoMoreData(false);
        } else {
            refreshLayout.finishLoadMore(0, true, isEmptyResult(json));
        }
    }

    @Override
    public void onFail(JSONObject json) {
        processFail(json);
        finish();
    }

    @Override
    public void onCancel() {
        finish();
    }

    private void finish() {
        if (isRefresh) {
            refreshLayout.finishRefresh(false);
        } else {
            refreshLayout.finishLoadMore(0, false, false);
        }
    }
}
