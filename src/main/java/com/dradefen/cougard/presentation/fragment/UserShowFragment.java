/*
 * Shows a two-column grid of user profiles, fetched page by page from the "search/play" request,
 * with one tab per search type. onCreateView builds the views, tabs and pull-to-refresh layout;
 * the refresh and load-more listeners call loadData, which builds the request from the tab, the
 * saved gender or preference filter and the current location. The response callback fills
 * userList, which backs SearchResultAdapter, and showResult tells the adapter what changed.
 * curPage, lastCount and typeSeq are shared between the tab switch, the loader and the callback,
 * and typeSeq makes responses for an earlier tab get dropped. Entries with ids "-1000" and "-1002"
 * are placeholders for the empty-result card and the location-error card, and they span both
 * columns.
 */
package com.dradefen.cougard.presentation.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.PopupWindowCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.bumptech.glide.Glide;
import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.People;
import com.dradefen.cougard.bean.SearchFilter;
import com.dradefen.cougard.event.ShowRatingEvent;
import com.dradefen.cougard.event.VipStatusChangeEvent;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.activity.MapFilterActivity;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.glide.RoundCornerTransform;
import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.dradefen.cougard.presentation.view.FontTextView;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.Constants;
import com.dradefen.cougard.tool.FlurryEvents;
import com.dradefen.cougard.tool.ProfileHelper;
import com.dradefen.cougard.tool.UiViewHelper;
import com.google.android.material.tabs.TabLayout;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.util.SmartUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Profile grid showing users by type tab
 * Features
 * - top picks can be filtered by gender
 * - other types use the preference filter and location
 */
public class UserShowFragment extends TabFragment {
    private static final String TAG = "UserShowFragment";
    /**
     * Compared with curTypeIndex, which holds the selected tab position, so 1 to 3 also index
     * typeName, typeParam and the icon arrays.
     */
    public static final int TYPE_TOP_PICK = 1;
    public static final int TYPE_VERIFY   = 2;
    public static final int TYPE_ONLINE   = 3;
    public static final int TYPE_NEARBY   = 99;

    /**
     * Sent as per_page; curPage counts pages from 1.
     */
    private static final int NUMBER_PER_PAGE = 20;
    /**
     * Negative view types that getItemViewType returns for placeholder ids; ordinary profile cells
     * use view type 0.
     */
    private static final int SHOW_VIP_TIP = -1;
    private static final int SHOW_LOCATION_ERROR = -3;
    private static final int EMPTY_RESULT = -2;

    private RecyclerView dataGridView;
    private SearchResultAdapter mAdapter;
    /**
     * 1-based page of the latest request; moved forward before each load-more and stepped back
     * when that page fails, comes back empty or hits the location error.
     */
    private int curPage = 1;
    /**
     * Backing list of the adapter: it holds fetched profiles, the viewer's own profile on top
     * picks, or a single placeholder entry.
     */
    private List<People> userList = new ArrayList<>();
    /**
     * userList size after the last successful load; showResult compares against it to announce
     * only the new rows, and it is reset to 0 on a tab switch or refresh so the next result
     * redraws everything.
     */
    private int lastCount = 0;
    /**
     * 1 or 2, sent as "gender" for top picks and kept in preferences under "selected_top_gender".
     */
    private int curSelectedGender;

    private View unlockView;
    private TextView unlockButton;
    /**
     * Set by showLocationError and cleared at the start of every loadData; onStart retries the
     * load while it is set, and setType hides the top-pick upsell views while it is set.
     */
    private boolean isShowNoLocation = false;
    private View topListFrame;
    private View topPickVipView;
    private View addTopPickButton;
    private View filterTipView;

    private TabLayout typeTabs;
    private int curTypeIndex;
    /**
     * Incremented on every type switch, so responses requested for an earlier type can be told apart.
     */
    private int typeSeq;
    private SmartRefreshLayout refreshLayout;
    private View filterButton;
    private PopupWindow genderFilterMenu;
    /**
     * One listener shared by three views; getVipIntroIndex is evaluated at click time, so the
     * index follows the tab selected at that moment.
     */
    private View.OnClickListener upgradeListener = v -> CommonUtil.purchaseVip(getActivity(), getVipIntroIndex());

