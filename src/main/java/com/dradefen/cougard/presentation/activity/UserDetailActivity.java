/*
 * Shows another user's profile, filling the screen first from the intent's parcelled profile and
 * then from the server's "me/intro" response. onCreate reads the extras, installs the entry
 * transition, rejects a missing or "0" id, and binds views in initView. For the signed-in user's
 * own id it switches to the cached profile and renders at once; for anyone else,
 * onPageTransitionEnd calls loadUserDetails, which merges the reply into userDetails and calls
 * updateView to fill the text, album pager and tabs. canFlirt and canSuperLike gate the action
 * buttons and pick their icons. photoViewList is shared with AlbumPagerAdapter, and fragmentMap is
 * keyed by the same tab titles that the tab listener uses to show and hide fragments.
 */
package com.dradefen.cougard.presentation.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.People;
import com.dradefen.cougard.bean.Profile;
import com.dradefen.cougard.message.MessageUtils;
import com.dradefen.cougard.network.ErrorCode;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.fragment.UserInfoFragment;
import com.dradefen.cougard.presentation.fragment.UserMomentFragment;
import com.dradefen.cougard.presentation.photo.ImageLoaderHelper;
import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.dradefen.cougard.presentation.view.CircleIndicator;
import com.dradefen.cougard.presentation.view.FontTextView;
import com.dradefen.cougard.presentation.view.SimpleViewPager;
import com.dradefen.cougard.presentation.view.dialog.CoinChargeDialog;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;
import com.dradefen.cougard.presentation.view.dialog.PopupMenuFactory;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.ProfileHelper;
import com.dradefen.cougard.tool.UiViewHelper;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Displays the details of a user.
 *
 * @see ProfileHelper#initProfile(Profile, org.json.JSONObject)
 */
public class UserDetailActivity extends BaseActivity implements View.OnClickListener, TabLayout.OnTabSelectedListener {

    /**
     * Replaced in onCreate by the "user" extra, or by the cached profile when the id is the
     * viewer's own. loadUserDetails later fills it in place through ProfileHelper.initProfile.
     */
    Profile userDetails = new Profile();

    private ImageView avatarView;
    private TextView nicknameView, ageView;
    private TextView profileView;
    private ImageView genderIcon, verifyIcon;
    private LottieAnimationView vipIcon;
    private ImageView flirtButton;
    private View chatButton;
    private ImageView superLikeButton;
    private View closeButton, moreOption;
    private final static String TAG = "UserDetail";
    private boolean hasTransition = false;
    /**
     * Both flags start true and are overwritten by the server's can_flirt and can_superlike
     * values. A tap clears them, and doSuperLike restores canSuperLike when the request fails.
     */
    boolean canFlirt = true;
    boolean canSuperLike = true;
    /**
     * True when the "swipe" extra was set. A super-like tap then returns a result to the caller
     * instead of spending coins here.
     */
    private boolean isFromSwipe = false;

    private SimpleViewPager albumPageView;
    private CircleIndicator albumIndicator;
    private AlbumPagerAdapter albumAdapter;

    /**
     * Filled by updateView with the head image first and then the public photos. Each entry gets
     * one inflated page in photoViewList at the same index.
     */
    private List<String> albumList = new ArrayList<>();
    private List<View> photoViewList = new ArrayList<>();
    /**
     * Keys are the localized tab titles, which addTab also sets as each tab's tag, so
     * onTabSelected and onTabUnselected can find the fragment from the tag.
     */
    private Map<String, Fragment> fragmentMap = new HashMap<String, Fragment>();
    private TabLayout tabLayout;

    /**
     * Read from the "distance" extra, defaulting to 0. getProfileDescription shows it only when it
     * is above 0 and at most 200.
     */
    private double distance;

