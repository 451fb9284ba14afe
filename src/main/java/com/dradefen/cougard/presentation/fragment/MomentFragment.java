/*
 * Shows a paged feed of moments in a pull-to-refresh list, switched between the hot, new and
 * nearby sub tabs and filtered by a gender type chosen from a popup menu. The layout's refresh and
 * load-more listeners call loadData, which posts the page, sub tab, type and, for nearby, the
 * device coordinates to moment/list and appends the parsed rows to momentList, the adapter's
 * backing list. lastMomentCount records how many rows the adapter has already been told about, and
 * showData uses it to choose between a full reload and a range insert, so code that changes
 * momentList must keep it in step. Placeholder Moment rows stand for the no-data and no-location
 * views. EventBus events for blocks, edits, removals, badges and video playback change the list
 * and the single playing video while the view exists.
 */
package com.dradefen.cougard.presentation.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.PopupWindowCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.Moment;
import com.dradefen.cougard.event.BadgeUpdateEvent;
import com.dradefen.cougard.event.BlockEvent;
import com.dradefen.cougard.event.MomentRemoveEvent;
import com.dradefen.cougard.event.MomentUpdateEvent;
import com.dradefen.cougard.event.PlayMomentVideoEvent;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.activity.CreateMomentActivity;
import com.dradefen.cougard.presentation.activity.MyCommentReplyActivity;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.view.FontTextView;
import com.dradefen.cougard.presentation.view.MomentView;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.FlurryEvents;
import com.dradefen.cougard.tool.ToastUtil;
import com.dradefen.cougard.tool.UiViewHelper;
import com.google.android.material.tabs.TabLayout;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.util.SmartUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;
import org.libpag.PAGView;

/**
 * Receives its own clicks and the MomentView delete and comment callbacks; onComment is empty, so
 * deletion is the only callback acted on here.
 */
public class MomentFragment extends TabFragment implements View.OnClickListener, MomentView.CallBack {

    /**
     * Filter values for curType; loadData sends TYPE_MAN or TYPE_WOMAN as the type parameter and
     * sends none for TYPE_ALL, so choosing all (1) posts no type field.
     */
    static final int TYPE_ALL = 1;
    static final int TYPE_MAN = 3;
    static final int TYPE_WOMAN = 4;