    /**
     * The four arrays are parallel and indexed by tab position; typeName's length sets how many
     * tabs initTabs adds, and the typeParam entry is sent as "subtab".
     */
    private final int[] typeName = {R.string.new_t, R.string.top_picks, R.string.verified, R.string.online };
    private final int[] tabIconArray = {R.drawable.ic_new_nor, R.drawable.ic_top_nor, R.drawable.ic_verified_nor, R.drawable.ic_online_nor};
    private final int[] tabSelIconArray = {R.drawable.ic_new_sel, R.drawable.ic_top_sel, R.drawable.ic_verified_sel, R.drawable.ic_online_sel};
    private final String[] typeParam = {"new", "toppick", "verified", "active"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_show, container, false);
        // EventBus throws when an already registered subscriber registers again, so the check
        // guards against a view created twice for one fragment; onDestroyView undoes the
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Order matters: initTabs selects tab 0 as it adds it, which runs setType and its reload,
        // so unlockView, mAdapter, refreshLayout and the top-pick views must already exist.
        initView(view);
        initTopRank();
        initUserGridView(view);
        initPullRefresh();
        initTabs(view);
        initUnlockView(view);
        initTopGender();
        // The filter tip appears two seconds after the view is built, and showFilterTip shows it
        // just once.
        filterTipView.postDelayed(this::showFilterTip, 2000);