    public Profile getUserDetails() {
        return userDetails;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        userDetails = intent.getParcelableExtra("user");
        hasTransition = intent.getBooleanExtra("transition", false);
        isFromSwipe = intent.getBooleanExtra("swipe", false);
        distance = intent.getDoubleExtra("distance", 0);
        // The transition is installed before super.onCreate and setContentView.
        initTransition();
        isSetEnvColor = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);
        UiViewHelper.setFullTransparentStatusBar(this);
        UiViewHelper.setStatusBarTextColor(this, true);
        // A null profile, an empty id or the id "0" gets an alert whose OK button goes back.
        // initView never runs in that branch, so the view fields stay null and nothing may call
        // updateView.
        if (CommonUtil.empty(userDetails) || CommonUtil.empty(userDetails.getId()) || "0".equals(userDetails.getId())) {
            DialogFactory.showCustomAlertDialog(this, getString(R.string.error), getString(R.string.user_is_deleted),
                    R.string.ok, (d, w) -> UserDetailActivity.this.onBackPressed(), R.string.cancel, null);
        } else {
            initView();
            // For the viewer's own profile, the cached profile is shown with no network request,
            // and flirting is disabled.
            if (CommonUtil.isOwner(userDetails.getId())) {
                userDetails = UserInfoHolder.getInstance().getProfile();
                canFlirt = false;
                updateView();
            } else if (!hasTransition) {
                onPageTransitionEnd();
            }
        }
    }

    /**
     * Sets the page transition; when it ends, the user details are loaded.
     */
    private void initTransition() {
        Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.user_details);
        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // The listener is attached in every case. Checking hasTransition keeps the
                // no-transition path, which already loaded from onCreate, from sending a second
                // request.
                if (hasTransition) {
                    onPageTransitionEnd();
                }
                // The listener removes itself, so later runs of the same transition object do not
                // call onPageTransitionEnd again.
                transition.removeListener(this);
            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
        setTransition(transition);
    }
    @Override
    public void onBackPressed() {
        finishAndBack();
        // The extra activity transition is set only when no shared transition was requested.
        if(!hasTransition) {
            setNextActivityTransition(8);
        }
    }

    private void initView() {
        flirtButton = (ImageView) findViewById(R.id.user_details_flirt_btn);
        flirtButton.setOnClickListener(this);

        chatButton = findViewById(R.id.user_details_msg_btn);
        chatButton.setOnClickListener(this);

        superLikeButton = (ImageView) findViewById(R.id.user_details_super_like_btn);
        superLikeButton.setOnClickListener(this);
        actionAnimView = findViewById(R.id.user_details_flirt_anim);

        closeButton = findViewById(R.id.user_details_close);
        moreOption = findViewById(R.id.user_details_more_option);
        nicknameView = (TextView) findViewById(R.id.user_details_nickname);
        ageView = (TextView) findViewById(R.id.user_details_age);
        profileView = (TextView) findViewById(R.id.user_details_short_profile);
        genderIcon = (ImageView) findViewById(R.id.user_details_gender_icon);
        vipIcon = (LottieAnimationView) findViewById(R.id.user_details_vip_icon);
        verifyIcon = (ImageView) findViewById(R.id.user_details_verify_icon);
        avatarView = (ImageView) findViewById(R.id.user_details_avatar);
        albumPageView = findViewById(R.id.user_details_album);
        albumPageView.setViewPagerScrollerDuraTion(500);
        albumIndicator = findViewById(R.id.user_details_album_indicator);
        albumAdapter = new AlbumPagerAdapter();
        closeButton.setOnClickListener(this);
        moreOption.setOnClickListener(this);
        vipIcon.setOnClickListener(this);
        verifyIcon.setOnClickListener(this);
        // Only a non-empty head image is loaded and made tappable. Otherwise the avatar keeps its
        // layout default and has no click handler.
        if (!CommonUtil.empty(userDetails.getHeadImage())) {
            ImageLoaderHelper.showImage(this,
                    PhotoUtils.getMediaUrl(userDetails.getHeadImage(), 1, userDetails.getId()),
                    avatarView, R.drawable.empty_image, false);
            avatarView.setOnClickListener((v) -> CommonUtil.openPhotoBrowser(this, userDetails.getId(), userDetails.getHeadImage(), 1));
        }
        if (!CommonUtil.empty(userDetails.getNickname())) {
            nicknameView.setText(userDetails.getNickname());
        }
        initAppBar();

        // Uses the id from the intent, so the flirt, chat and super-like bar is hidden for the
        // viewer's own profile.
        findViewById(R.id.user_details_actions).setVisibility(CommonUtil.isOwner(userDetails.getId()) ? View.GONE : View.VISIBLE);
        // Tab fragments restored from saved state are removed, so only the new instances live in
        // the container.
        FragmentTransaction restoredTransaction = getSupportFragmentManager().beginTransaction();
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof UserInfoFragment || restored instanceof UserMomentFragment) {
                restoredTransaction.remove(restored);
            }
        }
        restoredTransaction.commit();
        // Both fragments are created up front but not added. showSelectedFragment adds each one on
        // the first selection of its tab.
        fragmentMap.put(getResources().getString(R.string.details), new UserInfoFragment());
        fragmentMap.put(getResources().getString(R.string.moments),
                UserMomentFragment.newInstance(userDetails.getId(), userDetails.getGender()));
    }

    private void initAppBar() {
        AppBarLayout appBarLayout = (AppBarLayout)findViewById(R.id.user_details_app_bar);
        // Fade the close and more buttons out as the app bar collapses
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout1, verticalOffset) -> {
            // The ratio is 1 when expanded (offset 0) and 0 when fully collapsed (offset equals
            // minus the total scroll range). Alpha changes only below 0.3 and scales that band to
            // 0..1. For example, a ratio of 0.15 gives an alpha of 0.15 / 0.3 = 0.5.
            float percentage = 1 - (float) Math.abs(verticalOffset) / (float) appBarLayout1.getTotalScrollRange();
            if (percentage < 0.3) {
                float alpha = percentage / 0.3f;
                closeButton.setAlpha(alpha);
                moreOption.setAlpha(alpha);
            }
        });
    }

    @SuppressLint("SetTextI18n")
    final void updateView() {
        // Called once from onCreate for the viewer's own profile, and otherwise from each
        // successful loadUserDetails reply.
        if (CommonUtil.empty(userDetails))
            return;
        nicknameView.setText(userDetails.getNickname());
        // Gender 1 selects the male icon and border, and any other value selects the female ones.
        genderIcon.setImageResource(userDetails.getGender() == 1 ? R.drawable.icon_male : R.drawable.icon_female);
        ageView.setText(Integer.valueOf(ProfileHelper.getAge(userDetails.getBirthday())).toString());
        findViewById(R.id.user_details_gender_age)
                .setBackgroundResource(userDetails.getGender() == 1 ? R.drawable.layout_border_gender_male : R.drawable.layout_border_gender_female);
        vipIcon.setVisibility(userDetails.isVip() ? View.VISIBLE : View.GONE);
        verifyIcon.setVisibility(userDetails.isVerified() ? View.VISIBLE : View.GONE);
        profileView.setText(getProfileDescription());
        renderFlirtButton();
        renderSuperLikeButton();
        // The album is built only when there are public photos; otherwise the pager and indicator
        // keep their layout state. For example, 3 public photos plus the head image make 4 pages.
        if(!CommonUtil.empty(userDetails.getPublicPhotoList())){
            albumList.add(userDetails.getHeadImage());
            for(String photo: userDetails.getPublicPhotoList()) {
                albumList.add(photo);
            }
            for(String photo: albumList) {
                View albumPhotoLayout = LayoutInflater.from(this).inflate(R.layout.layout_image_pager, null);
                ImageView pfImageView = (ImageView)albumPhotoLayout.findViewById(R.id.pf_image);
                ImageLoaderHelper.showImage(this, PhotoUtils.getMediaUrl(photo, 1, userDetails.getId()), pfImageView, R.drawable.empty_image, false);
                pfImageView.setOnClickListener((v) -> CommonUtil.openPhotoBrowser(this, userDetails.getId(), photo, 1));
                photoViewList.add(albumPhotoLayout);
            }
            // A limit of one less than the page count keeps every prebuilt page attached, so
            // destroyItem rarely has to detach one. With 4 pages the limit is 3.
            albumPageView.setOffscreenPageLimit(photoViewList.size() - 1);
            albumPageView.setAdapter(albumAdapter);
            albumIndicator.setVisibility(View.VISIBLE);
            albumIndicator.setViewPager(albumPageView);
            // The pager is revealed 200 ms after the adapter is set, not at once.
            albumPageView.postDelayed(() -> albumPageView.setVisibility(View.VISIBLE), 200);
        }
        // Tabs are created only after the profile data is rendered, so the first tab and its
        // fragment appear together with the details.
        initTabs();
        showSayHiTipViewIfNeed();
    }

    private void initTabs(){
        tabLayout = (TabLayout) findViewById(R.id.user_details_tabs);
        // The listener must be attached before the tabs are added. addTab with selected true then
        // fires onTabSelected, which adds the details fragment.
        tabLayout.setOnTabSelectedListener(this);

        addTab(getResources().getString(R.string.details), true);
        addTab(getResources().getString(R.string.moments), false);
    }
    private void addTab(String titleText, boolean selected) {
        TabLayout.Tab tab = tabLayout.newTab();
        View tabView = LayoutInflater.from(this).inflate(R.layout.layout_userdetails_tab_item, null);
        ((TextView) tabView
                .findViewById(R.id.toolbar_tab_item_title))
                .setText(titleText);
        tab.setCustomView(tabView);
        // The tag is the same title string used as the key in fragmentMap.
        tab.setTag(titleText);
        tabLayout.addTab(tab, selected);
    }

    private void onPageTransitionEnd() {
        // A load happens only for a non-empty profile that is not the viewer's own. The owner path
        // already rendered from the cache.
        if(!CommonUtil.empty(userDetails) && !CommonUtil.isOwner(userDetails.getId())) {
            loadUserDetails();
        }
    }

    private void renderFlirtButton() {
        flirtButton.setImageResource(canFlirt ? R.drawable.flirt_btn : R.drawable.flirt_grey);
    }

    private void renderSuperLikeButton() {
        superLikeButton.setImageResource(canSuperLike ? R.drawable.super_like_btn : R.drawable.super_like_grey);
    }

    private void showSayHiTipViewIfNeed() {
        // A stored 0 means the tip has not been shown. The flag is set to 1 as soon as the fade
        // starts, so the tip appears once, not on every visit.
        int showTip = CougarDApp.getSharedPreferenceUtils().getIntData("flags", "show_details_say_hi_tip");
        if (showTip == 0 && !CommonUtil.isOwner(userDetails.getId())) {
            View sayHiTip = findViewById(R.id.user_details_say_hi_tip);
            sayHiTip.setVisibility(View.VISIBLE);
            // The tip stays fully visible for 5000 ms, fades over 800 ms, and is then removed from
            // the layout.
            sayHiTip.animate().alpha(0).setStartDelay(5000).setDuration(800).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    sayHiTip.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
            CougarDApp.getSharedPreferenceUtils().updatePreference("flags", "show_details_say_hi_tip", 1);
        }
    }

    private void loadUserDetails() {
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        // The server is asked about the profile's id, with the session token.
        params.put("check_user_id", userDetails.getId());

        NetworkService.getInstance().submitRequest(this, "me/intro", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject paramJSONObject) {
                // A reply without a "user" object is treated as a failure: an error is shown and
                // the screen closes.
                JSONObject user = paramJSONObject.optJSONObject("user");
                if(user != null) {
                    ProfileHelper.initProfile(userDetails, user);
                    // Missing flags default to allowed. can_superlike is an integer, and any value
                    // above 0 enables the button.
                    canFlirt = paramJSONObject.optBoolean("can_flirt", true);
                    canSuperLike = paramJSONObject.optInt("can_superlike", 1) > 0;
                    updateView();
                } else {
                    showErrorMessage(TAG, "Load user details failed", paramJSONObject);
                    finishAndBack();
                }
            }

            @Override
            public void onFail(JSONObject jsonObject) {
                int errorCode = jsonObject.optInt("error_code");
                String errorMessage = getString(ErrorCode.getErrorMessageResource(errorCode));
                // Error code 156 replaces the generic message with the is_blocked_by text,
                // formatted with the nickname twice.
                if (errorCode == 156) {
                    errorMessage = getString(R.string.is_blocked_by, userDetails.getNickname(), userDetails.getNickname());
                }
                // The OK button goes through onBackPressed, so the same exit transition rules
                // apply as for the close button.
                DialogFactory.showCustomAlertDialog(UserDetailActivity.this, getString(R.string.error), errorMessage,
                        false, R.string.ok, (d, v) -> UserDetailActivity.this.onBackPressed(),
                        R.string.cancel, null);
            }

            @Override
            public void onCancel() {
                finishAndBack();
            }
        });
    }

    /**
     * Joins up to three parts with " / ", adding the separator only when something came before.
     * For example, height/weight "170cm/60kg", location "Paris" and a distance of 3.2 give
     * "170cm/60kg / Paris / " followed by the formatted 3.2 and "km".
     */
    private String getProfileDescription(){
        StringBuilder description = new StringBuilder();
        if(!CommonUtil.empty(userDetails)){
            description.append(ProfileHelper.getHeightWeightString(userDetails.getHeight(), userDetails.getWeight()));
            String locationDescription = ProfileHelper.getLocationDescription(userDetails);
            if(!CommonUtil.empty(locationDescription)){
                if(description.length()>0)
                    description.append(" / ");
                description.append(locationDescription);
            }
        }
        // The default distance of 0, negative values and anything over 200 are left out.
        if(distance > 0 && distance <= 200){
            if(description.length() > 0) {
                description.append(" / ");
            }
            description.append(CommonUtil.formatDistance(distance));
            description.append("km");
        }
        return description.toString();
    }

    private void showReportPopupMenu() {
        PopupMenuFactory.createPopupMenu(this, R.layout.popmenu_report_options, (menu, view) -> {
            // The menu is dismissed before acting. Blocking the user passes onBackPressed as the
            // callback, so the screen closes once the block completes.
            menu.dismiss();
            switch(view.getId()){
                case R.id.report_options_report:
                    CommonUtil.openReportAbuse(this, userDetails.getId());
                    break;
                case R.id.report_options_block:
                    CommonUtil.blockUser(this, userDetails.getId(), ()-> onBackPressed());
                    break;
            }
        }, true).show();
    }

    /**
     * This single overlay view is shared by the flirt and super-like animations. dismissAnimPopWin
     * restores its scale and hides it after each animation.
     */
    ImageView actionAnimView;

    /**
     * The overlay starts over the flirt button's window position, shifted 30 dp right, and flies
     * toward the screen centre (offset by 20 dp and 54 dp). It grows to 5x and fades in over 1000
     * ms with deceleration.
     */
    private void animateFlirtAction() {
        AnimationDrawable animFlirtDrawable = (AnimationDrawable)getResources().getDrawable(R.drawable.flirt_mov);
        actionAnimView.setImageDrawable(null);
        actionAnimView.setImageDrawable(animFlirtDrawable);
        int[] location = new int[2];
        flirtButton.getLocationInWindow(location);
        actionAnimView.setTranslationX(location[0] + CommonUtil.dip2px(this, 30));
        actionAnimView.setTranslationY(location[1]);
        actionAnimView.setVisibility(View.VISIBLE);
        actionAnimView.setAlpha(0.0f);
        actionAnimView.animate()
                .translationX(UiViewHelper.getScreenWidth(this)/2.0f - CommonUtil.dip2px(this, 20))
                .translationY(UiViewHelper.getScreenHeight(this)/2.0f - CommonUtil.dip2px(this, 54))
                .scaleX(5.0f)
                .scaleY(5.0f)
                .alpha(1.0f)
                .setDuration(1000)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The frame animation starts only after the 1 s fly-in ends, and dismissal
                        // follows 1050 ms later. canFlirt is already cleared on the click; the
                        // button is greyed here, at the end of the animation.
                        animFlirtDrawable.start();
                        dismissAnimPopWin(1050);
                        canFlirt = false;
                        renderFlirtButton();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();
    }

    /**
     * After the delay, the overlay fades out over 200 ms and then returns to 1x scale and GONE.
     * Translation is not reset, because each animation sets its own start position.
     */
    private void dismissAnimPopWin(int delay) {
        actionAnimView.postDelayed(() -> {
            actionAnimView.animate()
                    .alpha(0.0f)
                    .setDuration(200)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            actionAnimView.setScaleX(1.0f);
                            actionAnimView.setScaleY(1.0f);
                            actionAnimView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    })
                    .start();
        }, delay);
    }

    /**
     * Only the vertical position is animated, so the star rises straight up from 25 dp right of
     * the button's left edge to near mid-screen. It grows to 3x and fades in over 1000 ms.
     */
    private void animateSuperLikeAction() {
        actionAnimView.setImageResource(R.drawable.super_like);
        int[] location = new int[2];
        superLikeButton.getLocationInWindow(location);
        actionAnimView.setTranslationX(location[0] + CommonUtil.dip2px(this, 25));
        actionAnimView.setTranslationY(location[1]);
        actionAnimView.setVisibility(View.VISIBLE);
        actionAnimView.setAlpha(0.0f);
        actionAnimView.animate()
                .translationY(UiViewHelper.getScreenHeight(this)/2.0f - CommonUtil.dip2px(this, 54))
                .scaleX(3f)
                .scaleY(3f)
                .alpha(1.0f)
                .setDuration(1000)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // canSuperLike was already cleared on the tap, so this render greys the
                        // button unless a failure reply restored the flag first.
                        dismissAnimPopWin(300);
                        renderSuperLikeButton();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();
    }

    private void doFlirt() {
        // No reply is handled here; the button state was already changed when it was tapped.
        CommonUtil.flirtUser(null, userDetails.getId(), null);
    }

    private void doSuperLike() {
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("option", "super_like");
        params.put("uid", userDetails.getId());
        NetworkService.getInstance().submitRequest("search/action", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject paramJSONObject) {
                // On success, 5 coins are deducted from the local balance, the same amount onClick
                // required before sending.
                ProfileHelper.changeCoins(-5);
            }

            @Override
            public void onFail(JSONObject jsonObject) {
                // On failure, the flag is restored so the user can try again, and the button
                // returns to its active icon.
                canSuperLike = true;
                renderSuperLikeButton();
                showErrorMessage(TAG, "Super like failed", jsonObject);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.user_details_close:
                onBackPressed();
                break;
            case R.id.user_details_flirt_btn:
                // Flirt and super-like do nothing once their flag is cleared, whether by the
                // server or by a tap that started the action.
                if(canFlirt) {
                    // The flag is cleared before the animation and request start, so repeated taps
                    // during the 1 s animation send nothing more.
                    canFlirt = false;
                    animateFlirtAction();
                    doFlirt();
                }
                break;
            case R.id.user_details_msg_btn:
                MessageUtils.showChatPage(this, new People(userDetails.getId(), userDetails.getNickname(), userDetails.getHeadImage(), userDetails.getGender()));
                break;
            case R.id.user_details_more_option:
                showReportPopupMenu();
                break;
            case R.id.user_details_super_like_btn:
                if(canSuperLike) {
                    // From the swipe flow, no coins are checked or spent here. The result intent
                    // carries super_like, nickname and uid back to the caller with RESULT_OK.
                    if (!isFromSwipe) {
                        // The 5-coin check uses the viewer's cached balance. A shortfall opens the
                        // charge dialog without changing canSuperLike.
                        if (UserInfoHolder.getInstance().getProfile().getCoins() >= 5) {
                            canSuperLike = false;
                            animateSuperLikeAction();
                            doSuperLike();
                        } else {
                            CoinChargeDialog chargeDialog = CoinChargeDialog.create(this, 0);
                            chargeDialog.show();
                        }
                    } else {
                        Intent data = new Intent();
                        data.putExtra("super_like", true);
                        data.putExtra("nickname", userDetails.getNickname());
                        data.putExtra("uid", userDetails.getId());
                        setResult(RESULT_OK, data);
                        finishAndBack();
                    }
                }
                break;
            case R.id.user_details_verify_icon:
                // The intro dialogs for the verify and VIP icons appear only when the viewer lacks
                // that status, not based on the profile being shown.
                if (!UserInfoHolder.getInstance().getProfile().isVerified()) {
                    DialogFactory.showIconIntroDialog(this, 2, PhotoUtils.getMediaUrl(userDetails.getHeadImage(), 1, userDetails.getId()));
                }
                break;
            case R.id.user_details_vip_icon:
                if (!UserInfoHolder.getInstance().getProfile().isVip()) {
                    DialogFactory.showIconIntroDialog(this, 1, PhotoUtils.getMediaUrl(userDetails.getHeadImage(), 1, userDetails.getId()));
                }
                break;
            default:
                break;
        }
    }

    /**
     * The adapter serves the pages prebuilt in updateView and never inflates pages itself. Because
     * instantiateItem returns the page view as its key object, isViewFromObject can compare by
     * identity.
     */
    private class AlbumPagerAdapter extends PagerAdapter{
        @Override
        public int getCount() {
            return photoViewList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = photoViewList.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detached pages stay in photoViewList, so a later instantiateItem re-adds the same
            // view.
            container.removeView(photoViewList.get(position));
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tag set in addTab selects the fragment, and the title text and indicator are
        // restyled to show the selection.
        View tabView = tab.getCustomView();
        FontTextView tabTitle = (FontTextView)tabView.findViewById(R.id.toolbar_tab_item_title);
        tabTitle.setTextColor(getResources().getColor(R.color.reply));
        tabTitle.setCustomFont("cougard_bold");
        tabView.findViewById(R.id.toolbar_tab_item_indicator).setVisibility(View.VISIBLE);
        showSelectedFragment((String)tab.getTag());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        View tabView = tab.getCustomView();
        FontTextView tabTitle = (FontTextView)tabView.findViewById(R.id.toolbar_tab_item_title);
        tabTitle.setTextColor(getResources().getColor(R.color.gray_999999));
        tabTitle.setCustomFont("cougard_nor");
        tabView.findViewById(R.id.toolbar_tab_item_indicator).setVisibility(View.GONE);
        hideFragment((String)tab.getTag());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    protected void showSelectedFragment(String tabName){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentMap.get(tabName);
        // The first selection adds the fragment to user_details_content, and later selections only
        // show it again, which keeps the fragment's state between tab switches.
        if(!fragmentManager.getFragments().contains(fragment)) {
            transaction.add(R.id.user_details_content, fragment);
        }else {
            transaction.show(fragment);
        }
        // commitAllowingStateLoss lets a tab switch go through even after the activity state has
        // been saved, where commit would throw.
        transaction.commitAllowingStateLoss();
    }

    protected void hideFragment(String tabName) {
        Fragment fragment = fragmentMap.get(tabName);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hiding is skipped for a fragment that was never added, and the transaction is then
        // committed empty.
        if (fragmentManager.getFragments().contains(fragment)) {
            transaction.hide(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

}
