/*
 * Hosts two child screens behind a two-tab bar, the swipe screen and the square screen, and
 * switches between them by showing and hiding them in the child fragment manager instead of
 * replacing them. Selecting a tab shows its child and records a filter type in selectedFilterType.
 * That value decides what the filter icon opens and which child receives activity results. A top
 * notification dot follows the badge count in UserInfoHolder and is refreshed whenever a
 * BadgeUpdateEvent arrives over EventBus, which is registered while the view exists.
 */
package com.dradefen.cougard.presentation.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.PopupWindowCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.event.BadgeUpdateEvent;
import com.dradefen.cougard.event.TopPickGenderFilterEvent;
import com.dradefen.cougard.presentation.activity.NotificationListActivity;
import com.dradefen.cougard.presentation.activity.SearchFilterActivity;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.view.FontTextView;
import com.dradefen.cougard.tool.CommonUtil;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smartrefresh.layout.util.SmartUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment to render the meet page.
 */
public class MeetFragment extends Fragment implements TabLayout.OnTabSelectedListener {

    /**
     * The same string serves as the child fragment tag, the tab tag and the fragmentMap key, so
     * all three must stay equal.
     */
    private static final String SWIPE = "swipe";

    private static final String SQUARE = "square";


    private Fragment selectedFragment;

    /**
     * Holds exactly the two children, filled in onCreateView before any tab exists, so the show,
     * hide and result-forwarding code can look them up without null checks.
     */
    private Map<String, Fragment> fragmentMap = new HashMap<>();

    private TabLayout tabLayout;

    private View notificationIndicator;

    private ImageView filterIcon;

    /**
     * Set to "search_preference" when the swipe tab is selected and "filter_preference" when the
     * square tab is selected; null until the first selection.
     */
    private String selectedFilterType;