        // Either starts the first refresh or asks for location permission.
        checkLocationPermission();
        loadUnlockPrice();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The rating check runs 30 seconds after each start, on the main thread where this Handler
        // is created.
        new Handler().postDelayed(this::showRatingForNewRegister, 30000);
        // When the last load ended on the location error, for example after the user went to
        // system settings, returning to the fragment retries the load.
        if (isShowNoLocation && refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Posts a ShowRatingEvent when both elapsed times pass their limits; it decides nothing beyond
     * that and writes no timestamp itself.
     */
    private void showRatingForNewRegister() {
        // show rating dialog if registered more than 24hrs ago and not shown within the last 48hrs
        long timeNow = System.currentTimeMillis();
        long regTime = CougarDApp.getSharedPreferenceUtils().getLongData("flags", "reg_time");
        long lastShowTime = CougarDApp.getSharedPreferenceUtils().getLongData("flags", "show_rating_" + UserInfoHolder.getMyProfile().getId());
        if (timeNow - regTime > Constants.DAY_MILLIS && timeNow - lastShowTime > Constants.RATING_SHOW_INTERVAL) {
            EventBus.getDefault().post(new ShowRatingEvent("show_rating", false));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipStatusChange(VipStatusChangeEvent vipStatusChangeEvent) {
        // Reloads only when VIP is gained on tab index 1 or above, whose results and unlock or
        // upsell views depend on VIP status.
        if (vipStatusChangeEvent.newVipStatus && curTypeIndex >= TYPE_TOP_PICK) {
            refreshLayout.autoRefresh(); // refresh to reload with vip status
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        // 904 is the request code used by checkLocationPermission; with permission still missing
        // and no rationale to show, the settings tip is the remaining route.
        if (requestCode == 904 && !EasyPermissions.hasPermissions(getActivity(), permissions)
                && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            // The system will not ask again, so the app settings page is offered instead.
            DialogFactory.showPermissionDeniedTip(getActivity(), R.string.location_perm_tip);
        }
    }

    // init views & controls
    private void initView(View view) {
        topListFrame = view.findViewById(R.id.top_list_frame);
        unlockView = view.findViewById(R.id.user_show_unlock);
        unlockButton = view.findViewById(R.id.user_show_unlock_btn);
        topPickVipView = view.findViewById(R.id.user_show_tp);

        filterTipView = view.findViewById(R.id.user_filter_tip_fr);

        filterButton = view.findViewById(R.id.user_show_filter);
        // On top picks the button opens the gender popup; on other tabs it opens the preference
        // filter screen, whose OK result arrives in onActivityResult as request 3002.
        filterButton.setOnClickListener(v -> {
            if (curTypeIndex == TYPE_TOP_PICK) {
                showGenderFilter();
            } else {
                Intent intent = new Intent(getActivity(), MapFilterActivity.class);
                intent.putExtra("type", "filter_preference");
                // Tells the filter screen whether a location is required, which is asked for just
                // on TYPE_NEARBY.
                intent.putExtra("need_loc", curTypeIndex == TYPE_NEARBY);
                ((BaseActivity) getActivity()).startNextActivityForResult(intent, 3002, 2);
            }
        });

        // Sets the monthly price label from a cached product when one is available;
        // loadUnlockPrice does the same from the whole subscription list.
        localUnlockPrice();
    }

    private void showGenderFilter() {
        // The popup is built once and reused; each item stores the chosen gender, saves it and
        // reloads the grid.
        if (genderFilterMenu == null) {
            View menuView = LayoutInflater.from(getActivity()).inflate(R.layout.popmenu_gender_filter, null);
            genderFilterMenu = new PopupWindow(menuView, CommonUtil.dip2px(getActivity(), 140), LinearLayout.LayoutParams.WRAP_CONTENT);
            genderFilterMenu.setFocusable(true);
            genderFilterMenu.setAnimationStyle(R.anim.common_alpha_in);
            // A non-null background lets the outside-touch setting dismiss the popup on older
            // platform versions.
            genderFilterMenu.setBackgroundDrawable(new BitmapDrawable());
            genderFilterMenu.setOutsideTouchable(true);

            menuView.findViewById(R.id.pop_gender_filter_male)
                    .setOnClickListener(v -> {
                        genderFilterMenu.dismiss();
                        curSelectedGender = 1;
                        CougarDApp.getSharedPreferenceUtils().updatePreference("flags", "selected_top_gender", curSelectedGender);
                        refreshData();
                    });
            menuView.findViewById(R.id.pop_gender_filter_female)
                    .setOnClickListener( v -> {
                        genderFilterMenu.dismiss();
                        curSelectedGender = 2;
                        CougarDApp.getSharedPreferenceUtils().updatePreference("flags", "selected_top_gender", curSelectedGender);
                        refreshData();
                    });
        }
        ((TextView)genderFilterMenu.getContentView().findViewById(R.id.pop_gender_filter_male))
                .setTextColor(getResources().getColor(curSelectedGender == 1? R.color.menu_bg : R.color.black_222222 ));
        ((TextView)genderFilterMenu.getContentView().findViewById(R.id.pop_gender_filter_female))
                .setTextColor(getResources().getColor(curSelectedGender == 2? R.color.menu_bg : R.color.black_222222));

        // The popup hangs below the filter button, shifted 100dp left and 5dp down; the colours
        // set above mark the current gender.
        PopupWindowCompat.showAsDropDown(genderFilterMenu, filterButton, SmartUtil.dp2px(-100), SmartUtil.dp2px(5), Gravity.BOTTOM);
    }

    private void localUnlockPrice() {
        // Null when billing has not loaded this product yet, in which case the button keeps its
        // layout text.
        SkuDetails product = CougarDApp.getBillingHelper().getSkuDetails("cougard_vip_1", BillingClient.SkuType.SUBS);
        if (product != null) {
            unlockButton.setText(getString(R.string.month_price, product.getPrice()));
        }
    }

    /**
     * With both location permissions held, the grid refreshes; otherwise the top list is hidden
     * and a dialog explains why location is needed.
     */
    public void checkLocationPermission() {
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            // autoRefresh returns false when it cannot start, and the tabs are locked only when it
            // does, since stopRefreshState is what unlocks them.
            if (refreshLayout.autoRefresh()) {
                UiViewHelper.setTabLayoutClickable(typeTabs, false);
            }
        } else {
            topListFrame.setVisibility(View.GONE);

            // When a rationale should be shown, the dialog button opens the app's settings page
            // and a cancel button does nothing; otherwise the button requests the permissions with
            // code 904, and refreshData, marked @AfterPermissionGranted(904), runs once they are
            // granted.
            boolean showNeverTip = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
            DialogFactory.showCustomAlertDialog(getActivity(), "",
                    getString(R.string.location_perm_tip),
                    false,
                    showNeverTip? R.string.go_settings: R.string.ok,
                    (dialog, which) -> {
                        if (showNeverTip) {
                            CommonUtil.goSystemSetting(getActivity(), Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        } else {
                            EasyPermissions.requestPermissions(this, getString(R.string.location_needed), 904, perms);
                        }
                    },
                    R.string.cancel,
                    showNeverTip? (dialog, which) -> {}: null);
        }
    }

    private void initTopRank() {
        // TopListFragment lives in top_list_frame as a child fragment; loadData shows that frame
        // only while a location is known.
        FragmentTransaction fTran = getChildFragmentManager().beginTransaction();
        fTran.add(R.id.top_list_frame, new TopListFragment());
        fTran.commit();
    }

    private void showFilterTip() {
        // show the filter tip only once
        if (CougarDApp.getSharedPreferenceUtils().getIntData("flags", "show_user_filter_tip") != 1) {
            filterTipView.setVisibility(View.VISIBLE);
            filterTipView.findViewById(R.id.user_filter_tip_close)
                    .setOnClickListener(v -> {
                        filterTipView.setVisibility(View.GONE);
                    });
            CougarDApp.getSharedPreferenceUtils().updatePreference("flags", "show_user_filter_tip", 1);
        }
    }

    //
    // type tabs
    //
    private void initTabs(View view) {
        typeTabs = view.findViewById(R.id.user_show_tabs);
        typeTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int typeIndex = tab.getPosition();
                View tabView = tab.getCustomView();
                // Every tab gets a custom view in addTypeTab, so getCustomView is not null here.
                FontTextView labelView = tabView.findViewById(R.id.tab_label);
                labelView.setTextColor(getResources().getColor(R.color.white));
                tabView.findViewById(R.id.tab_bg).setBackgroundResource(R.drawable.bg_tab_sel);

                // The position is used directly as the type index into typeParam.
                setType(typeIndex);
                if (typeIndex == TYPE_VERIFY) {
                    CommonUtil.showVerifyTipDialogIfNeed(getActivity());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                FontTextView labelView = tabView.findViewById(R.id.tab_label);
                labelView.setTextColor(getResources().getColor(R.color.black_222222));
                tabView.findViewById(R.id.tab_bg).setBackgroundResource(R.drawable.layout_trans);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // One tab per typeName entry; the first is added as selected, which fires onTabSelected
        // for position 0 right away.
        for (int i = 0; i < typeName.length; i++) {
            addTypeTab(i);
        }
    }

    private void addTypeTab(int typeIndex) {
        TabLayout.Tab tab = typeTabs.newTab();
        View tabView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_user_filter_tab_item, null);
        TextView tabLabel = tabView.findViewById(R.id.tab_label);
        tabLabel.setText((typeName[typeIndex]));

        tab.setCustomView(tabView);
        tab.setTag(typeIndex);
        typeTabs.addTab(tab, typeIndex == 0);
    }

    // type click
    private void setType(int typeIndex) {
        // Clearing the list and lastCount before the reload keeps rows from the old tab off the
        // new one.
        curTypeIndex = typeIndex;
        // loadData captures this value with each request; its callbacks compare it to drop
        // responses that belong to an earlier tab.
        ++typeSeq;

        FlurryEvents.logEvent(getActivity(), "Square_action", "type", "tab_" + typeParam[curTypeIndex]);

        userList.clear();
        mAdapter.notifyDataSetChanged();
        lastCount = 0;
        unlockView.setVisibility(View.GONE);

        // Tabs are locked while the reload runs, so a second switch cannot start before the first
        // one ends. When autoRefresh cannot start because an older request is still running, the
        // load starts directly, and responses for the previous type are dropped.
        UiViewHelper.setTabLayoutClickable(typeTabs, false);
        if (!refreshLayout.autoRefresh()) {
            loadData(true);
        }

        // The top-pick upsell button and banner appear for non-VIP viewers on top picks, and only
        // while no location error is shown.
        boolean isTopPick = typeIndex == TYPE_TOP_PICK && !UserInfoHolder.getInstance().getProfile().isVip();
        addTopPickButton.setVisibility(isTopPick && !isShowNoLocation ? View.VISIBLE : View.GONE);
        topPickVipView.setVisibility(isTopPick && !isShowNoLocation? View.VISIBLE : View.GONE);
    }

    public int getCurType() {
        return curTypeIndex;
    }

    /**
     * Picks the index passed to purchaseVip from the current tab; tab 0 falls through to the
     * default, as online does.
     */
    private int getVipIntroIndex() {
        switch (curTypeIndex) {
            case TYPE_NEARBY:
                return 8;
            case TYPE_ONLINE:
                return 4;
            case TYPE_VERIFY:
                return UserInfoHolder.getInstance().getProfile().isFemale() ? 5 : 9;
            case TYPE_TOP_PICK:
                return 3;
            default:
                return 4;
        }
    }

    // init user list grid view: base view is RecyclerView
    private void initUserGridView(View view) {
        addTopPickButton = view.findViewById(R.id.user_show_add_top);
        addTopPickButton.setOnClickListener(upgradeListener);

        refreshLayout = view.findViewById(R.id.user_show_layout);
        dataGridView = (RecyclerView) view.findViewById(R.id.user_show_grid);
        // Two columns in a vertical grid.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2, LinearLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Placeholder entries span both columns so their card fills the row; profiles take
                // one column each.
                People profile = userList.get(position);
                return "-1000".equals(profile.getId()) || "-1002".equals(profile.getId())? 2 : 1;
            }
        });
        dataGridView.setLayoutManager(layoutManager);

        mAdapter = new SearchResultAdapter();
        // getItemId parses each id as a long, so ids must be numeric strings; the placeholders
        // "-1000" and "-1002" parse to negative ids.
        mAdapter.setHasStableIds(true);
        dataGridView.setAdapter(mAdapter);

        dataGridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While the unlock view is visible it moves between translationY 1200 (hidden) and
                // 0 (shown); a scroll of more than 30px down shows it and more than 30px up hides
                // it, for example dy 45 with the view at 1200 animates it to 0. The equality tests
                // ignore scrolls while an animation is mid-way.
                if (unlockView.getVisibility() == View.VISIBLE) {
                    // slide the unlock view in or out following the scroll direction
                    if (dy > 30 && unlockView.getTranslationY() == 1200.0f) {
                        unlockView.animate().translationY(0.0f).setDuration(300).start();
                    } else if (dy < -30 && unlockView.getTranslationY() == 0.0f) {
                        unlockView.animate().translationY(1200.0f).setDuration(300).start();
                    }
                }
            }
        });
    }

    private void initPullRefresh() {
        // Pull to refresh reloads page 1; reaching the bottom loads the next page.
        refreshLayout.setOnRefreshListener((layout) -> loadData(true));
        refreshLayout.setOnLoadMoreListener((layout) -> loadData(false));
    }

    private void initUnlockView(View view) {
        unlockButton.setOnClickListener(upgradeListener);
        topPickVipView.setOnClickListener(upgradeListener);
    }

    private void initTopGender() {
        // A stored 0 is treated as no saved choice: female viewers then get 1 and everyone else 2.
        curSelectedGender = CougarDApp.getSharedPreferenceUtils().getIntData("flags", "selected_top_gender");
        if (curSelectedGender == 0) {
            curSelectedGender = UserInfoHolder.getInstance().getProfile().isFemale() ? 1 : 2;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3002 comes from the filter button and the empty card's filter button; a confirmed filter
        // reloads from page 1.
        if (resultCode == Activity.RESULT_OK && requestCode == 3002) {
            refreshData();
        }
    }

    @AfterPermissionGranted(904)
    public void refreshData() {
        userList.clear();
        mAdapter.notifyDataSetChanged();
        lastCount = 0;

        refreshLayout.autoRefresh();
    }

    private void loadData(boolean isLoadTop) {
        // Cleared up front; showLocationError sets it again if location is still missing.
        isShowNoLocation = false;
        // A refresh asks for page 1; a load-more after page 2 asks for page 3.
        curPage = isLoadTop ? 1 : curPage + 1;

        if (isLoadTop) {
            unlockView.setVisibility(View.GONE);
            unlockView.setTranslationY(0);
        }
        // non-vip users may not page through online users
        if (!checkIfCanLoadMore()) {
            // Ends the footer animation without a request; the unlock view shown by
            // checkIfCanLoadMore takes its place.
            refreshLayout.finishLoadMore();
            return;
        }

        // location check
        Location location = CougarDApp.getLocationManager().getLocation();
        topListFrame.setVisibility( location == null ? View.GONE : View.VISIBLE);
        if (location == null) {
            showLocationError(isLoadTop);
            return;
        }

        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("subtab", typeParam[curTypeIndex]);
        // The subtab value and a fixed "type" of 2 select the search kind for every tab.
        params.put("type", 2);

        if (curTypeIndex == TYPE_TOP_PICK) {
            // Top picks ignore the preference filter and send only the chosen gender.
            params.put("gender", curSelectedGender);

        } else {
            // Other tabs send the saved preference filter's own parameters first.
            SearchFilter mapFilter = UserInfoHolder.getInstance().getSearchFilter("filter_preference");
            if (mapFilter != null) {
                mapFilter.fillRequestParams(params);
            }

            // if the filter has no lat&long, use current location for nearby or short distance searches
            if (mapFilter == null || (mapFilter.getLatitude() == 0 && mapFilter.getLongitude() == 0)) {
                // Coordinates are added for TYPE_NEARBY, when no filter exists, or when the filter
                // distance is under 100; for example a filter without coordinates and distance 50
                // sends lx and ly, while distance 150 on the verified tab sends none.
                if (curTypeIndex == TYPE_NEARBY || mapFilter == null || mapFilter.getDistance() < 100) {
                    params.put("lx", location.getLongitude());
                    params.put("ly", location.getLatitude());
                }
            } else {
                // a location picked in the filter is sent with other key names
                params.put(mapFilter.isCurrentLocation()? "lx": "Long", mapFilter.getLongitude());
                params.put(mapFilter.isCurrentLocation()? "ly": "Lat", mapFilter.getLatitude());
            }
        }

        params.put("page", curPage);
        params.put("per_page", NUMBER_PER_PAGE);

        // Captured for the stale check in the callbacks below.
        final int seq = typeSeq;
        NetworkService.getInstance().submitRequest("search/play", params, new NetworkService.OnJsonHttpResponseCallBack() {
            // A response is stale once typeSeq has moved on; a stale load-more still ends its
            // footer animation, while a stale refresh leaves the refresh state to the newer
            // request.
            private boolean isStale() {
                if (seq == typeSeq) {
                    return false;
                }
                if (!isLoadTop && refreshLayout != null) {
                    refreshLayout.finishLoadMore();
                }
                return true;
            }

            @Override
            public void onFail(JSONObject obj) {
                if (isStale()) {
                    return;
                }
                stopRefreshState(false, false);
                // A failed load-more steps the page back so the next attempt asks for the same
                // page again; page 1 stays at 1.
                if (curPage > 1) {
                    curPage--;
                }
                showResult();
            }

            @Override
            public void onSuccess(JSONObject obj) {
                if (isStale()) {
                    return;
                }
                JSONArray searchResult = obj.optJSONArray("match");
                // A refresh replaces the list, so an empty refresh shows the empty card.
                if (isLoadTop) {
                    // A refresh replaces rather than appends, so the list and lastCount restart
                    // here and showResult redraws all rows.
                    lastCount = 0;
                    userList.clear();
                }
                // A missing or empty "match" array adds nothing.
                if (!CommonUtil.empty(searchResult)) {
                    for (int i = 0; i < searchResult.length(); i++) {
                        People profile = new People();
                        ProfileHelper.initProfile(profile, searchResult.optJSONObject(i));
                        profile.setAge(ProfileHelper.getAge(profile.getBirthday()));
                        // The raw distance is copied from the same JSON entry that initProfile
                        // read.
                        profile.setDistance(searchResult.optJSONObject(i).optDouble("distance"));

                        // Duplicates, as judged by People.equals, are skipped so overlapping pages
                        // do not repeat a profile.
                        if (!userList.contains(profile)) {
                            userList.add(profile);
                        }
                    }
                }

                // add own profile at the top of top picks for vip users
                if (curTypeIndex == TYPE_TOP_PICK && UserInfoHolder.getInstance().getProfile().isVip()) {
                    // VIP viewers see their own profile first on top picks, added only if it is
                    // not already in the list.
                    People myProfile = People.fromProfile(UserInfoHolder.getInstance().getProfile());
                    if (!userList.contains(myProfile)) {
                        userList.add(0, myProfile);
                    }
                }

                // An empty list gets the "-1000" entry, drawn as the empty-result card with a
                // filter button.
                if (userList.size() == 0) {
                    userList.add(new People("-1000", "", "", 0));
                }

                // Runs before lastCount is updated, so the inserted range starts at the old size;
                // for example lastCount 20 and 35 entries announce 15 new rows at position 20.
                showResult();

                // No more data is reported when the page came back empty or the list holds only
                // the location-error entry.
                stopRefreshState(true, CommonUtil.empty(searchResult) || (userList.size() == 1 && "-1002".equals(userList.get(0).getId())));
                lastCount = userList.size();

                if (CommonUtil.empty(searchResult)) {
                    // An empty page steps back so a later load-more asks for that page again.
                    curPage--;
                }

                // log query times > 1
                if (curPage > 1) {
                    FlurryEvents.logEvent(getActivity(), "Square_data_view", "type",  typeParam[curTypeIndex] + "_pages_" + (curPage));
                }
            }

            @Override
            public void onCancel() {
                // A cancelled request still ends the spinner and unlocks the tabs, reported as a
                // success.
                stopRefreshState(true, false);
            }

            // Ends whichever spinner this request started and unlocks the tabs; a refresh also
            // clears the no-more-data flag so loading more works again, while a load-more finishes
            // after 100ms with the given no-more-data flag.
            private void stopRefreshState(boolean success, boolean noMoreData) {
                // Guards a callback that arrives before the refresh layout was set.
                if (refreshLayout == null) {
                    return;
                }

                UiViewHelper.setTabLayoutClickable(typeTabs, true);
                if (isLoadTop) {
                    refreshLayout.finishRefresh(success);
                    refreshLayout.setNoMoreData(false);
                } else {
                    refreshLayout.finishLoadMore(100, success, noMoreData);
                }
            }

        });
    }

    private void showLocationError(boolean isRefresh) {
        // onStart and setType read this flag to retry the load and to hide the top-pick upsell.
        isShowNoLocation = true;

        // location is not got, show error info instead
        People errProfile = new People("-1002", "", "", 0);
        // Added at most once, so repeated failures do not stack cards.
        if (!userList.contains(errProfile)) {
            userList.add(errProfile);
        }

        if (isRefresh) {
           refreshLayout.finishRefresh(false);
        } else {
            // The page advanced by loadData is given back because nothing was loaded.
            curPage--;
            refreshLayout.finishLoadMore(false);
        }

        // Unlocks the tabs here because no request callback will run to do it.
        UiViewHelper.setTabLayoutClickable(typeTabs, true);
        showResult();
    }

    private boolean checkIfCanLoadMore() {
        // non-vip users trying to load more online users get the unlock view instead
        if (curPage > 1 && curTypeIndex == TYPE_ONLINE && !UserInfoHolder.getInstance().getProfile().isVip()) {
            // Shows the unlock bar instead of loading; loadData then ends the load-more animation.
            showUnlockDialog();
            return false;
        }
        return true;
    }

    //
    // Common functions
    //
    private void showResult() {
        // A lastCount of 0 or 1 redraws everything, which covers a cleared list and a single
        // placeholder card; otherwise only rows past lastCount are announced as inserted, and a
        // list that did not grow gets no notification.
        if (lastCount <= 1) {
            mAdapter.notifyDataSetChanged();
        } else if (userList.size() > lastCount) {
            mAdapter.notifyItemRangeInserted(lastCount, userList.size() - lastCount);
        }
    }

    private void showUnlockDialog() {
        // Makes the bar visible; the scroll listener in initUserGridView then slides it in and
        // out.
        unlockView.setVisibility(View.VISIBLE);
    }

    private void loadUnlockPrice() {
        // Sets the price label from the subscription list, if billing has loaded it, by matching
        // the product id.
        List<SkuDetails> products = CougarDApp.getBillingHelper().getSkuDetails(BillingClient.SkuType.SUBS);
        if (!CommonUtil.empty(products)) {
            for (SkuDetails product: products) {
                if ("cougard_vip_1".equals(product.getSku())) {
                    unlockButton.setText(getString(R.string.month_price, product.getPrice()));
                }
            }
        }
    }


    private int getViewWidth() {
        // Half of the screen width after 15dp of spacing; for example a 1080px screen at density 3
        // gives (1080 - 45) / 2 = 517px.
        return (UiViewHelper.getScreenWidth(getActivity()) - SmartUtil.dp2px(15)) / 2;
    }

    /**
     * Adds the same spacing on all four sides of each item.
     */
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int spaces;

        SpaceItemDecoration(int spaces) {
            this.spaces = spaces;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = spaces;

            outRect.top = spaces;
            outRect.left = spaces;

            outRect.right = spaces;
        }
    }

    /**
     * The view fields are read by onBindViewHolder only for ordinary profile rows.
     */
    private static class SearchGridViewHolder extends RecyclerView.ViewHolder {
        ImageView userAvatar;
        TextView nickView;
        TextView locationInfo;
        View vipIcon;
        View verifyIcon;

        SearchGridViewHolder(View itemView) {
            super(itemView);

            userAvatar = itemView.findViewById(R.id.user_item_avatar);
            nickView = itemView.findViewById(R.id.user_item_nick);
            locationInfo = itemView.findViewById(R.id.user_item_location);
            vipIcon = itemView.findViewById(R.id.user_item_vip);
            verifyIcon = itemView.findViewById(R.id.user_item_verify);
        }
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onShow() {

    }

    /**
     * Renders userList: placeholder ids map to their own layouts and every other entry to a
     * profile cell.
     */
    private class SearchResultAdapter extends RecyclerView.Adapter<SearchGridViewHolder> {
        @Override
        public SearchGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layoutId;

            switch (viewType) {
                case SHOW_VIP_TIP:
                    layoutId = R.layout.layout_user_show_vip_tip;
                    break;
                case SHOW_LOCATION_ERROR:
                    layoutId = R.layout.layout_location_error_2;
                    break;
                case EMPTY_RESULT:
                    layoutId = R.layout.layout_user_search_empty;
                    break;
                default:
                    layoutId = R.layout.layout_plaza_item;
                    break;
            }

            // Inflating with no parent drops the root layout parameters from the XML, so profile
            // cells get explicit size parameters in onBindViewHolder.
            View view = LayoutInflater.from(getActivity()).inflate(layoutId, null);
            return new SearchGridViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SearchGridViewHolder holder, @SuppressLint("RecyclerView") int position) {
            People profile = userList.get(position);

            // The empty-result card opens the preference filter as request 3002, like the filter
            // button, and shows the viewer's own avatar as a circle.
            if ("-1000".equals(profile.getId())) {
                holder.itemView.findViewById(R.id.card_filter_button)
                        .setOnClickListener(v -> {
                            Intent intent = new Intent(getActivity(), MapFilterActivity.class);
                            intent.putExtra("type", "filter_preference");
                            intent.putExtra("need_loc", curTypeIndex == TYPE_NEARBY);
                            ((BaseActivity) getActivity()).startNextActivityForResult(intent, 3002, 2);

                            FlurryEvents.logEvent(getActivity(), "Square_action", "type", typeParam[curTypeIndex] + "_filter");
                        });

                ImageView avatarView = holder.itemView.findViewById(R.id.empty_card_icon);
                Glide.with(getActivity())
                        .load(ProfileHelper.getOwnAvatar())
                        .circleCrop()
                        .placeholder(R.drawable.empty_avatar)
                        .into(avatarView);
            } else if ("-1002".equals(profile.getId())) {
                // The location-error card's button opens the app's system settings page, where
                // location can be allowed.
                holder.itemView.findViewById(R.id.card_filter_button)
                        .setOnClickListener(v -> {
                            CommonUtil.goSystemSetting(getActivity(), Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        });
            } else {
                int width = getViewWidth();
                // Height is 1.33 times the width, so a 517px cell is 687px tall.
                holder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(width, (int)(width * 1.33))); // photo height is 133%

                Glide.with(UserShowFragment.this.getActivity())
                        .load(PhotoUtils.getMediaUrl(profile.getHeadImage(), 1, profile.getId()))
                        .transform(new RoundCornerTransform(10.0f))
                        .placeholder(R.drawable.empty_avatar_rect)
                        .into(holder.userAvatar);

                holder.userAvatar.setOnClickListener(v -> {
                    FlurryEvents.logEvent(getActivity(), "User_detail_show", "from", "square");
                    CommonUtil.openUserDetails((BaseActivity) getActivity(), null, profile);
                });

                holder.nickView.setText(profile.getNickname());
                holder.locationInfo.setText(ProfileHelper.getLocationDescription(profile));

                // A distance above 0 and up to 200 is shown formatted, for example 12.5; 0 or
                // anything beyond 200 falls back to the location description.
                boolean showDistance = profile.getDistance() > 0 && profile.getDistance() <= 200;
                holder.locationInfo.setText(showDistance? CommonUtil.formatDistance(profile.getDistance()) : ProfileHelper.getLocationDescription(profile));

                // set VIP &verify icon
                holder.vipIcon.setVisibility((profile.isVip())? View.VISIBLE : View.GONE);
                // The badge opens the VIP intro dialog only when the viewer is VIP.
                holder.vipIcon.setOnClickListener(v -> {
                   if (UserInfoHolder.getInstance().getProfile().isVip()) {
                       DialogFactory.showVipIntroDialog(UserShowFragment.this.getActivity(), PhotoUtils.getMediaUrl(profile.getHeadImage(), 1, profile.getId()), null);
                   }
                });

                holder.verifyIcon.setVisibility((profile.isVerified())? View.VISIBLE : View.GONE);
                // The verify badge opens its intro dialog only when the viewer's own profile still
                // needs verification.
                holder.verifyIcon.setOnClickListener(v -> {
                    if (UserInfoHolder.getInstance().getProfile().isNeedVerify()) {
                        DialogFactory.showVerifyIntroDialog(UserShowFragment.this.getActivity(), PhotoUtils.getMediaUrl(profile.getHeadImage(), 1, profile.getId()));
                    }
                });

                // adjust nick width
                holder.nickView.post(()-> {
                    // Posted so it runs after layout: half the screen minus 35dp, minus 22dp per
                    // badge shown; a VIP and verified profile loses 79dp.
                    int maxNickWidth = UiViewHelper.getScreenWidth(UserShowFragment.this.getActivity()) / 2 - CommonUtil.dip2px(35 + (profile.isVip()? 22: 0) + (profile.isVerified()? 22: 0));
                    UiViewHelper.resetViewWidth(holder.nickView, maxNickWidth);
                });
            }
        }

        @Override
        public int getItemCount() {
            return userList.size();
        }

        @Override
        public long getItemId(int i) {
            // Parses the id string; this feeds the stable ids turned on in initUserGridView.
            return Long.valueOf(userList.get(i).getId());
        }

        @Override
        public int getItemViewType(int index) {
            // Maps placeholder ids to their negative view types; "-1001" gives the VIP tip layout,
            // and everything else is a profile cell.
            String profileID = userList.get(index).getId();
            switch (profileID) {
                case "-1002":
                    return SHOW_LOCATION_ERROR;
                case "-1000":
                    return EMPTY_RESULT;
                case "-1001":
                    return SHOW_VIP_TIP;
                default:
                    return 0;
            }
        }
    }
}
