/*
 * Shows a three-column grid of users loaded page by page from the service and type given in the
 * intent extras. SmartRefreshLayout drives the loading: pull-to-refresh reloads page 1 and
 * replaces the list, and load-more appends the next page. Both go through loadData, whose callback
 * updates userList, the empty view and the layout's refresh state. The VIP lock is read when
 * binding each item and when showing the VIP bar, and a VipStatusChangeEvent re-renders both, so a
 * locked grid unlocks without a reload.
 */
package com.dradefen.cougard.presentation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.People;
import com.dradefen.cougard.event.HomeEvent;
import com.dradefen.cougard.event.VipStatusChangeEvent;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.activity.base.ToolbarActivity;
import com.dradefen.cougard.presentation.glide.BlurTransform;
import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.ProfileHelper;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A paged grid of users from the service named in the extras of CommonUtil.getLinkIntent. With
 * "membership" set, a free user sees the avatars blurred and a VIP prompt instead of the people.
 */
public class LinksActivity extends ToolbarActivity {
    /**
     * Sent as "num" with every page request.
     */
    private static final int NUMBER_PER_PAGE = 20;

    private SmartRefreshLayout refreshLayout;
    private View emptyView;
    private View vipBar;
    private LinksAdapter mAdapter;
    private final List<People> userList = new ArrayList<>();
    /**
     * One-based page of the last request. It is moved back when a later page comes back empty or
     * fails, so the next load-more asks for that same page again.
     */
    private int curPage = 1;
    private int type;
    private int filterType;
    private String service;
    /**
     * From the "membership" extra; the grid can be locked for free users only when this is true.
     */
    private boolean membership;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_links);

        Intent intent = getIntent();
        // Missing extras fall back to 0, false or null, and the service name is passed to
        // submitRequest as it is.
        type = intent.getIntExtra("type", 0);
        filterType = intent.getIntExtra("filter_type", 0);
        service = intent.getStringExtra("service");
        membership = intent.getBooleanExtra("membership", false);

        // The inherited toolbar view ids are assigned before initToolbar runs with the title
        // string resource from the extras.
        toolbarId = R.id.main_toolbar;
        toolbarTitleId = R.id.toolbar_title;
        initToolbar(intent.getIntExtra("title_id", 0));

        initEmptyView(intent);
        initListView();

        vipBar = findViewById(R.id.links_vip_bar);
        // Both the VIP bar button and a tap on a locked item start the same purchase flow with
        // argument 6.
        findViewById(R.id.links_vip_btn).setOnClickListener(v -> CommonUtil.purchaseVip(this, 6));
        // Needs vipBar, assigned just above; it is run again on each VipStatusChangeEvent.
        renderVipState();

        // EventBus rejects registering the same subscriber twice, hence the check; onDestroy
        // unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        refreshLayout = findViewById(R.id.links_layout);
        refreshLayout.setOnRefreshListener((l) -> loadData(true));
        refreshLayout.setOnLoadMoreListener((l) -> loadData(false));
        // autoRefresh fires the refresh listener, so the first page is loaded through
        // loadData(true) once the delay has passed.
        refreshLayout.postDelayed(() -> refreshLayout.autoRefresh(), 150);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setNextActivityTransition(10);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipStatusChange(VipStatusChangeEvent event) {
        renderVipState();
        // Rebinding every item applies the new lock state: avatars gain or lose the blur and taps
        // switch their target.
        mAdapter.notifyDataSetChanged();
    }

    private boolean isLocked() {
        // Locked only when the screen asks for membership and the current profile is not VIP.
        return membership && !UserInfoHolder.getInstance().getProfile().isVip();
    }

    private void renderVipState() {
        vipBar.setVisibility(isLocked() ? View.VISIBLE : View.GONE);
    }

    private void initEmptyView(Intent intent) {
        emptyView = findViewById(R.id.links_empty);
        ImageView emptyImage = findViewById(R.id.links_empty_image);
        // photo, reason and to are resource ids taken from the intent extras.
        emptyImage.setImageResource(intent.getIntExtra("photo", 0));
        TextView emptyText = findViewById(R.id.links_empty_text);
        emptyText.setText(intent.getIntExtra("reason", 0));
        TextView toButton = findViewById(R.id.links_empty_btn);
        toButton.setText(intent.getIntExtra("to", 0));
        // The empty-state button leads to the swipe tab of the home screen.
        toButton.setOnClickListener(v -> {
            EventBus.getDefault().post(new HomeEvent(1));
            finishAndBack();
        });
    }

    private void initListView() {
        RecyclerView listView = findViewById(R.id.links_list);
        // Three users per row.
        listView.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new LinksAdapter();
        listView.setAdapter(mAdapter);
    }

    private void loadData(boolean needRefresh) {
        // Example: after pages 1 to 3 have loaded, a load-more asks for page 4, while a refresh
        // always restarts at page 1.
        curPage = needRefresh ? 1 : curPage + 1;
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("type", type);
        params.put("filter_type", filterType);
        params.put("num", NUMBER_PER_PAGE);
        params.put("page", curPage);
        NetworkService.getInstance().submitRequest(service, params, new NetworkService.OnJsonHttpResponseCallBack() {

            @Override
            public void onSuccess(JSONObject response) {
                JSONArray items = response.optJSONArray("items");
                // A refresh drops the old list only on success, so a failed refresh keeps what was
                // already shown.
                if (needRefresh) {
                    userList.clear();
                }
                if (!CommonUtil.empty(items)) {
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.optJSONObject(i);
                        People people = new People();
                        ProfileHelper.initProfile(people, item);
                        people.setAge(item.optInt("age"));
                        // Distance defaults to -1 when the item has none, and age to 0.
                        people.setDistance(item.optDouble("distance", -1));
                        userList.add(people);
                    }
                } else if (curPage > 1) {
                    curPage--;
                }
                showResult();
                // noMoreData is true only when the page returned no items; a short page still
                // allows another load-more.
                stopRefreshState(true, CommonUtil.empty(items));
            }

            @Override
            public void onFail(JSONObject response) {
                // The same rollback as for an empty page; showResult still runs, so the empty view
                // reflects the list kept from before.
                if (curPage > 1) curPage--;
                showResult();
                stopRefreshState(false, false);
            }

            @Override
            public void onCancel() {
                // A cancel only ends the spinner; the list, the page and the empty view stay as
                // they were.
                stopRefreshState(false, false);
            }

            private void stopRefreshState(boolean success, boolean noMoreData) {
                if (needRefresh) {
                    refreshLayout.finishRefresh(success);
                    // A refresh re-enables load-more in case an earlier load-more ended with no
                    // more data.
                    refreshLayout.setNoMoreData(false);
                } else {
                    // Ends load-more after a 100 ms delay, passing on success and noMoreData.
                    refreshLayout.finishLoadMore(100, success, noMoreData);
                }
            }
        });
    }

    private void showResult() {
        mAdapter.notifyDataSetChanged();
        // The empty view shows only when the list holds no users after the update.
        emptyView.setVisibility(userList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class LinksAdapter extends RecyclerView.Adapter<LinkItemViewHolder> {

        @Override
        public LinkItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LinkItemViewHolder(LayoutInflater.from(LinksActivity.this)
                    .inflate(R.layout.layout_link_item, parent, false));
        }

        @Override
        public void onBindViewHolder(LinkItemViewHolder holder, int position) {
            // Each bind reads the lock state again, so recycled cells follow the current VIP
            // status.
            People people = userList.get(position);
            String avatar = PhotoUtils.getMediaUrl(people.getHeadImage(), 1, people.getId());
            if (isLocked()) {
                // MultiTransformation applies the blur first, then crops the blurred image to a
                // circle.
                RequestOptions options = RequestOptions.bitmapTransform(new MultiTransformation<>(
                        new BlurTransform(LinksActivity.this, 25, 3), new CircleCrop()));
                Glide.with(LinksActivity.this).load(avatar).apply(options)
                        .placeholder(R.drawable.empty_avatar).into(holder.avatarView);
                // INVISIBLE rather than GONE keeps the nickname's space in the cell.
                holder.nickView.setVisibility(View.INVISIBLE);
                // Both branches set the nickname's visibility and the click listener, because a
                // recycled holder would otherwise keep the other branch's state.
                holder.itemView.setOnClickListener(v -> CommonUtil.purchaseVip(LinksActivity.this, 6));
            } else {
                Glide.with(LinksActivity.this).load(avatar).circleCrop()
                        .placeholder(R.drawable.empty_avatar).into(holder.avatarView);
                holder.nickView.setVisibility(View.VISIBLE);
                holder.nickView.setText(ProfileHelper.getNickAndAge(people));
                // null is passed as the second argument of openUserDetails, alongside the person.
                holder.itemView.setOnClickListener(v -> CommonUtil.openUserDetails(LinksActivity.this, null, people));
            }
        }

        @Override
        public int getItemCount() {
            return userList.size();
        }
    }

    private static class LinkItemViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nickView;

        LinkItemViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.link_item_avatar);
            nickView = itemView.findViewById(R.id.link_item_nick);
        }
    }
}
