/*
 * Shows a two-column grid of ranked user profiles, loaded page by page from the "rank/list"
 * request. Pull-to-refresh and load-more on a SmartRefreshLayout both go through loadData. Each
 * page that succeeds becomes People objects appended to topFriendList, skipping entries already
 * there, and showResult then tells the adapter either to redraw everything or to insert only the
 * new range, using lastCount. curPage and lastCount are shared between the request code and its
 * callbacks. A gender popup sets selectedGender and reloads from page one, and the boost button
 * shows a dialog that either opens the coin balance screen or requests exposure and reloads.
 */
package com.dradefen.cougard.presentation.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.PopupWindowCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.People;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.glide.RoundCornerTransform;
import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.dradefen.cougard.presentation.view.FontTextView;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;
import com.dradefen.cougard.service.AddExposureService;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.FlurryEvents;
import com.dradefen.cougard.tool.ProfileHelper;
import com.dradefen.cougard.tool.UiViewHelper;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.util.SmartUtil;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddExposureActivity extends BaseActivity {
    /**
     * Page size sent as "per_page" with each request.
     */
    private static final int NUMBER_PER_PAGE = 10;
    private Unbinder unbinder;

    @BindView(R.id.boost_layout)
    SmartRefreshLayout boostLayout;

    /**
     * Page number last requested: set to 1 on refresh, raised by one on load-more, and lowered
     * again when a request fails, is cancelled or returns no items.
     */
    private int curPage;
    private PopupWindow genderFilterMenu;
    //1-male，2-female，0-all
    private int selectedGender;

    @BindView(R.id.add_exposure_grid_view)
    RecyclerView exposureGridView;
    @BindView(R.id.add_exposure_filter)
    View filterMenuIcon;

    /**
     * Backing list for the adapter; every grid position is an index into it.
     */
    private LinkedList<People> topFriendList = new LinkedList<>();
    /**
     * Size of topFriendList before the page now being merged, and 0 after a refresh, so showResult
     * can tell how many rows were added.
     */
    private int lastCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_exposure);
        // Binding fills boostLayout, exposureGridView and filterMenuIcon and attaches the three
        // click handlers; initView relies on these being set.
        unbinder = ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the bindings sets boostLayout back to null, and stopRefreshState checks for
        // that when a network reply arrives late.
        unbinder.unbind();
    }

    @OnClick(R.id.add_exposure_back)
    void onBack() {
        onBackPressed();
    }

    @OnClick(R.id.add_exposure_filter)
    void onFilter() {
        showFilterPopupMenu();
    }

    @OnClick(R.id.boost_btn)
    void onBoost() {
        addExposure();
    }

    /**
     * Sets up a vertical two-column grid with item animations turned off, creates the adapter held
     * in mAdapter, then hooks up refresh.
     */
    private void initView() {
        exposureGridView = (RecyclerView) findViewById(R.id.add_exposure_grid_view);
        GridLayoutManager manager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        exposureGridView.setLayoutManager(manager);
        exposureGridView.setItemAnimator(null);
        exposureGridView.setAdapter(mAdapter = new AddExposureAdapter());
        filterMenuIcon = findViewById(R.id.add_exposure_filter);
        initPullRefresh();
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling the superclass method, then applies the transition
        // for the next activity.
        finish();
        setNextActivityTransition(10);
    }

    private void initPullRefresh() {
        // Pull-down refresh and pull-up load-more both go through loadData; the flag picks between
        // restarting at page one and fetching the next page.
        boostLayout.setOnRefreshListener((refreshLayout) -> {
            loadData(true);
        });
        boostLayout.setOnLoadMoreListener((refreshLayout) -> {
            loadData(false);
        });
        // Posted so the first automatic refresh starts once the layout is attached, which loads
        // page one without a user gesture.
        boostLayout.post(()->{
            boostLayout.autoRefresh();
        });
    }

    /**
     * Builds the paged request and merges its reply into topFriendList. Example: after pages 1 and
     * 2 have loaded, a load-more sets curPage to 3; if that request fails, curPage drops back to
     * 2, so the next load-more asks for page 3 again.
     */
    private void loadData(final boolean isRefresh) {
        curPage = isRefresh ? 1 : curPage + 1;
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("page", curPage);
        params.put("per_page", NUMBER_PER_PAGE);
        // With selectedGender 0 no gender parameter is sent, so every gender is listed; 1 and 2
        // filter the ranking.
        if(selectedGender > 0) params.put("gender", selectedGender);
        NetworkService.getInstance().submitRequest("rank/list", params,
                new NetworkService.OnJsonHttpResponseCallBack() {
                    @Override
                    public void onFail(JSONObject response) {
                        stopRefreshState(false, false);
                        // Undoes the increment made at the start of loadData so the same page is
                        // requested next time; page 1 is never lowered here.
                        if (curPage > 1) curPage--;
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        JSONArray jsonArray = response.optJSONArray("items");
                        // A refresh replaces the list, so lastCount restarts at 0 and showResult
                        // redraws the whole grid.
                        if (isRefresh) {
                            lastCount = 0;
                            topFriendList.clear();
                        }
                        if (!CommonUtil.empty(jsonArray)) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                People people = new People();
                                ProfileHelper.initProfile(people, jsonObject);
                                people.setId(jsonObject.optString("user_id"));
                                people.setAge(ProfileHelper.getAge(people));
                                // contains compares with People.equals, so a profile already shown
                                // from an earlier page is not added twice.
                                if (!topFriendList.contains(people)) {
                                    topFriendList.offer(people);
                                }
                            }
                        }
                        // Must run before lastCount is updated below, since it uses the old size
                        // to find where the new rows start. Example: lastCount 10 and 18 profiles
                        // after merging gives an insert of 8 rows at position 10.
                        showResult();
                        // An empty items array is passed as the third flag, which the layout takes
                        // to mean there is no more data to load.
                        stopRefreshState(true, CommonUtil.empty(jsonArray));
                        lastCount = topFriendList.size();
                        // An empty page is not counted, so the next load-more asks for the same
                        // page number; after an empty refresh this leaves curPage at 0, and the
                        // next load-more asks for page 1.
                        if (CommonUtil.empty(jsonArray)) curPage--;
                    }

                    @Override
                    public void onCancel() {
                        stopRefreshState(false, false);
                        if (curPage > 1) curPage--;
                    }

                    // Ends whichever gesture started this request: a refresh also clears any
                    // earlier no-more-data state, while a load-more finishes after a 100 ms delay.
                    private void stopRefreshState(boolean success, boolean haveData) {
                        // onDestroy clears the binding, so a reply that arrives after the screen
                        // is gone stops here.
                        if (boostLayout == null) return;
                        if (isRefresh) {
                            boostLayout.finishRefresh(success);
                            boostLayout.setNoMoreData(false);
                        } else {
                            boostLayout.finishLoadMore(100, success, haveData);
                        }
                    }
                });
    }

    private AddExposureAdapter mAdapter;

    private class AddExposureAdapter extends RecyclerView.Adapter<ItemViewHolder> {


        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the item gets no layout params from the grid;
            // onBindViewHolder sets them on every bind.
            View itemView = LayoutInflater.from(AddExposureActivity.this).inflate(R.layout.layout_plaza_item, null);
            return new ItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            final People people = topFriendList.get(position);
            // Each cell is (screen width - 12dp) / 2 wide and 1.18 times as tall. Example: a 1080
            // px screen at 3 px per dp gives (1080 - 36) / 2 = 522 px wide and 615 px tall after
            // truncation.
            int viewWidth = getViewWidth();
            holder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(viewWidth, (int) (viewWidth * 1.18)));
            Glide
                    .with(AddExposureActivity.this)
                    .load(PhotoUtils.getMediaUrl(people.getHeadImage(), 1, people.getId()))
                    .transform(new RoundCornerTransform(10))
                    .placeholder(R.drawable.empty_avatar_rect)
                    .into(holder.userAvatar);
            // Opening the profile is logged with "from" set to "square" before the details screen
            // is shown.
            holder.userAvatar.setOnClickListener((v) -> {
                FlurryEvents.logEvent(AddExposureActivity.this, "User_detail_show", "from", "square");
                CommonUtil.openUserDetails(AddExposureActivity.this, null, people);
            });
            holder.nickView.setText(people.getNickname());
            holder.locationInfo.setText(ProfileHelper.getLocationDescription(people));
            // A distance above 0 and no more than 200 is shown with a "km" suffix; zero, negative
            // or larger distances fall back to the location description.
            boolean nearBy = false;
            if (people.getDistance() > 0) nearBy = (people.getDistance() <= 200);
            holder.locationInfo.setText(nearBy ? people.getDistance() + "km" : ProfileHelper.getLocationDescription(people));
            holder.vipIcon.setVisibility(people.isVip() ? View.VISIBLE : View.GONE);
            UiViewHelper.showAnimVipIcon(AddExposureActivity.this, holder.vipIcon);
            holder.verifyIcon.setVisibility(people.isVerified() ? View.VISIBLE : View.GONE);
            // Posted so the width is set after the view is attached; the width left for the
            // nickname depends on which badges the profile shows.
            holder.nickView.post(() -> resizeNickView(holder, people));
        }

        @Override
        public int getItemCount() {
            return topFriendList.size();
        }

        /**
         * The two cells share the screen width minus a 12dp gap.
         */
        private int getViewWidth() {
            int width = UiViewHelper.getScreenWidth(AddExposureActivity.this);
            int gap = SmartUtil.dp2px(12);
            return (width - gap) / 2;
        }

        /**
         * Caps the nickname width at half the screen, minus a reserved margin of 35dp plus 22dp
         * for each shown VIP or verified badge. Example: a VIP and verified profile reserves 79dp,
         * and on a 1080 px screen at 3 px per dp that leaves 540 - 237 = 303 px.
         */
        private void resizeNickView(ItemViewHolder holder, People people) {
            int screenWidth = UiViewHelper.getScreenWidth(AddExposureActivity.this);
            int halfWidth = screenWidth / 2;
            int reservedDpi = 35;
            if (people.isVip()) reservedDpi += 22;
            if (people.isVerified()) reservedDpi += 22;
            int reservedWidth = CommonUtil.dip2px(reservedDpi);
            int nickViewWidth = halfWidth - reservedWidth;
            UiViewHelper.resetViewWidth(holder.nickView, nickViewWidth);
        }

    }

    /**
     * Holds the child views of one grid cell, looked up once per inflated item.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView userAvatar;
        TextView nickView;
        TextView locationInfo;
        ImageView vipIcon;
        View verifyIcon;

        ItemViewHolder(View itemView) {
            super(itemView);
            userAvatar = (ImageView) itemView.findViewById(R.id.user_item_avatar);
            nickView = (TextView) itemView.findViewById(R.id.user_item_nick);
            locationInfo = (TextView) itemView.findViewById(R.id.user_item_location);
            vipIcon = (ImageView) itemView.findViewById(R.id.user_item_vip);
            verifyIcon = itemView.findViewById(R.id.user_item_verify);
        }
    }


    /**
     * Tells the adapter what changed after a page is merged. With a lastCount of 0 or 1 the whole
     * grid is redrawn; otherwise only the rows from lastCount to the end are inserted, and nothing
     * is notified when the page added no new profiles.
     */
    private void showResult() {
        if (lastCount <= 1) {
            mAdapter.notifyDataSetChanged();
        } else {
            if (topFriendList.size() > lastCount) {
                mAdapter.notifyItemRangeInserted(lastCount, topFriendList.size() - lastCount);
            }
        }
    }

    /**
     * 显示过滤选项
     */
    private void showFilterPopupMenu(){
        // The popup and its click handlers are built once and reused on later opens; only the
        // highlighting below runs each time.
        if (genderFilterMenu == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View moreMenuView = inflater.inflate(R.layout.popmenu_gender_filter, null);
            genderFilterMenu = new PopupWindow(moreMenuView, SmartUtil.dp2px(100), ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focusable with outside touch enabled, so a touch outside the popup dismisses it and
            // the dismiss listener restores the window.
            genderFilterMenu.setFocusable(true);
            genderFilterMenu.setAnimationStyle(R.anim.common_alpha_in);

            genderFilterMenu.setBackgroundDrawable(new BitmapDrawable());
            genderFilterMenu.setOutsideTouchable(true);

            FontTextView femaleMenu = (FontTextView) moreMenuView.findViewById(R.id.pop_gender_filter_female);
            femaleMenu.setOnClickListener(v -> {
                // 2 selects women; the list reloads from page one with the new filter before the
                // popup closes.
                selectedGender = 2;
                loadData(true);
                if (genderFilterMenu != null){
                    genderFilterMenu.dismiss();
                }
            });

            FontTextView maleMenu = (FontTextView) moreMenuView.findViewById(R.id.pop_gender_filter_male);
            maleMenu.setOnClickListener(v -> {
                // 1 selects men; the list reloads the same way.
                selectedGender = 1;
                loadData(true);
                if (genderFilterMenu != null){
                    genderFilterMenu.dismiss();
                }
            });

            /**
             * 进行黑暗处理
             */
            genderFilterMenu.setOnDismissListener(() -> {
                // Restores full window opacity after any dismissal, whether from a menu choice or
                // an outside touch.
                darkenBackground(1f);
            });
        }

        // The current choice is shown in the reply colour and bold font and the other in the
        // normal colour and font; with selectedGender 0 neither is highlighted.
        FontTextView femaleView = (FontTextView) genderFilterMenu.getContentView().findViewById(R.id.pop_gender_filter_female);
        femaleView.setTextColor(getResources().getColor(isSelectedFemale() ? R.color.reply : R.color.black_333333));
        femaleView.setCustomFont(isSelectedFemale() ? "cougard_bold" : "cougard_nor");

        FontTextView maleView = (FontTextView) genderFilterMenu.getContentView().findViewById(R.id.pop_gender_filter_male);
        maleView.setTextColor(getResources().getColor(isSelectedMale() ? R.color.reply : R.color.black_333333));
        maleView.setCustomFont(isSelectedMale() ? "cougard_bold" : "cougard_nor");
        // Anchored under the filter icon and shifted horizontally by -70dp.
        PopupWindowCompat.showAsDropDown(genderFilterMenu, filterMenuIcon, CommonUtil.dip2px(this,-70), 0, Gravity.BOTTOM);
        /**
         * 进行黑暗处理
         */
        darkenBackground(0.5f);
    }

    /**
     * Sets the activity window's alpha and turns on dim-behind; 0.5 dims the window while the
     * popup is open and 1 brings it back.
     */
    private void darkenBackground(Float bgcolor) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgcolor;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    private boolean isSelectedFemale() {
        return selectedGender == 2;
    }

    private boolean isSelectedMale() {
        return selectedGender == 1;
    }

    private void addExposure() {
        // 弹窗提示
        DialogFactory.showBoostDialog(this, () -> {
            // Below 50 coins the user is sent to the coin balance screen, logged with "from" set
            // to "boost_list"; otherwise the exposure request is made.
            if (UserInfoHolder.getInstance().getProfile().getCoins() < 50) {
                FlurryEvents.logEvent(AddExposureActivity.this, "Coins_charge", "from", "boost_list"); // from：从哪来，打点的时候注意下
                CommonUtil.openCoinBalance(AddExposureActivity.this, 0);
            } else {
                doAddExposure();
            }
        });
    }

    private void doAddExposure() {
        // On success the list is fetched again from page one, so the ranking is reloaded after the
        // exposure is added.
        AddExposureService.addExposure(this, () -> {
            // 加入成功
            loadData(true);
        });
    }

}
