/*
 * Shows the full profile page for one user and the actions that can be taken on them. The activity
 * reads a People object and a "swipe" flag from the intent. If the id is missing or "0" it shows
 * an error dialog and stops. Otherwise it renders the viewer's own profile at once, or loads the
 * other user from UserCache or the "me/intro" request and then calls updateView, which fills every
 * section through the render methods. Click handlers and EventBus subscribers change the shared
 * userInfo flags (canFlirt, canSuperLike) and then call a render method again, so the buttons
 * always follow the current flags.
 */
package com.dradefen.cougard.presentation.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.People;
import com.dradefen.cougard.bean.ProfileInfoItem;
import com.dradefen.cougard.bean.WinkSentEvent;
import com.dradefen.cougard.event.CardActionEvent;
import com.dradefen.cougard.event.ShowBoostTipEvent;
import com.dradefen.cougard.event.UserFlirtEvent;
import com.dradefen.cougard.media.AudioHelper;
import com.dradefen.cougard.message.MessageUtils;
import com.dradefen.cougard.network.ErrorCode;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.glide.RoundCornerTransform;
import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.dradefen.cougard.presentation.view.LineIndicator;
import com.dradefen.cougard.presentation.view.WrappedLabelLayout;
import com.dradefen.cougard.presentation.view.card.CardAction;
import com.dradefen.cougard.presentation.view.circularprogress.CircularProgressDrawable;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;
import com.dradefen.cougard.presentation.view.dialog.PopupMenuFactory;
import com.dradefen.cougard.presentation.view.dialog.SendWinkDialog;
import com.dradefen.cougard.presentation.view.dialog.plus.DialogPlus;
import com.dradefen.cougard.service.AddExposureService;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.Dictionary;
import com.dradefen.cougard.tool.FlurryEvents;
import com.dradefen.cougard.tool.ProfileHelper;
import com.dradefen.cougard.tool.ToastUtil;
import com.dradefen.cougard.tool.UiViewHelper;
import com.dradefen.cougard.tool.UserCache;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.util.SmartUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Views are bound by ButterKnife in onCreate, and ButterKnife's unbind sets them to null in
 * onDestroy. Network and delayed callbacks that can arrive later therefore check the views they
 * touch for null first.
 */
public class UserInfoActivity extends BaseActivity {
    private static final String TAG = "UserInfo";

    @BindView(R.id.user_info_scroll_view)
    ScrollView mainScrollView;
    @BindView(R.id.user_info_age)
    TextView ageView;
    @BindView(R.id.user_info_nickname)
    TextView nickView;
    @BindView(R.id.user_info_about_me)
    TextView aboutMeView;
    @BindView(R.id.user_info_action)
    View actionFrame;
    @BindView(R.id.user_info_action_swipe)
    View swipeActionFrame;
    @BindView(R.id.user_info_like_anim)
    LottieAnimationView likeAnimView;
    @BindView(R.id.user_info_wink_anim)
    ImageView winkAnimView;
    @BindView(R.id.user_info_avatar)
    ImageView avatarView;
    @BindView(R.id.user_info_wink)
    View winkButton;
    @BindView(R.id.user_info_wink_button)
    View swipeWinkButton;
    @BindView(R.id.user_info_vip_logo)
    View vipIcon;
    @BindView(R.id.user_info_about_me_fr)
    View aboutMeFrame;
    @BindView(R.id.user_info_verify_logo)
    View verifyIcon;

    @BindView(R.id.user_info_album)
    ViewPager albumPager;
    @BindView(R.id.user_info_album_indicator)
    LineIndicator albumIndicator;
    @BindView(R.id.user_info_profile_content)
    RecyclerView profileListView;

    @BindView(R.id.user_info_voice)
    View voiceFrame;
    @BindView(R.id.user_info_voice_length)
    TextView voiceLengthView;

    @BindView(R.id.user_info_hobby)
    View hobbyView;
    @BindView(R.id.user_info_hobby_content)
    WrappedLabelLayout hobbyLabelView;
    @BindView(R.id.user_info_moment)
    View momentView;
    @BindView(R.id.user_info_moment_grid)
    GridView momentGridView;

    @BindView(R.id.user_info_more)
    View moreButton;

    @BindView(R.id.user_info_guide)
    View guideView;
    @BindView(R.id.user_info_guide_icon)
    View guideIcon;
    @BindView(R.id.user_info_guide_text)
    TextView guideTextView;