    private SmartRefreshLayout momentLayout;
    private RecyclerView momentListView;
    private List<Moment> momentList = new ArrayList<>();
    /**
     * Page last requested: a refresh resets it to 1, a load-more advances it, and an empty or
     * failed response winds it back.
     */
    private int curPage = 1;
    private ArrayList<String> mTitleDataList = new ArrayList<>();
    private PopupWindow genderSelectMenu;
    private View filterButton;
    private TabLayout topTabs;
    /**
     * Tag of the selected top tab (hot, new or nearby), sent as the subtab parameter; it stays
     * null until the first tab is selected.
     */
    private String curSubType;
    /**
     * Incremented on every sub tab switch, so responses requested for an earlier tab can be told
     * apart.
     */
    private int subTabSeq;
    private MomentAdapter mAdapter;
    private TextView newMessageIndicator;
    private int curType = -1;
    /**
     * Number of rows the adapter has already been notified about; showData inserts only rows past
     * this count.
     */
    private int lastMomentCount = 0;
    /**
     * Moment id marking the no-location placeholder row; the adapter maps it to TYPE_NO_LOCATION
     * and never binds it as a real moment.
     */
    private static final String FADE_MOMENT = "#!#";
    /**
     * The one MomentView last reported as playing a video; it is stopped when another starts, and
     * on stop and hide.
     */
    private MomentView curPlayVideoMomentView;
    /**
     * Set when a load finds no location and cleared at the start of every load; onStart uses it to
     * retry.
     */
    private boolean showNoLocation = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View finalView = inflater.inflate(R.layout.fragment_moment_tabs, container, false);
        // The guard keeps a recreated view from registering twice, which EventBus rejects with an
        // exception; onDestroyView undoes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Order matters: initListView creates mAdapter and momentLayout before refreshList in
        // initGenderSelector needs them, and initLoadMore installs the listeners before any
        // autoRefresh. initTopTabs runs last because adding the first tab selects it and calls
        // setSubTab, which clears the adapter and starts a load.
        initView(finalView);
        initListView(finalView);
        initLoadMore();
        initGenderSelector();
        initTopTabs(finalView);
        return finalView;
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
        // Retries the load when the last attempt stopped for lack of a location, for instance
        // after returning from the app settings screen that the no-location row opens.
        if (showNoLocation && momentLayout != null) {
            momentLayout.autoRefresh();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The popup and any playing video are shut down while the fragment is not visible; onHide
        // does the same when this tab is hidden.
        if (genderSelectMenu != null && genderSelectMenu.isShowing()) {
            genderSelectMenu.dismiss();
        }
        stopCurrentVideo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlockEvent(BlockEvent event) {
        // Drops every row whose sender is the blocked user, then reloads the whole adapter and
        // resets lastMomentCount to the new size so a later range insert starts at the right
        // position.
        Iterator<Moment> iterator = momentList.iterator();
        while (iterator.hasNext()) {
            Moment moment = iterator.next();
            if (event.userId.equals(moment.getSenderId())) {
                iterator.remove();
            }
        }
        mAdapter.notifyDataSetChanged();
        lastMomentCount = momentList.size();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMomentUpdate(MomentUpdateEvent event) {
        // The match depends on Moment's equality with the event's instance, and a moment not in
        // this list is ignored. initListView turns change animations off, so the row is rebound in
        // place without a cross-fade.
        int idx = momentList.indexOf(event.moment);
        if (idx >= 0) {
            momentList.set(idx, event.moment);
            mAdapter.notifyItemChanged(idx);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMomentRemove(MomentRemoveEvent event) {
        int idx = momentList.indexOf(event.moment);
        if (idx >= 0) {
            momentList.remove(event.moment);
            mAdapter.notifyItemRemoved(idx);
            // Later rows shift up by one and are rebound so each MomentView gets its new index
            // through setIndex; removing row 2 of 6 leaves 5 rows and rebinds rows 2 to 4.
            mAdapter.notifyItemRangeChanged(idx, momentList.size() - idx);
            lastMomentCount = momentList.size();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBadgeChange(BadgeUpdateEvent event) {
        renderNewMessageLink();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMomentVideoPlay(PlayMomentVideoEvent event) {
        // Only one video plays at a time: the previously tracked view is stopped before the new
        // one is recorded.
        if (curPlayVideoMomentView != null) {
            curPlayVideoMomentView.stopVideo();
        }
        curPlayVideoMomentView = event.momentView;
    }

    /**
     * Keeps the reference after stopping; the next play event calls stopVideo on it again before
     * replacing it.
     */
    public void stopCurrentVideo(){
        if (curPlayVideoMomentView != null) {
            curPlayVideoMomentView.stopVideo();
        }
    }

    private void initView(View finalView) {
        filterButton = finalView.findViewById(R.id.moment_filter);
        newMessageIndicator = finalView.findViewById(R.id.moment_top_message_new_indicator);
        finalView.findViewById(R.id.moment_top_message_icon).setOnClickListener(this);
        filterButton.setOnClickListener(this);
        initCreateButton(finalView);
        // Shows the badge count right away; onBadgeChange keeps it current afterwards.
        renderNewMessageLink();
    }

    private void initTopTabs(View finalView) {
        topTabs = finalView.findViewById(R.id.moment_tabs);
        topTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A selected tab gets a 20sp bold title and a visible indicator, and
                // onTabUnselected reverts this to 16sp regular; the tab's tag becomes the new sub
                // tab.
                View customView = tab.getCustomView();
                FontTextView titleView = customView.findViewById(R.id.toolbar_tab_item_title);
                titleView.setTextSize(20);
                titleView.setCustomFont("cougard_bold");
                customView.findViewById(R.id.toolbar_tab_item_indicator).setVisibility(View.VISIBLE);
                setSubTab((String) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                FontTextView titleView = customView.findViewById(R.id.toolbar_tab_item_title);
                titleView.setTextSize(16);
                titleView.setCustomFont("cougard_nor");
                customView.findViewById(R.id.toolbar_tab_item_indicator).setVisibility(View.GONE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Adding hot with isFirst set selects it, which runs onTabSelected and the first setSubTab
        // load, so the listener must be attached before this.
        addTab(R.string.hot, "hot", true);
        addTab(R.string.new_t, "new", false);
        addTab(R.string.nearby, "nearby", false);
    }

    private void setSubTab(String type) {
        curSubType = type;
        ++subTabSeq;
        // The old tab's rows are discarded and lastMomentCount is zeroed, so the next showData
        // does a full reload.
        momentList.clear();
        mAdapter.notifyDataSetChanged();
        lastMomentCount = 0;
        // Tabs stay disabled while the new tab loads. stopRefreshState or the location-failure
        // path enables them again. When autoRefresh cannot start because an older request is
        // still running, the load starts directly, and responses for the previous tab are dropped.
        UiViewHelper.setTabLayoutClickable(topTabs, false);
        if (!momentLayout.autoRefresh()) {
            loadData(true);
        }
    }

    private void addTab(int title, String tag, boolean isFirst) {
        TabLayout.Tab tab = topTabs.newTab();
        tab.setCustomView(getTabTitleView(title));
        // The tag is the subtab value that onTabSelected passes to setSubTab and loadData then
        // sends.
        tab.setTag(tag);
        topTabs.addTab(tab, isFirst);
    }

    protected View getTabTitleView(int title) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_moment_tab_item, null);
        TextView titleView = view.findViewById(R.id.toolbar_tab_item_title);
        titleView.setText(title);
        return view;
    }

    private void initCreateButton(View finalView) {
        PAGView button = finalView.findViewById(R.id.moment_create_button);
        button.setOnClickListener(this);
        // Plays the post animation from the app assets on the create button; a click on it opens
        // CreateMomentActivity through onClick.
        button.setPath("assets://" + "post.pag");
        button.setRepeatCount(0);
        button.play();
    }

    private void initListView(View finalView) {
        momentLayout = finalView.findViewById(R.id.moment_moment_layout);
        momentListView = finalView.findViewById(R.id.moment_moment_list);
        ((SimpleItemAnimator) momentListView.getItemAnimator()).setSupportsChangeAnimations(false);
        momentListView.setFocusable(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        momentListView.setLayoutManager(layoutManager);
        mAdapter = new MomentAdapter();
        momentListView.setAdapter(mAdapter);
        // When scrolling settles, the first visible video that is ready and crosses the middle of
        // the screen starts playing automatically.
        momentListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView parent, int newState) {
                super.onScrollStateChanged(parent, newState);
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    // The index i walks attached children, and visibleCount is the span from the
                    // first to the last visible position; positions 4 to 6 give visibleCount 2 and
                    // check children 0 to 2.
                    int firstItemIndex = layoutManager.findFirstVisibleItemPosition();
                    int visibleCount = layoutManager.findLastVisibleItemPosition() - firstItemIndex;
                    for (int i = 0; i <= visibleCount; i++) {
                        View firstItem = parent.getChildAt(i);
                        if (firstItem instanceof MomentView && ((MomentView) firstItem).isVideoType()) {
                            Rect bounds = ((MomentView) firstItem).getVideoRect();
                            int screenHeight = UiViewHelper.getScreenHeight(getContext());
                            // On a 2000px screen the line is at 1000, so a video spanning 800 to
                            // 1300 plays and one spanning 1100 to 1500 does not; scanning stops at
                            // the first video played.
                            int halfScreenHeight = screenHeight / 2;
                            // auto-play the first ready video crossing the middle of the screen
                            if(bounds.top < halfScreenHeight && bounds.bottom > halfScreenHeight && ((MomentView) firstItem).isVideoReady()){
                                ((MomentView) firstItem).autoPlay();
                                return;
                            }
                        }
                    }
                }
            }
        });
    }

    private void initLoadMore() {
        // A refresh loads page 1 and replaces rows, and a load-more appends the next page; every
        // autoRefresh call in this class reaches loadData through this refresh listener.
        momentLayout.setOnRefreshListener(refreshLayout -> loadData(true));
        momentLayout.setOnLoadMoreListener(refreshLayout -> loadData(false));
    }

    @Override
    public void onHide() {
        // Same cleanup as onStop, run when this tab is hidden.
        if (genderSelectMenu != null && genderSelectMenu.isShowing()) {
            genderSelectMenu.dismiss();
        }
        stopCurrentVideo();
    }

    private void initGenderSelector() {
        //show moments according to user gender
        curType = (UserInfoHolder.getInstance().getProfile().getGender() == 1)
                ? TYPE_WOMAN : TYPE_MAN;
        showMomentType(curType);
    }

    private void showGenderSelectMenu() {
        // The popup is built once and reused; only the highlight colors are recomputed each time
        // it is shown.
        if (genderSelectMenu == null) {
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popmenu_moment_gender_select, null);
            genderSelectMenu = new PopupWindow(contentView, SmartUtil.dp2px(140),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            genderSelectMenu.setFocusable(true);
            genderSelectMenu.setAnimationStyle(R.anim.common_alpha_in);
            // With a background set and outside touches allowed, a tap outside the popup closes
            // it.
            genderSelectMenu.setBackgroundDrawable(new BitmapDrawable());
            genderSelectMenu.setOutsideTouchable(true);
            contentView.findViewById(R.id.moment_male_item).setOnClickListener(this);
            contentView.findViewById(R.id.moment_female_item).setOnClickListener(this);
            contentView.findViewById(R.id.moment_all_item).setOnClickListener(this);
        }

        setGenderSelectorTextColor(R.id.moment_all, TYPE_ALL);
        setGenderSelectorTextColor(R.id.moment_male, TYPE_MAN);
        setGenderSelectorTextColor(R.id.moment_female, TYPE_WOMAN);

        // Anchored below the filter button and pulled up by 10dp.
        PopupWindowCompat.showAsDropDown(genderSelectMenu, filterButton, 0, -CommonUtil.dip2px(getActivity(), 10), Gravity.BOTTOM);

    }

    private void setGenderSelectorTextColor(int id, int type) {
        TextView txt = genderSelectMenu.getContentView().findViewById(id);
        // Highlights the entry matching curType; with curType TYPE_MAN only the male label gets
        // the reply color.
        txt.setTextColor(getResources().getColor((curType == type) ? R.color.reply : R.color.black_333333));
    }

    private void renderNewMessageLink() {
        int newMomentCount = UserInfoHolder.getInstance().getBadge().getNewMomentCount();
        // The indicator is hidden at zero, but its text is set either way.
        newMessageIndicator.setVisibility(newMomentCount > 0 ? View.VISIBLE : View.GONE);
        newMessageIndicator.setText(((Integer) newMomentCount).toString());
    }

    private void showMomentType(int type) {
        // Changing the filter discards the loaded rows and reloads from page 1 through
        // refreshList.
        curType = type;
        refreshList();
    }

    private void loadData(boolean refreshType) {
        // Cleared first, so the flag stays set only if this load again finds no location.
        showNoLocation = false;
        Location location = CougarDApp.getLocationManager().getLocation();
        // Without a location no request is made, even for tabs other than nearby; the tabs are
        // enabled again and the no-location row is shown instead.
        if (location == null) {
            UiViewHelper.setTabLayoutClickable(topTabs, true);
            showLocationError(refreshType);
            return;
        }
        // A location is available now, so any no-location row is removed before loading. The
        // lookup uses a fresh Moment with the FADE_MOMENT id, so finding the row depends on
        // Moment's equality.
        Moment fade = new Moment();
        fade.setMomentId(FADE_MOMENT);
        int fadeIndex = momentList.indexOf(fade);
        if (fadeIndex >= 0) {
            momentList.remove(fadeIndex);
            mAdapter.notifyItemRemoved(fadeIndex);
            lastMomentCount = momentList.size();
        }
        // prevPage lets a failed refresh restore the page: on page 3 a refresh asks for page 1,
        // and a failure with rows still present sets curPage back to 3.
        final int prevPage = curPage;
        curPage = (refreshType) ? 1 : curPage + 1;
        RequestParams requestParams = new RequestParams();
        requestParams.put("token", SessionManager.getSessionId());
        requestParams.put("per_page", 20);
        requestParams.put("page", curPage);

        if (curType == TYPE_MAN || curType == TYPE_WOMAN) {
            requestParams.put("type", curType);
        }
        requestParams.put("subtab", curSubType);
        // Coordinates are sent only for the nearby tab, longitude as lx and latitude as ly.
        if ("nearby".equals(curSubType)) {
            requestParams.put("lx", Double.valueOf(location.getLongitude()));
            requestParams.put("ly", Double.valueOf(location.getLatitude()));
        }

        // seq captures the tab sequence at request time; a response is applied only if no tab
        // switch has happened since.
        final int seq = subTabSeq;
        NetworkService.getInstance().submitRequest("moment/list", requestParams,
                new NetworkService.OnJsonHttpResponseCallBack() {
                    // A stale load-more still has its footer loading state finished; a stale
                    // refresh is left to the current tab's own load, and the tabs are not
                    // re-enabled here.
                    private boolean isStale() {
                        if (seq == subTabSeq) {
                            return false;
                        }
                        if (!refreshType && momentLayout != null) {
                            momentLayout.finishLoadMore();
                        }
                        return true;
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        if (isStale()) {
                            return;
                        }
                        JSONArray momentArray = response.optJSONArray("moments");
                        // A missing or empty array counts as the last page.
                        boolean noMore = (momentArray != null &&
                                momentArray.length() == 0) || null == momentArray;
                        if (!CommonUtil.empty(momentArray)) {
                            // Old rows are replaced only when the array passes the
                            // CommonUtil.empty check, so a refresh whose array fails that check
                            // leaves the existing rows in place.
                            if (refreshType) {
                                momentList.clear();
                                lastMomentCount = 0;
                                mAdapter.notifyDataSetChanged();
                            }
                            response.optJSONObject("author");
                            for (int i = 0; i < momentArray.length(); i++) {
                                JSONObject momentObject = momentArray.optJSONObject(i);
                                Moment moment = new Moment();
                                moment.initData(momentObject);
                                momentList.add(moment);
                            }
                        }
                        // A list still empty after the response gets the no-data placeholder,
                        // which the adapter shows as its own row type.
                        if (momentList.size() == 0) {
                            addFakeMomentObject();
                        }
                        showData();
                        lastMomentCount = momentList.size();
                        // The page that came back empty is not counted: a load-more on page 3 asks
                        // for 4, gets nothing, and curPage returns to 3, so the next load-more
                        // asks for 4 again. A refresh that comes back empty leaves curPage at 0.
                        if (noMore) {
                            curPage--;
                        }
                        // noMore matters only for a load-more; for a refresh, stopRefreshState
                        // ignores it.
                        stopRefreshState(true, noMore);
                    }

                    @Override
                    public void onFail(JSONObject response) {
                        if (isStale()) {
                            return;
                        }
                        ToastUtil.showShort(R.string.load_moment_failed);
                        stopRefreshState(false, false);
                        // A failed request also rolls the page back. A failed refresh restores the
                        // previous page while rows remain, otherwise it leaves curPage at 0, so a
                        // following load-more requests page 1.
                        curPage = (refreshType && momentList.size() > 0) ? prevPage : curPage - 1;
                        if (momentList.size() == 0) {
                            addFakeMomentObject();
                        }
                        showData();
                    }

                    @Override
                    public void onCancel() {
                        stopRefreshState(true, false);
                    }

                    // Re-enables the tabs that setSubTab disabled and ends the indicator this
                    // request started; a load-more finishes after 100ms and, when noMoreData is
                    // set, marks the footer as having no more data.
                    private void stopRefreshState(boolean success, boolean noMoreData) {

                        if (momentLayout == null) {
                            return;
                        }
                        UiViewHelper.setTabLayoutClickable(topTabs, true);
                        if (refreshType) {
                            momentLayout.finishRefresh(success);
                        } else {
                            momentLayout.finishLoadMore(100, success, noMoreData);
                        }
                    }
                });
    }

    private void showData() {
        // When lastMomentCount is 0 the adapter is fully reloaded; otherwise only rows appended
        // past it are announced, so 20 shown and 40 in the list inserts positions 20 to 39.
        // Removals are not announced here, so callers that remove rows notify the adapter
        // themselves.
        if (lastMomentCount == 0) {
            mAdapter.notifyDataSetChanged();
        } else {
            if (momentList.size() > lastMomentCount) {
                mAdapter.notifyItemRangeInserted(lastMomentCount, momentList.size() - lastMomentCount);
            }
        }
    }

    private void showLocationError(boolean refresh) {
        // The no-location row is added only once, and the contains check depends on Moment
        // equality like the lookup in loadData. The indicator that started this load is ended as
        // failed before the row is shown.
        showNoLocation = true;
        Moment noLocation = new Moment();
        noLocation.setMomentId(FADE_MOMENT);
        if (!momentList.contains(noLocation)) {
            momentList.add(noLocation);
        }
        if (refresh) {
            momentLayout.finishRefresh(false);
        } else {
            momentLayout.finishLoadMore(false);
        }
        showData();
        lastMomentCount = momentList.size();
    }


    /**
     * Static row for TYPE_NO_DATA; nothing is bound to it.
     */
    private View getNoDataView() {
        View noTopic = LayoutInflater.from(getActivity()).inflate(R.layout.layout_no_topic, null);
        TextView tipTextView = noTopic.findViewById(R.id.no_topic_tip);
        tipTextView.setText(R.string.no_topic_here);
        return noTopic;
    }

    private View getNoLocationView() {
        View noTopic = LayoutInflater.from(getActivity()).inflate(R.layout.layout_location_error, null);
        // The button opens this app's detail page in system settings; when the fragment starts
        // again, onStart reloads because showNoLocation is still set.
        noTopic.findViewById(R.id.card_filter_button).setOnClickListener(v -> {
            CommonUtil.goSystemSetting(getActivity(), Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        });
        return noTopic;
    }

    /**
     * A Moment with no id assigned; getItemViewType shows a row whose id is empty as TYPE_NO_DATA.
     */
    private void addFakeMomentObject() {
        Moment noData = new Moment();
        momentList.add(noData);
    }

    @Override
    public void onDelete(Moment m) {
        // Asks for confirmation and hands the deletion to CommonUtil.deleteMoment; this method
        // leaves momentList alone, and in this class rows are removed through onMomentRemove.
        DialogFactory.showCustomAlertDialog(getActivity(), getResources().getString(R.string.delete_moment), getResources().getString(R.string.sure_delete_moment),
                R.string.delete, (dialog, which) -> {
                    CommonUtil.deleteMoment(getActivity(), m);
                }, R.string.cancel, (dialog, which) -> {});
    }

    private void refreshList() {
        // Does nothing before the list view exists. Otherwise it resets the rows, the count and
        // the page, and autoRefresh reaches loadData(true) through the refresh listener.
        if (mAdapter != null && momentLayout != null) {
            momentList.clear();
            mAdapter.notifyDataSetChanged();
            lastMomentCount = 0;
            curPage = 1;
            momentLayout.autoRefresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == FragmentActivity.RESULT_OK) {
            switch (requestCode) {
                // 6004 is the request code used when onClick opens CreateMomentActivity, so a
                // successful post reloads the feed.
                case 6004:
                    refreshList();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View clickView) {
        switch (clickView.getId()) {
            case R.id.moment_create_button:
                // Opens the composer with request code 6004 so onActivityResult can reload after a
                // post.
                FlurryEvents.logEvent(getActivity(), "Moment_post", "type", "click");
                ((BaseActivity) getActivity()).startNextActivityForResult(new Intent(getActivity(), CreateMomentActivity.class), 6004, 2);
                break;
            case R.id.moment_male_item:
                // Each filter entry closes the popup, reloads with its own type and logs which
                // filter was picked.
                genderSelectMenu.dismiss();
                showMomentType(TYPE_MAN);
                FlurryEvents.logEvent(getActivity(), "Moment_action", "type", "filter_man");
                break;
            case R.id.moment_female_item:
                genderSelectMenu.dismiss();
                showMomentType(TYPE_WOMAN);
                FlurryEvents.logEvent(getActivity(), "Moment_action", "type", "filter_woman");
                break;
            case R.id.moment_all_item:
                genderSelectMenu.dismiss();
                showMomentType(TYPE_ALL);
                FlurryEvents.logEvent(getActivity(), "Moment_action", "type", "filter_all");
                break;

            case R.id.moment_filter:
                FlurryEvents.logEvent(getActivity(), "Moment_action", "type", "filter");
                showGenderSelectMenu();
                break;

            case R.id.moment_top_message_icon:
                FlurryEvents.logEvent(getActivity(), "Moment_action", "type", "notification");
                ((BaseActivity) getActivity()).startNextActivity(new Intent(getActivity(), MyCommentReplyActivity.class));
                break;

            default:
                break;
        }
    }

    @Override
    public void onComment(Moment moment) {

    }

    /**
     * Keeps the row view as contentView so onBindViewHolder can cast it to MomentView for real
     * rows.
     */
    private class MomentViewHolder extends RecyclerView.ViewHolder {
        View contentView;

        MomentViewHolder(View view) {
            super(view);
            contentView = view;
        }
    }

    private class MomentAdapter extends RecyclerView.Adapter<MomentViewHolder> {
        /**
         * Row kinds chosen by getItemViewType from the moment id: empty id, a normal moment, or
         * FADE_MOMENT.
         */
        private static final int TYPE_NO_DATA = 0;
        private static final int TYPE_NORMAL = 1;
        private static final int TYPE_NO_LOCATION = 2;

        @Override
        public MomentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == TYPE_NO_DATA) {
                view = getNoDataView();
            } else if (viewType == TYPE_NO_LOCATION) {
                view = getNoLocationView();
            } else {
                view = new MomentView(getActivity());
            }
            MomentViewHolder h = new MomentViewHolder(view);
            return h;
        }

        @Override
        public void onBindViewHolder(MomentViewHolder holder, int position) {
            Moment moment = momentList.get(position);
            // Only rows with a real id are bound; getItemViewType gives these rows TYPE_NORMAL,
            // whose holder wraps a MomentView, and setIndex receives the current adapter position.
            if (!CommonUtil.empty(moment.getMomentId()) && !FADE_MOMENT.equals(moment.getMomentId())) {
                ((MomentView) holder.contentView).setIndex(position);
                ((MomentView) holder.contentView).setMoment(moment);
                ((MomentView) holder.contentView).setCallBack(MomentFragment.this);
            }
        }

        @Override
        public int getItemCount() {
            return momentList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // An empty moment or id is checked before FADE_MOMENT: the row from
            // addFakeMomentObject maps to TYPE_NO_DATA, the row from showLocationError to
            // TYPE_NO_LOCATION, and every other row to TYPE_NORMAL.
            Moment moment = momentList.get(position);
            if (CommonUtil.empty(moment) || CommonUtil.empty(moment.getMomentId())) {
                return TYPE_NO_DATA;
            }
            if (FADE_MOMENT.equals(moment.getMomentId())) {
                return TYPE_NO_LOCATION;
            }
            return TYPE_NORMAL;
        }
    }
}