    /**
     * Built lazily on the first gender-filter request and reused afterwards, so its click handlers
     * are attached once.
     */
    private PopupWindow genderFilterMenu;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_meet, container, false);
        // The guard avoids registering twice if the view is recreated; onDestroyView unregisters
        // so events never reach a view that is gone.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Children kept by the child manager are reused, otherwise created, and the map is keyed by
        // the same strings used as tab tags.
        Fragment swipe = getChildFragmentManager().findFragmentByTag(SWIPE);
        Fragment square = getChildFragmentManager().findFragmentByTag(SQUARE);
        // Reusing a fragment the child manager restored under this tag avoids adding a second copy
        // to the content frame.
        fragmentMap.put(SWIPE, swipe != null ? swipe : new SwipeFragment());
        fragmentMap.put(SQUARE, square != null ? square : new UserShowFragment());
        initView(layout);
        initTabs(layout);
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread because the handler changes view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBadgeChange(BadgeUpdateEvent event) {
        renderNotificationIndicator();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the child matching the current tab: square when the filter type is
        // "filter_preference", otherwise swipe, including before any tab was selected.
        if ("filter_preference".equals(selectedFilterType)) {
            fragmentMap.get(SQUARE).onActivityResult(requestCode, resultCode, data);
        } else {
            fragmentMap.get(SWIPE).onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initView(View parentView) {
        notificationIndicator = parentView.findViewById(R.id.meet_top_ntf_indicator);
        // The host activity must be a BaseActivity for this cast to work.
        parentView.findViewById(R.id.meet_top_ntf_icon).setOnClickListener(v ->
                ((BaseActivity) getActivity()).startNextActivity(getActivity(), NotificationListActivity.class));

        filterIcon = (ImageView) parentView.findViewById(R.id.meet_top_filter);

        filterIcon.setOnClickListener(v -> showFilterMenu());
        // Sets the dot from the current badge once, because events only report later changes.
        renderNotificationIndicator();
    }

    private void initTabs(View parentView) {
        tabLayout = (TabLayout) parentView.findViewById(R.id.meet_tabs);
        tabLayout.setOnTabSelectedListener(this);

        // Order matters: swipe is added unselected and hidden first (the hide only acts if the
        // manager restored it), then adding square with select true fires onTabSelected, which
        // adds square and sets "filter_preference", so square is the starting tab.
        addTab(getResources().getString(R.string.meet), SWIPE, false);
        hideFragment(SWIPE);
        addTab(getResources().getString(R.string.square), SQUARE, true);

    }

    private void addTab(String title, String tag, boolean select) {
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setCustomView(getTabTitleView(title));
        tab.setTag(tag);
        tabLayout.addTab(tab, select);
    }

    private View getTabTitleView(String title) {
        // Inflated without a parent; the tab takes it as its custom view, and onTabSelected and
        // onTabUnselected later look up tab_title and tab_indicator inside it.
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_title_tab_view, null);
        TextView tabTitle = (TextView) layout.findViewById(R.id.tab_title);
        tabTitle.setText(title);
        return layout;
    }

    /**
     * On the square tab, when the square child reports getCurType() equal to 1, the gender popup
     * is shown instead; every other case opens SearchFilterActivity with the filter type as the
     * "type" extra and request code 3001.
     */
    private void showFilterMenu() {
        if ("filter_preference".equals(selectedFilterType)) {
            UserShowFragment square = (UserShowFragment) fragmentMap.get(SQUARE);
            if (square.getCurType() == 1){
                showGenderFilter();
                return;
            }
        }
        Intent myIntent = new Intent(getActivity(), SearchFilterActivity.class);
        myIntent.putExtra("type", selectedFilterType);
        ((BaseActivity) getActivity()).startNextActivityForResult(myIntent,
                3001, 2);
    }

    private void showGenderFilter() {
        if (genderFilterMenu == null) {
            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.popmenu_gender_filter, null);
            // Fixed 140dp wide and as tall as its content.
            genderFilterMenu = new PopupWindow(view, CommonUtil.dip2px(getActivity(), 140), ViewGroup.LayoutParams.WRAP_CONTENT);
            genderFilterMenu.setFocusable(true);
            genderFilterMenu.setAnimationStyle(R.anim.common_alpha_in);
            // Giving the popup a background, together with outside-touchable, lets a tap outside
            // dismiss it.
            genderFilterMenu.setBackgroundDrawable(new BitmapDrawable());
            genderFilterMenu.setOutsideTouchable(true);
            view.findViewById(R.id.pop_gender_filter_male).setOnClickListener(v -> {
                genderFilterMenu.dismiss();
                // Each option closes the popup and then broadcasts its choice: the male option
                // posts 1, the female option posts 2.
                EventBus.getDefault().post(new TopPickGenderFilterEvent(1));
            });
            view.findViewById(R.id.pop_gender_filter_female).setOnClickListener(v -> {
                genderFilterMenu.dismiss();
                EventBus.getDefault().post(new TopPickGenderFilterEvent(2));
            });
        }
        // Anchored below the filter icon, shifted 100dp to the left and 5dp down.
        PopupWindowCompat.showAsDropDown(genderFilterMenu, filterIcon, SmartUtil.dp2px(-100f), SmartUtil.dp2px(5f), Gravity.BOTTOM);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Bold title and a visible indicator mark the selected tab; onTabUnselected undoes both.
        View root = tab.getCustomView();
        ((FontTextView) root.findViewById(R.id.tab_title)).setCustomFont("cougard_bold");
        root.findViewById(R.id.tab_indicator).setVisibility(View.VISIBLE);
        showFragment((String) tab.getTag());
        if (SWIPE.equals(tab.getTag())) {
            setFilterType("search_preference");
        } else {
            setFilterType("filter_preference");
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        View root = tab.getCustomView();
        ((FontTextView) root.findViewById(R.id.tab_title)).setCustomFont("cougard_nor");
        root.findViewById(R.id.tab_indicator).setVisibility(View.GONE);
        hideFragment((String) tab.getTag());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) { }

    /**
     * Also overwritten on every tab selection, so a value set from outside lasts only until the
     * user switches tabs.
     */
    public void setFilterType(String filterType) {
        this.selectedFilterType = filterType;
    }

    private void showFragment(String key) {
        selectedFragment = fragmentMap.get(key);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The first show adds the child under its key so onCreateView can find it again by tag;
        // later shows only unhide it.
        if (fragmentManager.getFragments().contains(selectedFragment)) {
            transaction.show(selectedFragment);
        } else {
            transaction.add(R.id.meet_content_frame, selectedFragment, key);
        }

        transaction.commit();
    }

    private void hideFragment(String key) {
        Fragment deselectedFragment = fragmentMap.get(key);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A child never added has nothing to hide, and the transaction is committed empty.
        if (fragmentManager.getFragments().contains(deselectedFragment)) {
            transaction.hide(deselectedFragment);
        }
        transaction.commit();
    }

    private void renderNotificationIndicator() {
        // The dot is visible only while the new-notification count is above zero.
        notificationIndicator.setVisibility(UserInfoHolder.getInstance().getBadge().getNewNotificationCount() > 0 ? View.VISIBLE : View.GONE);
    }

}