    @BindView(R.id.user_info_super_like_nor)
    ImageView superLikeButton;
    @BindView(R.id.user_info_super_like_button)
    ImageView swipeSuperLikeButton;

    private Unbinder unbinder;
    private People userInfo;
    /**
     * Chooses which of the two action bars is shown, and makes super like hand its result back to
     * the launching screen instead of sending the request here.
     */
    private boolean isFromSwipe = false;
    /**
     * Set only in updateView. It is true when the viewer is female and the viewed user is not, and
     * it turns the wink button into a send-wink dialog instead of a flirt.
     */
    private boolean showWink;

    @BindView(R.id.user_info_void_play_mov)
    ImageView voiceAnimView;
    @BindView(R.id.user_voice_load_anim)
    ImageView voiceLoadAnimView;
    @BindView(R.id.user_voice_play_btn)
    ImageView voicePlayButton;
    private AudioHelper audioHelper;

    private AlbumPagerAdapter albumAdapter;
    /**
     * Holds the head image first, then the public photos. It is filled only in renderAlumPager, so
     * index i here matches page i in photoViewList.
     */
    private ArrayList<String> albumList = new ArrayList<>();
    /**
     * Holds one page view per album entry, inflated up front. AlbumPagerAdapter adds and removes
     * these views rather than inflating new ones.
     */
    private List<View> photoViewList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiViewHelper.setFullTransparentStatusBar(this);
        UiViewHelper.setStatusBarTextColor(this, true);
        setContentView(R.layout.activity_user_info_new);
        // The extra can be absent, so userInfo may be null; the check below handles that case.
        this.userInfo = getIntent().getParcelableExtra("user");
        this.isFromSwipe = getIntent().getBooleanExtra("swipe", false);
        // Binding happens before the validity check, so the early-return path still leaves an
        // unbinder for onDestroy.
        this.unbinder = ButterKnife.bind(this);
        this.audioHelper = new AudioHelper(this);

        // Covers three invalid cases: no People, an empty id, or the id "0". OK on the dialog
        // closes the screen. EventBus registration and view setup are both skipped here.
        if (CommonUtil.empty(userInfo) || CommonUtil.empty(userInfo.getId()) || "0".equals(userInfo.getId())) {
            DialogFactory.showCustomAlertDialog(this, getString(R.string.error), getString(R.string.user_is_deleted), R.string.ok, (d, v2) -> onBackPressed(), R.string.cancel, null);
            return;
        }

        // EventBus rejects registering the same subscriber twice, so registration happens only
        // when it is not already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Runs before the details are known, so only the avatar and nickname from the intent copy
        // appear at first.
        initView();

