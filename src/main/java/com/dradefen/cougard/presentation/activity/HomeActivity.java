/*
 * Hosts the main screen: a bottom bar of five tabs, where selecting a tab shows one of five
 * TabFragment instances in a content frame and hides the one that was showing. Tab position is the
 * shared index across the icon, text and name arrays, fragmentList and the TabLayout. EventBus
 * subscribers run on the main thread to refresh tab badges, open dialogs for super likes, matches,
 * ratings, notifications and free winks, and play a wink animation. Several prompts appear at most
 * once per day: each compares today's formatted date with a date kept in the "flags" preferences
 * and stores today's date after showing. Without a session id, onCreate and onNewIntent send the
 * user to WelcomeActivity instead.
 */
package com.dradefen.cougard.presentation.activity;

import android.annotation.SuppressLint;
import android.animation.Animator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.Badge;
import com.dradefen.cougard.bean.People;
import com.dradefen.cougard.bean.WinkSentEvent;
import com.dradefen.cougard.event.BadgeUpdateEvent;
import com.dradefen.cougard.event.ContactChangeEvent;
import com.dradefen.cougard.event.HomeEvent;
import com.dradefen.cougard.event.MatchEvent;
import com.dradefen.cougard.event.NewMessageEvent;
import com.dradefen.cougard.event.NotificationEvent;
import com.dradefen.cougard.event.SendFreeWinkEvent;
import com.dradefen.cougard.event.ShowRatingEvent;
import com.dradefen.cougard.event.SubscriptionStatusEvent;
import com.dradefen.cougard.event.SuperLikeEvent;
import com.dradefen.cougard.event.VipStatusChangeEvent;
import com.dradefen.cougard.message.AppChatManager;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.fragment.AccountFragment;
import com.dradefen.cougard.presentation.fragment.ContactListFragment;
import com.dradefen.cougard.presentation.fragment.MomentFragment;
import com.dradefen.cougard.presentation.fragment.SwipeFragment;
import com.dradefen.cougard.presentation.fragment.TabFragment;
import com.dradefen.cougard.presentation.fragment.UserShowFragment;
import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.dradefen.cougard.presentation.view.DaySignAnimView;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;
import com.dradefen.cougard.presentation.view.dialog.GenderSelectDialog;
import com.dradefen.cougard.presentation.view.dialog.LikerVisitorReminder;
import com.dradefen.cougard.presentation.view.dialog.SendFreeWinkDialog;
import com.dradefen.cougard.presentation.view.listener.EndAnimatorListener;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.DateTimeUtil;
import com.dradefen.cougard.tool.FlurryEvents;
import com.dradefen.cougard.tool.ProfileHelper;
import com.dradefen.cougard.tool.ToastUtil;
import com.dradefen.cougard.tool.UiViewHelper;
import com.dradefen.cougard.tool.UserCache;
import com.google.android.material.tabs.TabLayout;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    private final static String TAG = "HomeActivity";

    /**
     * Armed by the first back press and cleared by a handler 5 seconds later; a second press while
     * it is true exits the app.
     */
    private boolean backPressed = false;

    private TabLayout tabLayout;

    /**
     * One fragment per tab, indexed by tab position; initTabs fills it before any tab is added.
     */
    private ArrayList<TabFragment> fragmentList = new ArrayList<>();

    /**
     * Last selected position, set in onTabSelected; setChatIndicator reads it to choose the
     * selected or normal message icon.
     */
    private int curTabIndex = 0;

    /**
     * Unselected icons by tab position; onTabUnselected puts these back.
     */
    private int[] tabIcons = new int[]{
            R.drawable.ic_toobar_square_nor, R.drawable.ic_toobar_meet_nor, R.drawable.ic_toobar_moments_nor,
            R.drawable.ic_toobar_message_nor, R.drawable.ic_toobar_me_nor };

    /**
     * Selected icons by tab position, applied in onTabSelected.
     */
    private int[] tabSelectIcons = new int[]{
            R.drawable.ic_toobar_square_sel, R.drawable.ic_toobar_meet_sel, R.drawable.ic_toobar_moments_sel,
            R.drawable.ic_toobar_message_sel, R.drawable.ic_toobar_me_sel };

    private int[] tabTexts = new int[]{
            R.string.plaza, R.string.nearby, R.string.moments,
            R.string.chat, R.string.me};

    /**
     * Labels logged with the Home_tab analytics event, by tab position.
     */
    private String[] tabNames = new String[] {"square", "meet", "moment", "message", "me"};

    /**
     * Container for the like-me tip; it is shown at full alpha, then faded out and hidden.
     */
    private View likeMeTipFrame;

    private TextView likeMeTipView;

    private LottieAnimationView winkAnimView;

    /**
     * Holds the day-sign animation view while it plays and is hidden again when the animation
     * ends.
     */
    private RelativeLayout fullscreenAnimView;

    /**
     * True from onPause until the next onResume; onWinkSent skips the animation while it is set.
     */
    private boolean isOnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        isSetEnvColor = false;

        UiViewHelper.setFullTransparentStatusBar(this);
        UiViewHelper.setStatusBarTextColor(this, true);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        // With no session id the activity leaves before registering with EventBus, building views
        // or adding tabs, so tabLayout stays null on this path.
        if (CommonUtil.empty(SessionManager.getSessionId())) {
            logoutWhenSessionLose();
            return;
        }

        // EventBus throws when the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Defaults to tab 0, the same "init_page" key that onNewIntent reads.
        int initIndex = getIntent().getIntExtra("init_page", 0);

        // initView must run before initTabs: initTabs needs tabLayout and its listener, so the tab
        // added as selected triggers onTabSelected and its fragment is shown.
        initView();

        initWinkAnimation();

        initTabs(initIndex);

        // Deferred tasks are posted on tabLayout and run on the main thread: the liker/visitor tip
        // after 3 s, the free wink task after 20 s and the notification prompt after 60 s.
        tabLayout.postDelayed(() -> CommonUtil.doFreeWinkTask(), 20000);

        tabLayout.postDelayed(this::checkNotificationOpened, 60000);

        tabLayout.postDelayed(this::showVisitorOrLikerTip, 3000);
    }

    @Override
    public void onStart(){
        super.onStart();

        // Runs on every start; the callback broadcasts a VipStatusChangeEvent to any subscribers.
        CougarDApp.getBillingHelper().checkSubscriptionStatus(
                () -> EventBus.getDefault().post(new VipStatusChangeEvent(true)));

        // Read from the current intent, which onNewIntent replaces with setIntent, so a status
        // carried by a newer intent is seen here; it defaults to 0.
        int subStatus = this.getIntent().getIntExtra("purchase_status", 0);

        CommonUtil.subscriptionStatusNotify(this, subStatus);

        // After 1.5 s the avatar-empty tip appears only when showLuckyOnce returns false, so at
        // most one of the two shows per start.
        tabLayout.postDelayed(() -> {
            if (!CommonUtil.showLuckyOnce(this))
                CommonUtil.showAvatarEmptyTip(this);
        }, 1500);
    }

    @Override
    public void onResume(){
        super.onResume();

        // Location updates are kept only while the activity is resumed; onPause unregisters them.
        CougarDApp.getLocationManager().registerLocationUpdate();

        // Checked on every resume, so the gender dialog keeps returning until the profile gender
        // is no longer 0.
        checkProfileGender();

        isOnBack = false;
    }

    @Override
    public void onPause(){
        super.onPause();

        CougarDApp.getLocationManager().unregisterLocationUpdate();

        isOnBack = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result goes to the fragment at the selected tab position, found through
        // fragmentList's tab indexing.
        fragmentList.get(tabLayout.getSelectedTabPosition()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Guarded because onCreate returns before registering when the session is missing.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Same session check as onCreate; without a session the new intent is dropped.
        if (CommonUtil.empty(SessionManager.getSessionId())) {
            logoutWhenSessionLose();
            return;
        }
        // Storing the intent lets later getIntent calls, such as onStart reading purchase_status,
        // see the new extras.
        setIntent(intent);
        int index = intent.getIntExtra("init_page", 0);
        Log.i(TAG, "turn to page: " + index);
        // Tabs are switched only after all five exist. Selecting fires the tab listener, which
        // swaps the fragments; for example, init_page 3 selects the chat tab and shows
        // ContactListFragment.
        if(tabLayout != null && tabLayout.getTabCount()==5) {
            tabLayout.getTabAt(index).select();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBadgeChange(BadgeUpdateEvent event) {
        // Each badge update refreshes the moments and me dots, then tries the like-me tip and the
        // day-sign animation, each of which shows at most once a day.
        setBadgeIndicators();

        showLikeMeTipIfNeed();

        showDaySignAnimIfNeed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactChange(ContactChangeEvent event) {
        setChatIndicator();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewMessageReceive(NewMessageEvent event) {

        // The sender's id and avatar are saved before setChatIndicator, which reads them back to
        // draw that avatar on the chat tab.
        CougarDApp.getSharedPreferenceUtils().updatePreference("new_message_user",
                "new_message_user_id", event.fromUserId);
        CougarDApp.getSharedPreferenceUtils().updatePreference("new_message_user",
                "new_message_user_avatar", event.fromUserAvatar);

        setChatIndicator();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubStatusChange(SubscriptionStatusEvent event) {
        CommonUtil.subscriptionStatusNotify(this, event.status);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFreeWink(SendFreeWinkEvent event) {
        SendFreeWinkDialog.create(this, event.dataList).show();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSuperLikeReceive(SuperLikeEvent event) {

        People user = new People(event.userId, event.nickname, event.headImage, 0);

        // A super like without a user id or nickname shows nothing.
        if (CommonUtil.empty(user.getId()) || CommonUtil.empty(user.getNickname()))
            return;

        DialogFactory.showSuperLikeDialog(this, user, (dialog, which) -> {

            // The dialog's click listener sends a like back for this user.
            superLikeBack(user);
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowRating(ShowRatingEvent event) {

        int stars = CougarDApp.getSharedPreferenceUtils().getIntData("flags",
                "rating_stars");

        // The rating dialog is offered only while the stored rating_stars value is 0.
        if (stars == 0)
            CommonUtil.showRatingDialog(this, event.type);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMatch(MatchEvent event) {
        // When the event carries both a nickname and an avatar, the match screen opens at once.
        // Otherwise the profile is fetched from "me/intro" for the event's user id.
        if(!CommonUtil.empty(event.nickname) && !CommonUtil.empty(event.headImage)) {
            showMatchDialog(new People(event.userId, event.nickname, event.headImage, 1));
        } else {
            RequestParams params = new RequestParams();

            params.put("token", SessionManager.getSessionId());
            params.put("check_user_id", event.userId);

            NetworkService.getInstance().submitRequest(this, "me/intro", params,
                    new NetworkService.OnJsonHttpResponseCallBack() {
                        @Override
                        public void onSuccess(JSONObject data) {

                            JSONObject obj = data.optJSONObject("user");

                            // The match screen opens only when the response holds a "user" object;
                            // a cancel or a failure shows nothing.
                            if (obj != null) {
                                People user = new People();
                                ProfileHelper.initProfile(user, obj);

                                showMatchDialog(user);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onFail(JSONObject failMsg) {

                        }
                    });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWinkSent(WinkSentEvent event) {

        // The wink animation plays only while this activity is in the foreground.
        if (!isOnBack)
            renderWinkAnimation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotification(NotificationEvent event) {
        // Tapping the top notification starts its pending intent, if it has one.
        DialogFactory.showTopNotification(this, event.image, event.content, () -> {
            if (event.pendingIntent != null)
                startNextActivity(event.pendingIntent);
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeEvent(HomeEvent event) {
        // Same guard as onNewIntent; the event's index selects the tab, and the listener swaps the
        // fragments.
        if(tabLayout != null && tabLayout.getTabCount()==5) {
            tabLayout.getTabAt(event.index).select();
        }
    }

    private void showMatchDialog(People user) {

        // Logs the analytics event, then opens MatchSuccessActivity with the user as the "user"
        // extra and 7 as the second argument to startNextActivity.
        FlurryEvents.logEvent(this, "Chat_page", "from", "match_success");

        Intent intent = new Intent(this, MatchSuccessActivity.class);
        intent.putExtra("user", user);
        startNextActivity(intent, 7);
    }

    private void initTabs(int curTab) {

        // This order fixes each tab's index. It must match tabIcons, tabSelectIcons, tabTexts and
        // tabNames, and the fixed indices 2, 3 and 4 used by setBadgeIndicators and
        // setChatIndicator. All five fragments are added before any tab, so onTabSelected can find
        // its fragment. Tab fragments restored from saved state are removed first, so only the new
        // instances live in the container.
        FragmentTransaction restoredTransaction = getSupportFragmentManager().beginTransaction();
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof TabFragment) {
                restoredTransaction.remove(restored);
            }
        }
        restoredTransaction.commit();

        fragmentList.add(new UserShowFragment());
        fragmentList.add(new SwipeFragment());
        fragmentList.add(new MomentFragment());
        fragmentList.add(new ContactListFragment());
        fragmentList.add(new AccountFragment());

        // Only the tab at curTab is added as selected. For example, with init_page 1, tab 1 is
        // added selected, and onTabSelected shows SwipeFragment and sets curTabIndex to 1.
        for (int i = 0; i < fragmentList.size(); i++) {
            addTab(i, i == curTab);
        }
    }


    private void addTab(int position, boolean curChecked) {
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setCustomView(getTabView(position));
        tab.setTag(position);
        tabLayout.addTab(tab, curChecked);
    }

    @SuppressLint("InflateParams")
    private View getTabView(int position) {
        // Inflated without a parent because TabLayout attaches the custom view itself.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_home_foot_tab_item, null);
        ImageView img_tab_icon = view.findViewById(R.id.home_foot_tab_icon);
        img_tab_icon.setImageResource(tabIcons[position]);
        TextView tv_tab_text = view.findViewById(R.id.home_foot_tab_text);
        tv_tab_text.setText(tabTexts[position]);
        return view;
    }

    /**
     * A tab's first selection adds its fragment to the frame; later selections only unhide it.
     * commit is asynchronous, so onShow is called before the transaction has run.
     */
    protected void showSelectedFragment(int index) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        TabFragment fragment = fragmentList.get(index);

        List<Fragment> fragmentsList = manager.getFragments();
        if (!fragmentsList.contains(fragment)) {
            transaction.add(R.id.home_content_frame, fragment);
        } else {
            transaction.show(fragment);
        }
        transaction.commit();

        fragment.onShow();
    }

    /**
     * Hides the fragment only if it was added, but onHide is called in either case.
     */
    protected void hideFragment(int index) {
        TabFragment fragment = fragmentList.get(index);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        List<Fragment> fragmentsList = manager.getFragments();
        if (fragmentsList.contains(fragment)) {
            transaction.hide(fragment);
        }
        transaction.commit();

        fragment.onHide();
    }

    private void initView() {

        tabLayout = findViewById(R.id.home_tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // The listener is set before initTabs adds tabs, so the tab added as selected runs
        // onTabSelected.
        tabLayout.setOnTabSelectedListener(this);

        likeMeTipFrame = findViewById(R.id.swipe_likeme_tip_fr);

        likeMeTipView = findViewById(R.id.swipe_likeme_tip);

        fullscreenAnimView = findViewById(R.id.home_fullscreen_anim);
    }

    private void initWinkAnimation() {

        winkAnimView = findViewById(R.id.home_wink_anim);

        // Both a natural end and the cancel from the update listener below hide the view again.
        winkAnimView.addAnimatorListener(new Animator.AnimatorListener(){

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                winkAnimView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

                winkAnimView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Only the first half of the animation is played
        winkAnimView.addAnimatorUpdateListener(animation -> {
            if (animation.getAnimatedFraction() > 0.5)
                winkAnimView.cancelAnimation();
        });
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        // getCustomView returns the view built by getTabView, which holds the icon and text views
        // this method changes.
        View tabView = tab.getCustomView();

        int position = tab.getPosition();

        ImageView img_tab_icon = tabView.findViewById(R.id.home_foot_tab_icon);
        // Selecting the chat tab replaces any sender avatar that setChatIndicator loaded into this
        // ImageView.
        img_tab_icon.setImageResource(tabSelectIcons[position]);

        TextView tv_tab_text = tabView.findViewById(R.id.home_foot_tab_text);
        tv_tab_text.setTextColor(Color.parseColor("#F2215C"));

        // The selected position is both the fragmentList index and the tabNames index used below.
        showSelectedFragment(position);

        curTabIndex = position;

        FlurryEvents.logEvent(this, "Home_tab", "type", tabNames[position]);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

        View tabView = tab.getCustomView();

        int tabPos = tab.getPosition();

        ImageView img_tab_icon = tabView.findViewById(R.id.home_foot_tab_icon);

        TextView tv_tab_text = tabView.findViewById(R.id.home_foot_tab_text);
        tv_tab_text.setTextColor(Color.parseColor("#D9D9D9"));

        img_tab_icon.setImageResource(tabIcons[tabPos]);

        // Hides the fragment of the tab being left, so only one tab fragment is visible at a time.
        hideFragment(tabPos);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    private void setBadgeIndicators() {
        // Positions 2 and 4 are the moments and me tabs in initTabs' order.
        Badge badge = UserInfoHolder.getInstance().getBadge();
        setTabIndicator(2, badge.getNewMomentCount());
        setTabIndicator(4, badge.getNewBadgeCount());
    }

    private void showLikeMeTipIfNeed() {

        Badge badge = UserInfoHolder.getInstance().getBadge();
        if (badge.getNewLikeMeCount() > 0) {

            // The stored value is the last day the tip appeared, so it shows at most once per day
            // while new likes exist.
            String lastShowTime = CougarDApp.getSharedPreferenceUtils().getStringData("flags", "show_home_like_me");
            String curDate = DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.simpleSdf);

            if (!curDate.equals(lastShowTime)) {
                likeMeTipFrame.setAlpha(1.0f);
                likeMeTipFrame.setVisibility(View.VISIBLE);

                // After 3 s the frame fades to alpha 0 over 300 ms and is then hidden; the alpha
                // reset above makes the next showing start fully visible.
                likeMeTipFrame.postDelayed(() -> {
                    if (likeMeTipFrame != null) {
                        likeMeTipFrame.animate().alpha(0.0f).setDuration(300).withEndAction(() -> {
                            if (likeMeTipFrame != null)
                                likeMeTipFrame.setVisibility(View.GONE);
                        }).start();
                    }
                }, 3000);

                likeMeTipView.setText(getString(R.string.new_likeme_bottom_tip, badge.getNewLikeMeCount()));

                CougarDApp.getSharedPreferenceUtils().updatePreference("flags", "show_home_like_me", curDate);
            }
        }
    }

    private void showDaySignAnimIfNeed() {

        String lastShowTime = CougarDApp.getSharedPreferenceUtils().getStringData("flags", "show_day_sign");
        String curDate = DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.simpleSdf);

        // The date is stored right after the animation starts, so it plays on the first badge
        // update of each day.
        if (!curDate.equals(lastShowTime)) {
            playDaySignAnimation();

            CougarDApp.getSharedPreferenceUtils().updatePreference("flags", "show_day_sign", curDate);
        }

    }

    private void setTabIndicator(int index, int count) {
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        // getTabAt returns null for a position with no tab, so updates that arrive before the tabs
        // exist change nothing.
        if(tab!=null) {
            tab.getCustomView().findViewById(R.id.home_foot_tab_icon_indicator)
                    .setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void setChatIndicator() {

        // Position 3 is the chat tab; the count is shown through formatNum with 99 as its limit.
        int num = AppChatManager.getInstance().getTotalUnreadMessageNumber();

        TabLayout.Tab tab = tabLayout.getTabAt(3);
        if(tab!=null) {
            View customView = tab.getCustomView();

            TextView tv_unread = customView.findViewById(R.id.home_foot_tab_icon_num);
            tv_unread.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
            tv_unread.setText(CommonUtil.formatNum(num, 99));

            ImageView img = customView.findViewById(R.id.home_foot_tab_icon);
            if (num > 0) {
                // Show the avatar of the latest sender instead of the tab icon
                String userId = CougarDApp.getSharedPreferenceUtils().getStringData("new_message_user",
                        "new_message_user_id");
                String userAvatar = CougarDApp.getSharedPreferenceUtils().getStringData("new_message_user",
                        "new_message_user_avatar");
                Glide.with(this).load(PhotoUtils.getMediaUrl(userAvatar, 1, userId)).
                        circleCrop().placeholder(R.drawable.empty_avatar).into(img);
                img.setTag("photo");
            } else {
                // With no unread messages the normal icon comes back, in its selected form when
                // the chat tab is the current one.
                img.setImageResource(curTabIndex == 3 ? R.drawable.ic_toobar_message_sel
                        : R.drawable.ic_toobar_message_nor);
                img.setTag("Normal");
            }
        }
    }

    private void logoutWhenSessionLose() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the existing task, so the welcome screen
        // becomes the new root; finish then closes this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startNextActivity(intent);

        finish();
    }

    @Override
    public void onBackPressed() {
        if (!backPressed) {
            ToastUtil.showLong(R.string.press_back_to_exit);
            backPressed = true;
            // The handler is created on the main thread; it clears the flag after 5 s, so a second
            // press within that time calls exit.
            Handler handler = new Handler();
            handler.postDelayed(() -> backPressed = false, 5000);
        } else {
            CougarDApp.getInstance().exit();
        }
    }

    private void checkProfileGender() {
        // A gender of 0 opens the gender selection dialog.
        if (UserInfoHolder.getInstance().getProfile().getGender() == 0) {
            GenderSelectDialog.create(this).show();
        }
    }

    private void checkNotificationOpened() {

        // Prompts only when notifications are off and more than three days have passed since the
        // last prompt; storing the current time starts a new three-day window.
        if (!CougarDApp.getNotificationManager().isNotificationEnabled() && isMoreThreeDays()) {
            DialogFactory.showNotificationOpenDialog(this);
            CougarDApp.getSharedPreferenceUtils().updatePreference("flags",
                    "show_notification_tip", System.currentTimeMillis());
        }
    }

    private void superLikeBack(People user) {

        RequestParams params = new RequestParams();

        // Sends a "like" for the user to search/action. On success, UserCache.removePeople is
        // called for that user, and a "match" value of 1 opens the match screen; a cancel or a
        // failure does nothing.
        params.put("token", SessionManager.getSessionId());
        params.put("option", "like");
        params.put("uid", user.getId());

        NetworkService.getInstance().submitRequest("search/action", params, new NetworkService.OnJsonHttpResponseCallBack() {

            @Override
            public void onSuccess(JSONObject data) {

                UserCache.removePeople(user.getId());

                if (data.optInt("match", 0) == 1)
                    showMatchDialog(user);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(JSONObject failMsg) {

            }
        });

    }

    private boolean isMoreThreeDays() {
        long lastTime = CougarDApp.getSharedPreferenceUtils().getLongData
                ("flags", "show_notification_tip");

        long interval = System.currentTimeMillis() - lastTime;

        // 3 * 24 * 3600 * 1000 is 259,200,000 ms. A prompt stored two days ago gives an interval
        // of 172,800,000, which is not greater, so the result is false.
        return interval > 3 * 24 * 3600 * 1000;
    }

    private void renderWinkAnimation() {

        winkAnimView.setVisibility(View.VISIBLE);
        // The listeners from initWinkAnimation cancel playback past the halfway point and hide the
        // view again.
        winkAnimView.playAnimation();
    }

    private void showVisitorOrLikerTip() {

        Badge badge = UserInfoHolder.getInstance().getBadge();

        String curDate = DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.simpleSdf);

        // Skips when there are fewer than 6 new likes, the user is VIP, or the tip was already
        // shown today; for example, 5 new likes return here.
        if (badge.getNewLikeMeCount() < 6 || UserInfoHolder.getInstance().getProfile().isVip() ||
                curDate.equals(CougarDApp.getSharedPreferenceUtils().getStringData("flags", "show_lv_tip"))) {
            return;
        }

        // Asks for page 1 with 10 items and type 3 from me/play_history, and builds an avatar URL
        // from each item's headimg and user_id.
        RequestParams params = new RequestParams();
        params.put("num", 10);
        params.put("page", 1);
        params.put("token", SessionManager.getSessionId());
        params.put("type", 3);

        NetworkService.getInstance().submitRequest("me/play_history", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject data) {
                List<String> avatars = new ArrayList<>();
                JSONArray array = data.optJSONArray("items");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    avatars.add(PhotoUtils.getMediaUrl(obj.optString("headimg"), 1, obj.optString("user_id")));
                }
                // The reminder needs at least 6 avatars. Today's date is stored only when it is
                // shown, so a short or failed fetch leaves the check open for the next onCreate.
                if (avatars.size() >= 6) {
                    LikerVisitorReminder.create(HomeActivity.this, badge.getNewLikeMeCount(), avatars).show();
                    CougarDApp.getSharedPreferenceUtils().updatePreference("flags", "show_lv_tip", curDate);
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(JSONObject failMsg) {

            }
        });
    }

    private void playDaySignAnimation() {
        DaySignAnimView view = new DaySignAnimView(this);
        // A square of two thirds of the screen width; a 1080 px wide screen gives 720 x 720.
        int w = (int) (UiViewHelper.getScreenWidth(this) / 1.5);
        view.setLayoutParams(new ViewGroup.LayoutParams(w, w));
        fullscreenAnimView.setVisibility(View.VISIBLE);
        fullscreenAnimView.addView(view);
        view.startAnimation(new EndAnimatorListener(){
            @Override
            public void doEndAction() {
                // At the end every child is removed and the container hidden, so each playback
                // adds a fresh view to an empty container.
                fullscreenAnimView.removeAllViews();
                fullscreenAnimView.setVisibility(View.GONE);
            }
        });
    }
}
