/*
 * Shows a horizontal strip of the user's newest matches, with a title giving their count, both
 * taken from the match list service when the view is created or when renderMatchList is called
 * again. Entries whose nickname is the marker "#like#" become a special tile that opens the liked
 * history. Every other entry shows the match's photo, distance and an unread dot, and opens that
 * user's details. Tapping the all-matches label or the arrow opens the full match list and
 * schedules a reload of new matches a second later.
 */
package com.dradefen.cougard.presentation.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.MatchUser;
import com.dradefen.cougard.presentation.activity.LikedHistoryActivity;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.glide.RoundCornerTransform;
import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.dradefen.cougard.service.MatchListService;
import com.dradefen.cougard.tool.CommonUtil;

import java.util.List;

/**
 * 最新匹配
 */

public class MatchBarFragment extends Fragment {

    @BindView(R.id.match_bar_list)
    RecyclerView matchListView;
    @BindView(R.id.match_bar_title)
    TextView titleView;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_match_bar, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        initMatchListView();
        renderMatchList();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) unbinder.unbind();
    }

    @OnClick({R.id.match_bar_all_match, R.id.match_bar_arrow})
    void onAllMatch() {
        Intent intent = CommonUtil.getLinkIntent(CougarDApp.getContext(),
                3, 1, "me/play_history", false,
                R.string.all_matches, R.string.no_matches, R.drawable.match_grey, R.string.go_swipe);
        ((BaseActivity) getActivity()).startNextActivity(intent, 1);
        // The reload is posted on the list view with a 1000 ms delay, so it runs on the main
        // thread after the new activity has been requested.
        matchListView.postDelayed(()-> CougarDApp.getMatchListService().loadNewMatches(), 1000);
    }

    private void initMatchListView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                getActivity(), LinearLayoutManager.HORIZONTAL, false);
        matchListView.setLayoutManager(layoutManager);
    }

    /**
     * Can be called again to refresh; each call replaces the adapter with a new one over the
     * service's current list instead of updating the old one in place.
     */
    public void renderMatchList() {
        List<MatchUser> matchList = MatchListService.getInstance().getNewMatchList();
        matchListView.setAdapter(new MatchAdapter(getActivity(), matchList));
        // The title count is read from the service separately from the list handed to the adapter.
        titleView.setText(getString(R.string.new_match_count, CougarDApp.getMatchListService().getNewMatchCount()));
    }

    private static class MatchAdapter extends RecyclerView.Adapter<MatchItemViewHolder> {
        Context mContext;
        List<MatchUser> matchList;

        MatchAdapter(Context context, List<MatchUser> matches) {
            mContext = context;
            matchList = matches;
        }

        @Override
        public MatchItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MatchItemViewHolder(LayoutInflater.from(mContext).inflate(
                    viewType == 0 ? R.layout.layout_match_like_item : R.layout.layout_match_item, null));
        }

        @Override
        public void onBindViewHolder(MatchItemViewHolder holder, int pos) {
            MatchUser match = matchList.get(pos);
            // Items were inflated without a parent and so have no layout params of their own,
            // which is why a 100 by 125 dp size is set on each bind.
            holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(CommonUtil.dip2px(100), CommonUtil.dip2px(125)));
            // The "#like#" tile shows pic_avatar_m when the user's own profile is female and
            // pic_avatar_w otherwise, plus a count read from the entry's album count.
            if ("#like#".equals(match.getInfo().nickname)) {
                holder.avatarView.setImageResource(UserInfoHolder.getMyProfile().isFemale() ? R.drawable.pic_avatar_m : R.drawable.pic_avatar_w);
                holder.likeCountView.setText(CommonUtil.formatNum(match.getInfo().getAlbumCount(), 99));
                holder.itemView.setOnClickListener((View v)->{
                    ((BaseActivity) mContext).startNextActivity(mContext, LikedHistoryActivity.class);
                });
            } else {
                // Glide loads the photo with a RoundCornerTransform of 8 and shows the grey
                // bordered placeholder until it arrives.
                Glide.with(mContext).load(PhotoUtils.getMediaUrl(match.getInfo().getHeadImage(), 1, match.getInfo().getId()))
                        .transform(new RoundCornerTransform(8))
                        .placeholder(R.drawable.layout_border_gray_c10)
                        .into(holder.avatarView);
                holder.locationView.setText(CommonUtil.formatDistance(match.getInfo().getDistance()));
                holder.itemView.setOnClickListener(v -> {
                    CommonUtil.openUserDetails((BaseActivity) mContext, null, match.getInfo());
                });
                // The new-match dot is hidden once the match is marked read.
                holder. newIndicator.setVisibility(match.isRead() ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return matchList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is the like tile and 1 a normal match; this uses the same marker test as
            // onBindViewHolder to pick the layout.
            return !"#like#".equals(matchList.get(position).getInfo().nickname) ? 1 : 0;
        }
    }

    private static class MatchItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * findViewById returns null for ids absent from the inflated layout, and each bind branch
         * uses only its own subset of these views.
         */
        ImageView avatarView;
        TextView locationView;
        TextView likeCountView;
        View newIndicator;

        public MatchItemViewHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.match_avatar);
            locationView = view.findViewById(R.id.match_location);
            likeCountView = view.findViewById(R.id.match_like_count);
            newIndicator = view.findViewById(R.id.new_indicator);
        }
    }
}