        // For the viewer's own page, the intent copy is replaced by the live profile unless the
        // page was opened as a preview. Distance is set to zero and flirt and super like are
        // turned off, then the page renders synchronously.
        if (CommonUtil.isOwner(userInfo.getId())) {
            boolean isFromPreview = getIntent().getBooleanExtra("preview", false);
            if (!isFromPreview) {
                userInfo = People.fromProfile(UserInfoHolder.getInstance().getProfile());
            }
            userInfo.setDistance(0);
            userInfo.setCanFlirt(false);
            userInfo.setCanSuperLike(false);
            updateView();
        } else {
            // For other users, rendering is deferred until loadUserDetails has a result.
            loadUserDetails();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops voice playback when the page leaves the foreground; no listener is passed, so the
        // play icons are not reset here.
        if (null != audioHelper) {
            audioHelper.stopVoicePlaying(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, bound views are null, which is why updateView, renderWinkButton, the pager
        // post and the super-like callbacks check views before using them.
        unbinder.unbind();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onBackPressed() {
        // The back button, like, nope, blocking and both error dialogs all leave through this
        // method, so they share this transition.
        finish();
        setNextActivityTransition(3);
    }

    /**
     * With priority 5 this subscriber receives the wink event before lower-priority subscribers,
     * and cancelEventDelivery stops it from reaching them. The cache entry is dropped so the next
     * open reloads this user, and both wink buttons are hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 5)
    public void onWinkSent(WinkSentEvent e) {
        showWinkAnim();
        UserCache.removePeople(userInfo.getId());
        winkButton.setVisibility(View.GONE);
        swipeWinkButton.setVisibility(View.GONE);
        EventBus.getDefault().cancelEventDelivery(e);
    }

    /**
     * When the boost dialog is confirmed with fewer than 50 coins, the coin balance page opens;
     * otherwise an exposure boost is requested.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowBoostTip(ShowBoostTipEvent e) {
        DialogFactory.showBoostTipDialog(this, () -> {
            if (UserInfoHolder.getInstance().getProfile().getCoins() < 50) {
                FlurryEvents.logEvent(this, "Coins_charge", "from", "boost_square");
                CommonUtil.openCoinBalance(UserInfoActivity.this, 0);
            } else {
                AddExposureService.addExposure(UserInfoActivity.this, null);
            }
        });
    }

    @OnClick(R.id.user_info_back)
    void onBack() {
        onBackPressed();
    }

    @OnClick(R.id.user_info_more)
    void onBlock() {
        showReportPopupMenu();
    }

    /**
     * Both wink buttons share this handler. Send-wink mode opens a dialog for the target. Flirt
     * mode clears canFlirt before the request, so a second tap does nothing. If neither case
     * applies, the tap is ignored.
     */
    @OnClick({R.id.user_info_wink, R.id.user_info_wink_button})
    void onWink() {
        if (showWink) {
            FlurryEvents.logEvent(this, "User_detail_action", "type", "wink");
            People target = People.fromProfile(userInfo);
            DialogPlus swd = SendWinkDialog.create(this, target);
            swd.show();
        } else if (userInfo.canFlirt()) {
            FlurryEvents.logEvent(this, "User_detail_action", "type", "flirt");
            userInfo.setCanFlirt(false);
            animateFlirtAction();
            // UserFlirtEvent is posted only from the flirtUser callback, not when the tap happens.
            CommonUtil.flirtUser(null, userInfo.getId(), () -> {
                EventBus.getDefault().post(new UserFlirtEvent(userInfo.getId()));
            });
        }
    }

    @OnClick({R.id.user_info_super_like_nor, R.id.user_info_super_like_button})
    void onSuperLike() {
        // Once a super like has started the flag is false, so taps are ignored until the request
        // is cancelled or fails and the flag is set back.
        if (!userInfo.canSuperLike()) {
            return;
        }
        FlurryEvents.logEvent(this, "User_detail_action", "type", "superlike");
        DialogFactory.showSuperLikeTipDialog(this, PhotoUtils.getMediaUrl(userInfo.getHeadImage(), 1, userInfo.getId()), () -> {
            // With fewer than 20 coins the dialog only opens the coin balance page; no super like
            // is recorded.
            if (UserInfoHolder.getInstance().getProfile().getCoins() < 20) {
                FlurryEvents.logEvent(this, "Coins_charge", "from", "profile_super_like");
                CommonUtil.openCoinBalance(UserInfoActivity.this, 1);
                return;
            }
            // When the page was opened from swipe, no request is sent here. The caller gets
            // RESULT_OK with super_like, nickname and uid, and this page closes.
            if(isFromSwipe){
                Intent intent = new Intent();
                intent.putExtra("super_like", true);
                intent.putExtra("nickname", userInfo.getNickname());
                intent.putExtra("uid", userInfo.getId());
                setResult(Activity.RESULT_OK, intent);
                finishAndBack();
                return;
            }
            // The button is disabled before the request is sent, and it is re-enabled if the
            // request fails or is cancelled.
            animateSuperLikeAction();
            doSuperLike();
        });
    }

    @OnClick({R.id.user_info_chat, R.id.user_info_chat_button})
    void onChat() {
        FlurryEvents.logEvent(this, "Chat_page", "from", "user_details");
        // The last argument is true only when the viewer is not VIP.
        MessageUtils.showChatPage(this, People.fromProfile(userInfo), !UserInfoHolder.getInstance().getProfile().isVip());
    }

    @OnClick(R.id.user_info_vip_logo)
    void onVipLogoClick() {
        // For VIP viewers the badge does nothing. For others, the intro dialog's callback scrolls
        // the page back to the top 500 ms later.
        if (!UserInfoHolder.getInstance().getProfile().isVip()) {
            DialogFactory.showVipIntroDialog(this, PhotoUtils.getMediaUrl(userInfo.getHeadImage(), 1, userInfo.getId()), () -> {
                mainScrollView.postDelayed(() -> mainScrollView.scrollTo(0, 0), 500);
            });
        }
    }

    @OnClick(R.id.user_voice_play_btn)
    void onVoicePlayOrStop() {
        // A helper that is not ready is treated like one that is playing: the tap stops playback
        // and resets the icons instead of starting again.
        if (audioHelper.isAudioPlaying() || !audioHelper.isReady()) {
            audioHelper.stopVoicePlaying(new AudioHelper.OnAudioPlayListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onStop() {
                    voicePlayButton.setImageResource(R.drawable.play_icon);
                    voiceAnimView.setImageResource(R.drawable.audio_play_00001);
                }

                @Override
                public void onError() {
                    voicePlayButton.setImageResource(R.drawable.play_icon);
                    voiceAnimView.setImageResource(R.drawable.audio_play_00001);
                }
            });
        } else {
            // The loading spinner stays visible until onStart or onError hides it.
            voiceLoadAnimView.setVisibility(View.VISIBLE);
            audioHelper.playVoice(userInfo.getVoiceIntro(), userInfo.getId(), 4, new AudioHelper.OnAudioPlayListener() {
                @Override
                public void onStart() {
                    voiceLoadAnimView.setVisibility(View.GONE);
                    voicePlayButton.setImageResource(R.drawable.stop_icon);
                    // A new frame animation is loaded and started on every start. onStop and
                    // onError put back the first frame as a still image.
                    AnimationDrawable audioAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.audio_play_mov);
                    voiceAnimView.setImageDrawable(audioAnim);
                    audioAnim.start();
                }

                @Override
                public void onStop() {
                    voicePlayButton.setImageResource(R.drawable.play_icon);
                    voiceAnimView.setImageResource(R.drawable.audio_play_00001);
                }

                @Override
                public void onError() {
                    voiceLoadAnimView.setVisibility(View.GONE);
                    voicePlayButton.setImageResource(R.drawable.play_icon);
                    voiceAnimView.setImageResource(R.drawable.audio_play_00001);
                    ToastUtil.showLong("Please try again");
                }
            });
        }
    }

    /**
     * The moments page receives the user id and gender, the same extras the moment grid cells
     * send.
     */
    @OnClick(R.id.user_info_moment)
    void onMomentClick() {
        Intent intent = new Intent(this, UserMomentActivity.class);
        intent.putExtra("user_id", userInfo.getId());
        intent.putExtra("gender", userInfo.getGender());
        startNextActivity(intent);
    }

    /**
     * Closes this page first, then posts the LIKE card action 600 ms later on the main thread, so
     * the event arrives while the card screen is coming back.
     */
    @OnClick(R.id.user_info_like)
    void onLike() {
        onBack();
        new Handler().postDelayed(() -> EventBus.getDefault().post(new CardActionEvent(userInfo.getId(), CardAction.LIKE)), 600);
    }

    @OnClick(R.id.user_info_nope)
    void onDislike() {
        onBack();
        // Same flow as onLike, but posts the DISLIKE action.
        new Handler().postDelayed(() -> EventBus.getDefault().post(new CardActionEvent(userInfo.getId(), CardAction.DISLIKE)), 600);
    }

    @OnClick(R.id.user_info_album_preview)
    void onAlbumPreview() {
        // Opens the photo browser on the head image only.
        CommonUtil.openPhotoBrowser(this, userInfo.getId(), userInfo.getHeadImage(), 1);
    }

    @OnClick(R.id.user_info_guide)
    void onGuideClick() {
        guideView.setVisibility(View.GONE);
    }

    /**
     * Called once from onCreate, before the details load. It sets up parts that do not depend on
     * the full profile.
     */
    private void initView() {
        initHeadImage();
        if (!CommonUtil.empty(userInfo.getNickname())) {
            nickView.setText(userInfo.getNickname());
        }
        // Hides the report and block menu button on the viewer's own page.
        moreButton.setVisibility(CommonUtil.isOwner(userInfo.getId()) ? View.GONE : View.VISIBLE);
        // The adapter is created here but attached to the pager only in renderAlumPager, after the
        // pages exist.
        albumAdapter = new AlbumPagerAdapter();
        // Adds a white spinner with a 2 dp stroke for the voice loading state. It is started once
        // and shown only while a voice intro is loading.
        CircularProgressDrawable drawable = new CircularProgressDrawable(Color.WHITE, SmartUtil.dp2px(2f));
        voiceLoadAnimView.setImageDrawable(drawable);
        drawable.start();
        // Hides the like animation when it ends or is cancelled. Because the update listener below
        // cancels it halfway, the cancel path is the one normally taken.
        likeAnimView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                likeAnimView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                likeAnimView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        // Only the first half of the like animation is played
        likeAnimView.addAnimatorUpdateListener(animation -> {
            // Cancelling here fires onAnimationCancel above, which hides the view.
            if (animation.getAnimatedFraction() > 0.5) {
                likeAnimView.cancelAnimation();
            }
        });
    }

    /**
     * Loads the avatar with a corner radius of 10 and a placeholder. With no head image, nothing
     * is loaded.
     */
    private void initHeadImage() {
        if (!CommonUtil.empty(userInfo.getHeadImage())) {
            Glide.with(this).load(PhotoUtils.getMediaUrl(userInfo.getHeadImage(), 1, userInfo.getId()))
                    .transform(new RoundCornerTransform(10f))
                    .placeholder(R.drawable.empty_image_c10).into(avatarView);
        }
    }

    /**
     * The pager is built only when public photos exist; a head image alone shows no album. With
     * two public photos, albumList becomes [head, p1, p2], giving three pages, an offscreen limit
     * of 2 and three indicator marks.
     */
    private void renderAlumPager() {
        if (!CommonUtil.empty(userInfo.getPublicPhotoList())) {
            albumList.add(userInfo.getHeadImage());
            albumList.addAll(userInfo.getPublicPhotoList());

            for (int i = 0; i < albumList.size(); ++i) {
                String photo = albumList.get(i);
                // Each page is inflated without a parent; the pager attaches it later in
                // instantiateItem.
                View v = LayoutInflater.from(this).inflate(R.layout.layout_image_pager, null);
                ImageView imageView = v.findViewById(R.id.pf_image);
                Glide.with(this).load(PhotoUtils.getMediaUrl(photo, 1, userInfo.getId()))
                        .transform(new RoundCornerTransform(10f))
                        .placeholder(R.drawable.empty_image_c10).into(imageView);
                // Copies i into a final local for the lambda. Tapping a page opens the browser at
                // that index over the whole albumList.
                int index = i;
                imageView.setOnClickListener(view -> CommonUtil.openPhotoBrowser(this, userInfo.getId(), index, new ArrayList<View>(), albumList, 1,false));
                photoViewList.add(v);
            }

            // With a limit of size minus one, every page stays within the offscreen range, so the
            // pager keeps all prebuilt views attached.
            albumPager.setOffscreenPageLimit(photoViewList.size() - 1);
            albumPager.setAdapter(albumAdapter);
            // The pager is shown 200 ms after its adapter is set. The null check covers the case
            // where the activity was destroyed and unbound in the meantime.
            albumPager.postDelayed(() -> {
                if (null != albumPager) {
                    albumPager.setVisibility(View.VISIBLE);
                }
            }, 200);
            albumIndicator.setVisibility(View.VISIBLE);
            albumIndicator.createIndicators(photoViewList.size());
            albumPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {
                    // Keeps the line indicator on the same index as the selected page.
                    albumIndicator.select(i);
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
        }
    }

    /**
     * Builds a vertical list whose rows come from ProfileHelper.getProfileInfoList for this user.
     */
    private void renderProfileList() {
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        profileListView.setLayoutManager(manager);
        ProfileItemAdapter adapter = new ProfileItemAdapter(this, ProfileHelper.getProfileInfoList(userInfo));
        profileListView.setAdapter(adapter);
    }

    /**
     * The voice section is shown only when a voice intro exists, with its length formatted into
     * the voice_s string.
     */
    private void renderVoiceIntro() {
        if (!CommonUtil.empty(userInfo.getVoiceIntro())) {
            voiceFrame.setVisibility(View.VISIBLE);
            voiceLengthView.setText(getString(R.string.voice_s, userInfo.getVoiceLength()));
        }
    }

    /**
     * Central render step, called once per load path. It returns early when there is no user, or
     * when views were unbound because actionFrame is null.
     */
    private void updateView() {
        if (CommonUtil.empty(userInfo) || null == actionFrame) {
            return;
        }
        showWink = UserInfoHolder.getInstance().getProfile().isFemale() && !userInfo.isFemale();
        // The two action bars are exclusive. Opened from swipe, only swipeActionFrame shows;
        // otherwise only actionFrame shows. On the viewer's own page both are hidden.
        actionFrame.setVisibility((isFromSwipe || CommonUtil.isOwner(userInfo.getId())) ? View.GONE : View.VISIBLE);
        swipeActionFrame.setVisibility((!isFromSwipe || CommonUtil.isOwner(userInfo.getId())) ? View.GONE : View.VISIBLE);
        nickView.setText(userInfo.getNickname());
        // Posted so it runs after layout. It reserves 140 dp, plus 30 dp each for the VIP and
        // verified badges, and gives the nickname the rest. For example, a VIP and verified user
        // reserves 200 dp, so the nickname width is the screen width minus 200 dp in pixels.
        nickView.post(() -> {
            int width = UiViewHelper.getScreenWidth(this);
            boolean hasVIPLogo = userInfo.isVip();
            int uiWidth = 140 + (hasVIPLogo ? 30 : 0) + (userInfo.isVerified() ? 30 : 0);
            width -= CommonUtil.dip2px(UserInfoActivity.this, uiWidth);
            UiViewHelper.resetViewWidth(nickView, width);
        });
        // The age int is boxed to Integer only to call toString.
        ageView.setText(((Integer) ProfileHelper.getAge(userInfo.getBirthday())).toString());
        vipIcon.setVisibility(userInfo.isVip() ? View.VISIBLE : View.GONE);
        verifyIcon.setVisibility(userInfo.isVerified() ? View.VISIBLE : View.GONE);
        // The about-me section is hidden when the text is empty.
        if (CommonUtil.empty(userInfo.aboutMe)) {
            aboutMeFrame.setVisibility(View.GONE);
        } else {
            aboutMeView.setText(userInfo.aboutMe);
        }
        renderAlumPager();
        renderWinkButton();
        renderSuperLikeButton();
        renderProfileList();
        renderVoiceIntro();
        renderHobbyView();
        renderMomentView();
        showGuideIfNeed();
    }

    /**
     * Returns the location description, adding the formatted distance in parentheses only when the
     * distance is strictly between 0 and 200. A distance of 0, as set on the own page, or 250
     * gives the location alone.
     */
    private String getLocationAndDistance() {
        StringBuffer sb = new StringBuffer();
        sb.append(ProfileHelper.getLocationDescription(userInfo));
        if (userInfo.getDistance() > 0 && userInfo.getDistance() < 200) {
            sb.append(" (");
            sb.append(CommonUtil.formatDistance(userInfo.getDistance()));
            sb.append(")");
        }
        return sb.toString();
    }

    /**
     * A cache hit renders at once with no request; a miss goes to the server.
     */
    private void loadUserDetails() {
        People user = UserCache.getPeople(userInfo.getId());
        if (null != user) {
            this.userInfo = user;
            updateView();
        } else {
            loadUserDetailsFromServer();
        }
    }

    /**
     * Sends the session token and the viewed user's id to "me/intro". Success parses, caches and
     * renders the user; cancel closes the page; failure shows a dialog that closes the page on OK.
     */
    private void loadUserDetailsFromServer() {
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("check_user_id", userInfo.getId());
        NetworkService.getInstance().submitRequest(this, "me/intro", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                // userInfo is overwritten before the null check, so after a failed parse the page
                // closes without rendering.
                userInfo = People.fromJSON(response);
                if (null == userInfo) {
                    showErrorMessage(TAG, "Load user details failed", response);
                    finishAndBack();
                    return;
                }
                UserCache.savePeople(userInfo);
                updateView();
            }

            @Override
            public void onCancel() {
                finishAndBack();
            }

            @Override
            public void onFail(JSONObject response) {
                int error = response.optInt("error_code");
                String errorMsg = getString(ErrorCode.getErrorMessageResource(error));
                // Error code 156 replaces the generic message with the blocked-by string, filled
                // twice with the nickname from the intent copy, because a failure does not
                // overwrite userInfo.
                if (error == 156) {
                    errorMsg = getString(R.string.is_blocked_by, userInfo.getNickname(), userInfo.getNickname());
                }
                DialogFactory.showCustomAlertDialog(UserInfoActivity.this, getString(R.string.error),
                        errorMsg, false, R.string.ok, (d, v) -> onBackPressed(), R.string.cancel, null);
            }
        });
    }

