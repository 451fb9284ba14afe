package com.dradefen.cougard.presentation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.Badge;
import com.dradefen.cougard.bean.Profile;
import com.dradefen.cougard.event.BadgeUpdateEvent;
import com.dradefen.cougard.event.ProfileChangedEvent;
import com.dradefen.cougard.event.VerifyStatusChangeEvent;
import com.dradefen.cougard.event.VipStatusChangeEvent;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.activity.ProfileEditActivity;
import com.dradefen.cougard.presentation.activity.SettingActivity;
import com.dradefen.cougard.presentation.activity.UserMomentActivity;
import com.dradefen.cougard.presentation.activity.VerificationActivity;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.view.circularprogress.CircularProgressView;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.ProfileHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The "Me" tab: my avatar, nickname, coins, VIP and verify state, profile completeness, and the
 * like, visitor and flirt counts, each leading to its own screen.
 */
public class AccountFragment extends TabFragment {

    ImageView vipIcon;
    ImageView verifyIcon;
    View verifyButton;
    ImageView avatarView;
    TextView nickView;
    TextView coinsView;
    TextView flirtIndicator;
    TextView visitorIndicator;
    TextView likeIndicator;
    TextView totalLikeCountView;
    TextView totalVisitorCountView;
    TextView totalFlirtCountView;
    TextView vipTitleView;
    View vipFrame;
    CircularProgressView profileRationView;
    View topVerifyTipView;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        renderProfile();
        renderBadge();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onShow() {
        renderProfile();
        renderBadge();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileChanged(ProfileChangedEvent event) {
        renderProfile();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBadgeUpdate(BadgeUpdateEvent event) {
        renderBadge();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipStatusChange(VipStatusChangeEvent event) {
        renderProfile();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVerifyStatusChange(VerifyStatusChangeEvent event) {
        renderProfile();
    }

    /**
     * HomeActivity calls onShow before the fragment's view exists, so both renders skip until then.
     */
    private void renderProfile() {
        if (nickView == null) return;
        Profile profile = UserInfoHolder.getInstance().getProfile();

        Glide.with(this).load(ProfileHelper.getOwnAvatar()).circleCrop()
                .placeholder(R.drawable.empty_avatar).into(avatarView);
        nickView.setText(profile.getNickname());
        coinsView.setText(String.valueOf(profile.getCoins()));
        profileRationView.setProgress(ProfileHelper.getCompleteRatio(profile));

        vipIcon.setVisibility(profile.isVip() ? View.VISIBLE : View.GONE);
        vipTitleView.setText(profile.isVip() ? R.string.label_vip_member : R.string.upgrade_vip);
        vipFrame.setVisibility(profile.isVip() ? View.GONE : View.VISIBLE);

        verifyIcon.setImageResource(profile.isVerified() ? R.drawable.ic_verified_sel : R.drawable.ic_verified_nor);
        verifyButton.setVisibility(profile.isNeedVerify() ? View.VISIBLE : View.GONE);
        topVerifyTipView.setVisibility(profile.isNeedVerify() ? View.VISIBLE : View.GONE);
    }

    private void renderBadge() {
        if (likeIndicator == null) return;
        Badge badge = UserInfoHolder.getInstance().getBadge();
        renderIndicator(likeIndicator, badge.getNewLikeMeCount());
        renderIndicator(visitorIndicator, badge.getNewVisitorCount());
        renderIndicator(flirtIndicator, badge.getNewFlirtCount());
        totalLikeCountView.setText(String.valueOf(badge.getTotalLikeCount()));
        totalVisitorCountView.setText(String.valueOf(badge.getTotalVisitorCount()));
        totalFlirtCountView.setText(String.valueOf(badge.getTotalFlirtCount()));
    }

    private void renderIndicator(TextView indicator, int count) {
        indicator.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        indicator.setText(CommonUtil.formatNum(count, 99));
    }

    void onVerify() {
        getBaseActivity().startNextActivity(getActivity(), VerificationActivity.class);
    }

    void onMyMomentClick() {
        Profile profile = UserInfoHolder.getInstance().getProfile();
        Intent intent = new Intent(getActivity(), UserMomentActivity.class);
        intent.putExtra("user_id", profile.getId());
        intent.putExtra("gender", profile.getGender());
        getBaseActivity().startNextActivity(intent);
    }

    void onMyCoinsClick() {
        CommonUtil.openCoinBalance(getBaseActivity(), 0);
    }

    void onSettings() {
        getBaseActivity().startNextActivity(getActivity(), SettingActivity.class);
    }

    void onProfileClick() {
        getBaseActivity().startNextActivity(getActivity(), ProfileEditActivity.class);
    }

    void onUpgrade() {
        CommonUtil.purchaseVip(getActivity(), 0);
    }

    void onViewAllVipFeatures() {
        CommonUtil.purchaseVip(getActivity(), 0);
    }

    void onLikeLinkClick() {
        openLinks(3, UserInfoHolder.getInstance().getBadge().getNewLikeMeCount(), NetworkService.CONNECTION_MY_FAV,
                true, R.string.title_who_likes_me, R.string.no_likes_yet, R.drawable.like_grey);
    }

    void onVisitorClick() {
        openLinks(4, UserInfoHolder.getInstance().getBadge().getNewVisitorCount(), NetworkService.CONNECTION_VIEWED_ME,
                true, R.string.title_visitors, R.string.no_visitors_yet, R.drawable.visitor_grey);
    }

    void onFlirtClick() {
        openLinks(2, UserInfoHolder.getInstance().getBadge().getNewFlirtCount(), NetworkService.CONNECTION_FLIRT_ME,
                false, R.string.title_flirts, R.string.no_flirts_yet, R.drawable.flirt_grey);
    }

    /**
     * The type is the badge type (2 flirts, 3 likes, 4 visitors); its new count is cleared on the
     * server when the list is opened.
     */
    private void openLinks(int type, int newCount, String service, boolean membership,
                           int titleRes, int reasonRes, int photoRes) {
        if (newCount > 0) {
            CommonUtil.resetUserBadge(getActivity(), type, null);
        }
        Intent intent = CommonUtil.getLinkIntent(getActivity(), type, 0, service, membership,
                titleRes, reasonRes, photoRes, R.string.go_swipe);
        getBaseActivity().startNextActivity(intent);
    }

    private BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }
}
