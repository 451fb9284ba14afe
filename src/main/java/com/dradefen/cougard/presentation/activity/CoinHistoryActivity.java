/*
 * Shows the signed-in user's coin history in two tabs, earnings and spending, as a paged list with
 * pull-to-refresh and load-more. Selecting a tab calls setType, which clears the rows, bumps a
 * sequence number and starts a refresh. loadData then posts a "coins_record" request for the
 * current type and page. Each response callback first checks that the sequence number still
 * matches, then appends new rows to the shared historyList, lets showResult tell the adapter what
 * changed, and ends the refresh or load-more animation. curPage, lastCount and typeSeq carry state
 * between these calls.
 */
package com.dradefen.cougard.presentation.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.bean.CoinHistoryItem;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.view.FontTextView;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.DateTimeUtil;
import com.dradefen.cougard.tool.UiViewHelper;
import com.google.android.material.tabs.TabLayout;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoinHistoryActivity extends BaseActivity {

    /**
     * Sent as per_page with every request.
     */
    private static final int NUMBER_PER_PAGE = 10;

    /**
     * 赚钱记录
     */
    public static final String TYPE_EARNING = "earn";
    /**
     * 花钱记录
     */
    public static final String TYPE_SPEND = "spend";

    /**
     * Holds rows for the current tab only and is read directly by RecordAdapter. It is cleared on
     * each type switch and on a refresh that returns items.
     */
    private List<CoinHistoryItem> historyList = new ArrayList<>();
    private RecordAdapter mAdapter;
    /**
     * The last page requested. It is reset to 1 on refresh and advanced on load-more, and stepped
     * back when a page fails or comes back empty so that page is asked for again.
     */
    private int curPage;
    private String curType;
    /**
     * The list size after the last successful response; showResult compares it with the new size
     * so it can notify only the appended range.
     */
    private int lastCount;
    /**
     * Incremented on every type switch, so responses requested for an earlier type can be told apart.
     */
    private int typeSeq;

    @BindView(R.id.coin_his_layout)
    SmartRefreshLayout historyLayout;
    @BindView(R.id.coin_his_tabs)
    TabLayout topTabs;
    @BindView(R.id.coin_his_list)
    RecyclerView historyListView;
    @BindView(R.id.coin_his_no_data)
    View noDataView;
    @BindView(R.id.coin_his_no_data_icon)
    ImageView noDataIcon;
    @BindView(R.id.coin_his_no_data_text)
    TextView noDataTipView;

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_history);

        unbinder = ButterKnife.bind(this);

        // The adapter must exist before initTabs runs, because adding the first tab selects it and
        // setType uses mAdapter right away.
        initListView();
        initPullRefresh();
        initTabs();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        setNextActivityTransition(10);
    }

    @OnClick(R.id.coin_his_back)
    void onBack() {
        onBackPressed();
    }

    private void initTabs() {
        topTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The cast holds because addTab gives each tab a FontTextView as its custom view.
                FontTextView view = (FontTextView) tab.getCustomView();
                view.setCustomFont("cougard_bold");
                view.setTextColor(Color.BLACK);
                view.setTextSize(18);

                // The tag is the type string set in addTab, either TYPE_EARNING or TYPE_SPEND.
                setType((String) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                FontTextView view = (FontTextView) tab.getCustomView();
                view.setCustomFont("cougard_nor");
                view.setTextColor(Color.parseColor("#757575"));
                view.setTextSize(16);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        addTab(TYPE_EARNING, getString(R.string.earnings));
        addTab(TYPE_SPEND, getString(R.string.expense));
    }

    private void addTab(String type, String name) {
        TabLayout.Tab tab = topTabs.newTab();
        FontTextView tv = new FontTextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(16);
        tv.setTextColor(Color.parseColor("#757575"));
        tv.setText(name);
        tab.setCustomView(tv);
        tab.setTag(type);
        // Only the earnings tab is added as selected. The listener is already registered, so this
        // fires onTabSelected and with it the first load.
        topTabs.addTab(tab, TYPE_EARNING.equals(type));
    }

    /**
     * Switches the list to another type. Old rows are cleared first so they never show under the
     * new tab. Tabs are locked while the new type loads; stopRefreshState unlocks them. When
     * autoRefresh cannot start because an older request is still running, the load starts
     * directly, and responses for the previous type are dropped.
     */
    private void setType(String type) {
        curType = type;
        // loadData captures this value for each request, and a callback whose captured value
        // differs is treated as stale.
        ++typeSeq;

        setNoDataView();

        historyList.clear();
        mAdapter.notifyDataSetChanged();
        // Zero makes the next showResult do a full notifyDataSetChanged.
        lastCount = 0;
        UiViewHelper.setTabLayoutClickable(topTabs, false);
        if (!historyLayout.autoRefresh()) {
            loadData(true);
        }
    }

    private void initListView() {
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        historyListView.setLayoutManager(manager);
        mAdapter = new RecordAdapter();
        historyListView.setAdapter(mAdapter);
    }

    private void initPullRefresh() {
        // Refresh restarts from page 1; load-more fetches the next page.
        historyLayout.setOnRefreshListener(refreshLayout -> loadData(true));
        historyLayout.setOnLoadMoreListener(refreshLayout -> loadData(false));
    }

    private void setNoDataView() {
        // Any type other than TYPE_EARNING gets the spending icon and text.
        noDataIcon.setImageResource(TYPE_EARNING.equals(curType) ? R.drawable.pic_no_earn : R.drawable.pic_no_expense);
        noDataTipView.setText(TYPE_EARNING.equals(curType) ? R.string.no_earn_yet : R.string.no_expense_yet);
    }

    private void loadData(final boolean isRefresh) {
        if (isRefresh) {
            curPage = 1;
        } else {
            ++curPage;
        }
        RequestParams params = new RequestParams();
        params.put("subtab", curType);
        params.put("page", curPage);
        params.put("per_page", NUMBER_PER_PAGE);
        params.put("token", SessionManager.getSessionId());
        // Captured now so the callback can tell whether the tab changed while the request was in
        // flight.
        final int seq = typeSeq;
        NetworkService.getInstance().submitRequest("coins_record", params, new NetworkService.OnJsonHttpResponseCallBack() {
            // A stale load-more still has its footer finished, or it would keep spinning. A stale
            // refresh is left alone so the refresh header stays with the load for the current
            // type.
            private boolean isStale() {
                if (seq == typeSeq) {
                    return false;
                }
                if (!isRefresh && historyLayout != null) {
                    historyLayout.finishLoadMore();
                }
                return true;
            }

            @Override
            public void onFail(JSONObject res) {
                if (isStale()) {
                    return;
                }
                stopRefreshState(false, false);
                // Steps the page back so the next load-more retries the page that failed; a
                // refresh stays at page 1. Example: a load-more of page 3 fails, curPage returns
                // to 2, and the next load-more asks for 3 again.
                if (curPage > 1) {
                    --curPage;
                }

                showResult();
            }

            @Override
            public void onSuccess(JSONObject res) {
                if (isStale()) {
                    return;
                }
                JSONArray items = res.optJSONArray("items");
                // An empty or missing items array leaves the list as it was, even on a refresh.
                if (!CommonUtil.empty(items)) {
                    if (isRefresh) {
                        lastCount = 0;
                        historyList.clear();
                    }

                    for (int i = 0; i < items.length(); ++i) {
                        CoinHistoryItem item = CoinHistoryItem.fromJSON(items.optJSONObject(i));
                        // Rows equal to one already listed, by CoinHistoryItem's equals, are
                        // skipped, so overlapping pages add no duplicates.
                        if (!historyList.contains(item)) {
                            historyList.add(item);
                        }
                    }
                }

                // Runs before lastCount is updated, so showResult still sees the old size as the
                // start of the inserted range.
                showResult();

                // Load-more is marked as having no more data when this page is empty or the list
                // is still empty.
                stopRefreshState(true, CommonUtil.empty(items) || historyList.size() == 0);
                lastCount = historyList.size();

                if (CommonUtil.empty(items)) {
                    // An empty page is not kept as current. Example: page 4 comes back empty,
                    // curPage returns to 3, and the next load-more asks for 4 again. An empty
                    // refresh leaves curPage at 0, so the next load-more asks for page 1.
                    --curPage;
                }
            }

            private void stopRefreshState(boolean success, boolean noMoreData) {
                // unbind in onDestroy sets the view fields to null, so a response that arrives
                // after that does nothing here.
                if (historyLayout == null) {
                    return;
                }
                // Unlocks the tabs that setType locked.
                UiViewHelper.setTabLayoutClickable(topTabs, true);
                if (isRefresh) {
                    historyLayout.finishRefresh(success);
                    // A refresh clears any no-more-data flag left by earlier load-mores, so paging
                    // works again.
                    historyLayout.setNoMoreData(false);
                } else {
                    // Ends the load-more after a 100 ms delay, passing on whether it succeeded and
                    // whether more pages exist.
                    historyLayout.finishLoadMore(100, success, noMoreData);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void showResult() {
        // With lastCount at 0 or 1 the whole list is redrawn; otherwise only rows past lastCount
        // are announced. Example: lastCount 10 and 18 rows now gives notifyItemRangeInserted(10,
        // 8). If the size did not grow, nothing is notified.
        if (lastCount <= 1) {
            mAdapter.notifyDataSetChanged();
        }
        else {
            int curCount = historyList.size();
            if (curCount > lastCount) {
                mAdapter.notifyItemRangeInserted(lastCount, curCount - lastCount);
            }
        }
    }

    private class RecordAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemViewHolder holder = new ItemViewHolder(LayoutInflater.from(CoinHistoryActivity.this).inflate(R.layout.layout_coin_his_item, parent, false));

            return holder;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            CoinHistoryItem item = historyList.get(position);

            holder.titleView.setText(item.description);
            // item.time is passed to Date as milliseconds since the epoch.
            holder.timeView.setText(DateTimeUtil.getFormatTime(new Date(item.time), DateTimeUtil.stdFullSdf));
            // Types up to 10 show a plus sign before the coin amount, and higher types show a
            // minus sign.
            holder.coinView.setText((item.type <= 10 ? "+" : "-") + item.coins);
        }

        @Override
        public int getItemCount() {
            return historyList.size();
        }
    }

    /**
     * Looks up the three row views once per inflated row, so binding only sets text.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView timeView;
        TextView coinView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.record_title);
            timeView = itemView.findViewById(R.id.record_time);
            coinView = itemView.findViewById(R.id.record_coins);
        }
    }
}
