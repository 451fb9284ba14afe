/*
 * Shows the top-ranked users as swipeable pages of four avatars each, with a no-data view when the
 * rank list is empty. renderTopPager reads the list from the AddExposureService held by
 * CougarDApp, cuts it into GridView pages in fillViewList, and hands them to the pager and the
 * circle indicator. The fragment is registered on EventBus from onCreateView until onDestroyView,
 * and AddExposureEvent and RankListRefreshedEvent both clear and rebuild the pages on the main
 * thread. Tapping an avatar opens that user's details and may post ShowBoostTipEvent once per day.
 */
package com.dradefen.cougard.presentation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.People;
import com.dradefen.cougard.event.AddExposureEvent;
import com.dradefen.cougard.event.RankListRefreshedEvent;
import com.dradefen.cougard.event.RefreshRankListEvent;
import com.dradefen.cougard.event.ShowBoostTipEvent;
import com.dradefen.cougard.presentation.activity.AddExposureActivity;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.dradefen.cougard.presentation.view.CircleIndicator;
import com.dradefen.cougard.presentation.view.SimpleViewPager;
import com.dradefen.cougard.presentation.view.adapter.SimplePagerAdapter;
import com.dradefen.cougard.presentation.view.dialog.CoinChargeDialog;
import com.dradefen.cougard.presentation.view.dialog.PopupMenuFactory;
import com.dradefen.cougard.presentation.view.listener.IndicatorListener;
import com.dradefen.cougard.service.AddExposureService;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.DateTimeUtil;
import com.dradefen.cougard.tool.FlurryEvents;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopListFragment extends Fragment {

    private Unbinder unbinder;

    @BindView(R.id.top_pick_indicator)
    CircleIndicator pageIndicator;
    @BindView(R.id.top_pick_pg)
    SimpleViewPager viewPager;
    @BindView(R.id.top_list_no_data)
    View noDataView;

    /**
     * Pages currently in the pager; fillViewList only appends, so clearData must empty it before
     * any rebuild.
     */
    private List<View> mViews = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top_list, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The check avoids registering the same subscriber twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        pageIndicator.setOnPageChangeListener(new IndicatorListener(viewPager, 5000L));
        renderTopPager();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExposureAdd(AddExposureEvent event) {
        refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRankListRefresh(RankListRefreshedEvent event) {
        Log.i("TopList", "Do refresh");
        refreshData();
    }

    @OnClick({R.id.exposure_view_all, R.id.exposure_view_all_text})
    void onViewAll() {
        ((BaseActivity)getActivity()).startNextActivity(getActivity(), AddExposureActivity.class);
    }

    @OnClick(R.id.top_list_bottom_link)
    void onTryBoost() {
        PopupMenuFactory.showTryBoostMenu(getActivity(), () -> {
            // The boost path runs only with at least 50 coins; otherwise the charge dialog opens
            // after a 300 ms delay instead of the boost.
            if (UserInfoHolder.getMyProfile().getCoins() >= 50) {
                // refreshData is passed as the callback so the pages are rebuilt once the exposure
                // has been added.
                AddExposureService.addExposure((BaseActivity) getActivity(), this::refreshData);
            } else {
                new Handler().postDelayed(() -> {
                    CoinChargeDialog.create(getActivity(), 0).show();
                }, 300L);
            }
        });
    }

    @OnClick(R.id.top_list_refresh_btn)
    void onRefresh() {
        // Only hides the empty view and asks for new data by event; the pages are rebuilt when a
        // RankListRefreshedEvent reaches onRankListRefresh.
        noDataView.setVisibility(View.GONE);
        EventBus.getDefault().post(new RefreshRankListEvent());
    }

    private void refreshData() {
        clearData();
        renderTopPager();
    }

    private void clearData() {
        mViews.clear();
        // The adapter check guards calls made when the view has not been bound yet or no adapter
        // was ever set.
        if (viewPager != null && viewPager.getAdapter() instanceof SimplePagerAdapter) {
            ((SimplePagerAdapter)viewPager.getAdapter()).clear();
        }
    }

    private void renderTopPager() {
        LinkedList<People> list = CougarDApp.getAddExposureService().getRankTopList();
        // With an empty list the pager is left as it is, which after clearData means an emptied
        // adapter, and only the no-data view is shown.
        if (list.size() > 0) {
            fillViewList(list);
            viewPager.setViewPagerScrollerDuraTion(350);
            viewPager.setAdapter(new SimplePagerAdapter(mViews));
            // The page limit is set to the page count minus one so the pager keeps every page
            // alive at once.
            viewPager.setOffscreenPageLimit(mViews.size() - 1);
            pageIndicator.setViewPager(viewPager);
        }
        noDataView.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
    }

    // split the list into pages of 4 users, each page shown as a grid
    private void fillViewList(List<People> list) {
        // The page count is the list size divided by 4, rounded up: 10 users give ceil(2.5) = 3
        // pages of 4, 4 and 2, and the inner break stops the last page at the list's end.
        for (int i = 0; i < Math.ceil(list.size()*1.0f/4); ++i) {
            List<People> pageList = new ArrayList<>();
            for (int j = 0; j < 4; ++j) {
                if (i*4 + j >= list.size()) break;
                pageList.add(list.get(i*4+j));
            }
            GridView gridView = new GridView(getActivity());
            gridView.setLayoutParams(new ViewPager.LayoutParams());
            gridView.setNumColumns(4);
            gridView.setAdapter(new InnerPageDataAdapter(getActivity(), pageList));
            mViews.add(gridView);
        }
    }


    /**
     * Grid adapter for one page, drawing each user as a round-cropped avatar that opens the user's
     * details when tapped.
     */
    private static class InnerPageDataAdapter extends BaseAdapter {
        Context mContext;
        List<People> mList;

        InnerPageDataAdapter(Context context, List<People> list) {
            mContext = context;
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new item view is inflated on each call and the recycled view is ignored.
            View convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_top_pick_item, null);
            People people = mList.get(i);
            ImageView avatar = convertView.findViewById(R.id.top_pick_avatar);
            Glide.with(mContext)
                    .load(PhotoUtils.getMediaUrl(people.getHeadImage(), 1, people.getId()))
                    .circleCrop()
                    .placeholder(R.drawable.empty_avatar)
                    .into(avatar);
            avatar.setOnClickListener(v -> {
                FlurryEvents.logEvent(mContext, "User_detail_show",
                        "from", "top_list_avatar");
                // mContext is cast to BaseActivity, so the adapter must be built with a
                // BaseActivity; the fragment passes getActivity().
                CommonUtil.openUserDetails( (BaseActivity)mContext, null, people);
                showBoostTipIfNeed();
            });
            return convertView;
        }

        // show the boost tip at most once a day
        private void showBoostTipIfNeed() {
            String show_boost_tip = CougarDApp.getSharedPreferenceUtils().getStringData(
                    "flags",
                    "show_boost_tip");
            String today = DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.simpleSdf);

            // The stored value is the date of the last tip, in DateTimeUtil.simpleSdf format; if
            // it differs from today the tip is posted after 1 s and today is saved, so later taps
            // on the same day skip it.
            if (!today.equals(show_boost_tip)) {
                new Handler().postDelayed(() -> {
                    EventBus.getDefault().post(new ShowBoostTipEvent());
                }, 1000L);
                CougarDApp.getSharedPreferenceUtils().updatePreference(
                        "flags",
                        "show_boost_tip",
                        today);
            }
        }
    }
}