    /**
     * Holds the icon and text views of one profile row, so binding does not search the view tree
     * again.
     */
    private static class ProfileItemViewHolder extends RecyclerView.ViewHolder {

        ImageView itemIcon;
        TextView itemLabelView;

        public ProfileItemViewHolder(@NonNull View itemView) {
            super(itemView);
            itemIcon = itemView.findViewById(R.id.profile_item_icon);
            itemLabelView = itemView.findViewById(R.id.profile_item_text);
        }
    }

    /**
     * Uses the list it is given directly; the item count follows that list's size.
     */
    private static class ProfileItemAdapter extends RecyclerView.Adapter<ProfileItemViewHolder> {
        Context mContext;
        List<ProfileInfoItem> items;

        ProfileItemAdapter(Context context, List<ProfileInfoItem> list) {
            mContext = context;
            items = list;
        }

        @NonNull
        @Override
        public ProfileItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.layout_profile_item, parent, false);
            return new ProfileItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ProfileItemViewHolder viewHolder, int position) {
            ProfileInfoItem item = items.get(position);
            // Entries that CommonUtil.empty treats as empty are not bound.
            if (CommonUtil.empty(item)) {
                return;
            }
            viewHolder.itemIcon.setImageResource(item.iconRes);
            viewHolder.itemLabelView.setText(item.content);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Serves prebuilt page views from photoViewList. The page view itself is the key object, so
     * isViewFromObject compares identity, instantiateItem adds the stored view, and destroyItem
     * removes that same view.
     */
    private class AlbumPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photoViewList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = photoViewList.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(photoViewList.get(position));
        }
    }

    private void showReportPopupMenu() {
        // Each menu choice first dismisses the menu. Block closes this page through onBackPressed
        // once blocking completes; report opens the abuse report for this user.
        DialogPlus dialog = PopupMenuFactory.createPopupMenu(this, R.layout.popmenu_report_options, (dialog1, item) -> {
            dialog1.dismiss();
            switch (item.getId()) {
                case R.id.report_options_block:
                    CommonUtil.blockUser(UserInfoActivity.this, userInfo.getId(), UserInfoActivity.this::onBackPressed);
                    break;
                case R.id.report_options_report:
                    CommonUtil.openReportAbuse(this, userInfo.getId());
                    break;
            }
        }, true);
        dialog.show();
    }

    /**
     * Plays the kiss frame animation for 2600 ms, then hides it and re-renders the wink buttons,
     * which are hidden now that canFlirt is false. If loading the frames runs out of memory, the
     * animation is skipped and the buttons are hidden at once.
     */
    private void animateFlirtAction() {
        try {
            AnimationDrawable drawable = (AnimationDrawable) getResources().getDrawable(R.drawable.kiss_sel_mov);
            winkAnimView.setVisibility(View.VISIBLE);
            winkAnimView.setImageDrawable(drawable);
            drawable.start();
            winkAnimView.postDelayed(() -> {
                // The view can be unbound by the time the delay ends, hence the null check.
                if (null != winkAnimView) {
                    winkAnimView.setVisibility(View.GONE);
                }
                userInfo.setCanFlirt(false);
                renderWinkButton();
            }, 2600);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "Out of memory when playing flirt animation", e);
            userInfo.setCanFlirt(false);
            renderWinkButton();
        }
    }

    /**
     * Visibility follows canFlirt only, in both send-wink and flirt modes. The null guard covers
     * calls that arrive after unbinding.
     */
    private void renderWinkButton() {
        if (null == winkButton || null == swipeWinkButton) {
            return;
        }
        winkButton.setVisibility(userInfo.canFlirt() ? View.VISIBLE : View.GONE);
        swipeWinkButton.setVisibility(userInfo.canFlirt() ? View.VISIBLE : View.GONE);
    }

    private void renderHobbyView() {
        // The section shows if either hobby field is non-empty. The labels come from hobbies
        // through match_hobby_list when it is present, and otherwise from hobby through
        // hobby_list.
        hobbyView.setVisibility(CommonUtil.empty(userInfo.getHobby()) && CommonUtil.empty(userInfo.hobbies) ? View.GONE : View.VISIBLE);
        List<String> labels = !CommonUtil.empty(userInfo.hobbies) ? Dictionary.getMultiItemList(R.array.match_hobby_list, ProfileHelper.getHobbyList(userInfo.hobbies)) :
                Dictionary.getMultiItemList(R.array.hobby_list, ProfileHelper.getHobbyList(userInfo.hobby));
        hobbyLabelView.setStaticLabels(labels);
    }

    private void renderMomentView() {
        // The moments section and its grid appear only when the user has at least one moment.
        momentView.setVisibility(userInfo.getMomentList().size() > 0 ? View.VISIBLE : View.GONE);
        if (userInfo.getMomentList().size() > 0) {
            MomentAdapter adapter = new MomentAdapter(this, userInfo.getMomentList(), userInfo.getId(), userInfo.getGender());
            momentGridView.setAdapter(adapter);
        }
    }

    /**
     * Only disables super like and redraws both buttons in the disabled state; doSuperLike
     * re-enables them on cancel or failure.
     */
    private void animateSuperLikeAction() {
        userInfo.setCanSuperLike(false);
        renderSuperLikeButton();
    }

    /**
     * Shows moment thumbnails in a grid. Every cell opens the same moments page for this user.
     */
    private static class MomentAdapter extends BaseAdapter {
        Context context;
        List<String> momentList;
        String userId;
        int userGender;

        MomentAdapter(Context context, List<String> list, String id, int gender) {
            this.context = context;
            this.momentList = list;
            this.userId = id;
            this.userGender = gender;
        }

        @Override
        public int getCount() {
            return momentList.size();
        }

        @Override
        public Object getItem(int position) {
            return momentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(context).inflate(R.layout.layout_user_moment_item, null);
            // Cells are square, a quarter of the screen width minus 92 dp. On a 1080 px screen at
            // density 3, 92 dp is 276 px, so each cell is (1080 - 276) / 4 = 201 px.
            int width = (UiViewHelper.getScreenWidth(context) - CommonUtil.dip2px(context, 92f)) / 4;
            v.setLayoutParams(new ViewGroup.LayoutParams(width, width));
            ImageView momentImage = v.findViewById(R.id.moment_image);
            Glide.with(context).load(PhotoUtils.getMediaUrl(momentList.get(position), 8, userId))
                    .apply(RequestOptions.bitmapTransform(new RoundCornerTransform(5f)))
                    .placeholder(R.drawable.empty_image).into(momentImage);
            // The "more" overlay appears only on the fourth cell, at position 3.
            v.findViewById(R.id.moment_more).setVisibility(position == 3 ? View.VISIBLE : View.GONE);
            v.setOnClickListener(view -> {
                Intent intent = new Intent(context, UserMomentActivity.class);
                intent.putExtra("user_id", userId);
                intent.putExtra("gender", userGender);
                ((BaseActivity) context).startNextActivity(intent, 1);
            });
            return v;
        }

    }

    /**
     * Plays the like animation; the listeners from initView stop it halfway and hide it.
     */
    private void showWinkAnim() {
        likeAnimView.setVisibility(View.VISIBLE);
        likeAnimView.playAnimation();
    }

    private void renderSuperLikeButton() {
        // Both super-like buttons show the normal drawable while canSuperLike is true, and the
        // disabled drawable otherwise.
        superLikeButton.setImageResource(userInfo.canSuperLike() ? R.drawable.btn_superlike_sh : R.drawable.btn_superlike_d_sh);
        swipeSuperLikeButton.setImageResource(userInfo.canSuperLike() ? R.drawable.btn_superlike_sh : R.drawable.btn_superlike_d_sh);
    }

    /**
     * On success, 20 coins are deducted locally and the cache entry is dropped so a later open
     * reloads this user. Cancel and failure re-enable the button; failure also shows a message.
     */
    private void doSuperLike() {
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("option", "super_like");
        params.put("uid", userInfo.getId());
        NetworkService.getInstance().submitRequest("search/action", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                // The success dialog stays on screen for 2000 ms.
                ProfileHelper.changeCoins(-20);
                UserCache.removePeople(userInfo.getId());
                DialogFactory.showSuperLikeSuccessDialog(UserInfoActivity.this, userInfo.nickname, 2000L, null);

            }

            @Override
            public void onCancel() {
                userInfo.setCanSuperLike(true);
                // The null check skips redrawing when the response arrives after the views were
                // unbound; the flag is still restored.
                if (null != superLikeButton) {
                    renderSuperLikeButton();
                }
            }

            @Override
            public void onFail(JSONObject response) {
                userInfo.setCanSuperLike(true);
                if (null != superLikeButton) {
                    renderSuperLikeButton();
                }
                ToastUtil.showLong(getString(ErrorCode.getErrorMessageResource(response.optInt("error_code"))));
            }
        });
    }

    /**
     * Shows the guide overlay once across all pages, using an int flag in the "flags" preferences.
     * The text names her or him based on the viewed user's gender.
     */
    private void showGuideIfNeed() {
        int doneFlag = CougarDApp.getSharedPreferenceUtils().getIntData("flags", "show_user_info_guide");
        if (doneFlag != 1) {
            guideView.setVisibility(View.VISIBLE);
            guideTextView.setText(getString(R.string.user_info_guide, getString(null != userInfo && userInfo.isFemale() ? R.string.her : R.string.him)));
            Animation a = AnimationUtils.loadAnimation(this, R.anim.move_up);
            guideIcon.setAnimation(a);
            a.start();
            // The flag is written as soon as the guide is shown, so it never appears again, even
            // if it was never tapped.
            CougarDApp.getSharedPreferenceUtils().updatePreference("flags", "show_user_info_guide", 1);
        }
    }
}
