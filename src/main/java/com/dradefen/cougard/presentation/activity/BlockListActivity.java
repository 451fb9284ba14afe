/*
 * Lists the accounts the user has blocked, fetched fifteen at a time from the "me/block_list"
 * request, with pull-to-refresh and load-more on a SmartRefreshLayout both going through loadData.
 * Replies become People objects appended to blockList, and showResult redraws the list and shows
 * the no-data view when it is empty. Each row shows an avatar, nickname, an age and gender badge,
 * and distance or location. Its unblock button removes the row once the unblock call reports back.
 * curPage is shared between the request code and its callbacks.
 */
package com.dradefen.cougard.presentation.activity;

import android.os.Bundle;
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

import com.bumptech.glide.Glide;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.bean.People;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.ProfileHelper;
import com.dradefen.cougard.tool.UiViewHelper;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlockListActivity extends BaseActivity {
    /**
     * Page size sent as "num" with each request.
     */
    private static final int NUMBER_PER_PAGE = 15;
    private Unbinder unbinder;
    /**
     * Page number last requested; lowered again when a request fails or a load-more returns no
     * items.
     */
    private int curPage = 1;
    List<People> blockList = new ArrayList<>();

    @BindView(R.id.block_layout)
    SmartRefreshLayout blockLayout;
    @BindView(R.id.block_list)
    RecyclerView blockListView;
    @BindView(R.id.block_no_data)
    View noDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_list);
        unbinder = ButterKnife.bind(this);
        initListView();
        initLoadMore();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // ButterKnife's unbind sets blockLayout and noDataView to null, which stopRefreshState and
        // showResult check when a reply arrives late.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setNextActivityTransition(10);
    }

    @OnClick(R.id.block_back)
    void onBack() {
        onBackPressed();
    }

    BlockAdapter mAdapter;

    private void initListView() {
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        blockListView.setLayoutManager(manager);
        mAdapter = new BlockAdapter();
        blockListView.setAdapter(mAdapter);
    }

    private void initLoadMore() {
        blockLayout.setOnRefreshListener((l) -> loadData(true));
        blockLayout.setOnLoadMoreListener((l) -> loadData(false));
        // The first refresh starts 150 ms after creation, so page one loads without a user
        // gesture.
        blockLayout.postDelayed(() -> blockLayout.autoRefresh(), 150);
    }

    private void loadData(boolean needRefresh) {
        // Example: after page 2 has loaded, a load-more asks for page 3; a failure or an empty
        // reply puts curPage back to 2, so the next attempt asks for page 3 again.
        curPage = needRefresh ? 1 : curPage + 1;
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("num", NUMBER_PER_PAGE);
        params.put("page", curPage);
        NetworkService.getInstance().submitRequest("me/block_list", params, new NetworkService.OnJsonHttpResponseCallBack() {

            @Override
            public void onFail(JSONObject response) {
                stopRefreshState(false, false);
                // Page 1 is never lowered; showResult runs so the no-data view matches the list
                // even when the request failed.
                if (curPage > 1) curPage--;
                showResult();
            }

            @Override
            public void onSuccess(JSONObject response) {
                JSONArray blockArray = response.optJSONArray("list");
                // A refresh always clears the list, so an empty refresh shows no rows.
                if (needRefresh) {
                    blockList.clear();
                    mAdapter.notifyDataSetChanged();
                }
                if (!CommonUtil.empty(blockArray)) {
                    for (int i = 0; i < blockArray.length(); i++) {
                        JSONObject item = blockArray.optJSONObject(i);
                        People people = new People();
                        ProfileHelper.initProfile(people, item);
                        // The server's age is used when positive; otherwise it is worked out from
                        // the birthday.
                        if (item.optInt("age") > 0) {
                            people.setAge(item.optInt("age"));
                        } else {
                            people.setAge(ProfileHelper.getAge(people.getBirthday()));
                        }
                        // A missing distance becomes -1.
                        people.setDistance(item.optDouble("distance", -1));
                        blockList.add(people);
                    }
                }
                showResult();
                // An empty load-more page is not counted, while an empty refresh keeps curPage at
                // 1.
                if (CommonUtil.empty(blockArray) && curPage > 1) {
                    curPage--;
                }
                // An empty array is passed as the third flag, which the layout takes to mean there
                // is no more data; a refresh also clears that state.
                stopRefreshState(true, CommonUtil.empty(blockArray));
            }

            // Ends the refresh or load-more that started this request, returning early once the
            // bindings have been cleared.
            private void stopRefreshState(boolean success, boolean haveData) {
                if (blockLayout == null) return;
                if (needRefresh) {
                    blockLayout.finishRefresh(success);
                    blockLayout.setNoMoreData(false);
                } else {
                    blockLayout.finishLoadMore(100, success, haveData);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void showResult() {
        // Returns once the bindings have been cleared. Rows are only notified again when the list
        // has entries, since a refresh that emptied the list has already notified above.
        if (noDataView == null) return;
        if (blockList.size() > 0) {
            mAdapter.notifyDataSetChanged();
        }
        noDataView.setVisibility(blockList.size() > 0 ? View.GONE : View.VISIBLE);
    }

    private class BlockAdapter extends RecyclerView.Adapter<BlockItemViewHolder> {

        @Override
        public BlockItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(BlockListActivity.this);
            // Inflated with the list as parent but not attached, so the row gets layout params
            // from the RecyclerView.
            return new BlockItemViewHolder(inflater.inflate(R.layout.layout_block_item, parent, false));
        }

        @Override
        public void onBindViewHolder(BlockItemViewHolder holder, int position) {
            People people = blockList.get(position);

            Glide
                    .with(BlockListActivity.this)
                    .load(PhotoUtils.getMediaUrl(people.getHeadImage(), 1, people.getId()))
                    .circleCrop()
                    .placeholder(R.drawable.empty_avatar)
                    .into(holder.avatarView);
            holder.avatarView.setOnClickListener((v) -> {
                CommonUtil.openUserDetails(BlockListActivity.this, null, people);
            });
            holder.nickView.setText(people.getNickname());
            // Posted so the unblock button has been measured first; the nickname gets the screen
            // width minus 140dp and the button width. Example: a 1080 px screen at 3 px per dp
            // with a 200 px button leaves 1080 - 420 - 200 = 460 px.
            holder.nickView.post(() -> {
                int screenWidth = UiViewHelper.getScreenWidth(BlockListActivity.this);
                int reservedWidth = CommonUtil.dip2px(BlockListActivity.this, 140);
                int buttonWidth = holder.unblockButton.getWidth();
                int nickViewWidth = screenWidth - reservedWidth - buttonWidth;
                UiViewHelper.resetViewWidth(holder.nickView, nickViewWidth);
            });
            // The age comes from ProfileHelper.getAge(people), and the badge colour, icon and
            // border all follow isFemale.
            holder.ageView.setText(Integer.valueOf(ProfileHelper.getAge(people)).toString());
            holder.ageView.setTextColor(getResources().getColor(people.isFemale() ? R.color.c_female : R.color.c_male));
            holder.genderIcon.setImageResource(people.isFemale() ? R.drawable.icon_female : R.drawable.icon_male);
            int background = people.isFemale() ? R.drawable.layout_border_gender_female :
                    R.drawable.layout_border_gender_male;
            holder.ageGenderView.setBackgroundResource(background);
            holder.locationView.setText(ProfileHelper.getDistanceOrLocation(people));

            holder.unblockButton.setOnClickListener((v) -> {
                // The row's current index is looked up when the unblock reply arrives.
                CommonUtil.unblockUser(BlockListActivity.this, people.getId(), () -> {
                    int index = blockList.indexOf(people);
                    // Returns when indexOf finds no equal profile, for example after a refresh
                    // cleared the list while the unblock request was pending.
                    if (index < 0) return;
                    blockList.remove(index);
                    mAdapter.notifyItemRemoved(index);
                    // Removing the last row brings back the no-data view.
                    if (blockList.size() == 0) noDataView.setVisibility(View.VISIBLE);
                    else {
                        // The following rows shift down by one after the removal, so they are
                        // bound again.
                        mAdapter.notifyItemRangeChanged(index, blockList.size() - index);
                    }
                });
            });
        }

        @Override
        public int getItemCount() {
            return blockList.size();
        }
    }

    /**
     * Holds the child views of one row, looked up once per inflated item.
     */
    private static class BlockItemViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        View ageGenderView;
        ImageView genderIcon;
        TextView ageView;
        TextView nickView;
        TextView locationView;
        View unblockButton;

        public BlockItemViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.block_avatar);
            ageGenderView = itemView.findViewById(R.id.block_age_gender_fr);
            genderIcon = (ImageView) itemView.findViewById(R.id.block_gender_icon);
            ageView = (TextView) itemView.findViewById(R.id.block_age);
            nickView = (TextView) itemView.findViewById(R.id.block_nick);
            locationView = (TextView) itemView.findViewById(R.id.block_location);
            unblockButton = itemView.findViewById(R.id.unblock_btn);
        }
    }

}
