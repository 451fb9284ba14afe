/*
 * Connects the user profile activity to its layout. The constructor looks up each required view
 * under a root view, stores it in the activity's fields and attaches click listeners that call the
 * activity's handler methods. unbind reverses this by nulling those fields and removing the
 * listeners. The layout must already be set, because a missing id or a view of the wrong type
 * throws during lookup, and unbind may run only once. Several buttons share a handler: two views
 * call onWink, two call onSuperLike and two call onChat.
 */
package com.dradefen.cougard.presentation.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.view.LineIndicator;
import com.dradefen.cougard.presentation.view.WrappedLabelLayout;

public class UserInfoActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets this to null, which is how a second unbind call is
   * detected.
   */
  private UserInfoActivity target;

  /**
   * Each clicked view is kept here so unbind can detach its listener. Six of them, from back
   * through dislike, have no matching activity field, so these fields are the binding's only
   * reference to those views.
   */
  private View avatarClickView;
  private View winkSwipeClickView;
  private View winkClickView;
  private View superLikeClickView;
  private View superLikeSwipeClickView;
  private View moreClickView;
  private View vipLogoClickView;
  private View voicePlayClickView;
  private View guideClickView;
  private View backClickView;
  private View chatClickView;
  private View msgClickView;
  private View momentMaskClickView;
  private View likeClickView;
  private View dislikeClickView;

  /**
   * Uses the activity window's decor view as the search root, so the whole window is searched and
   * setContentView must already have run.
   */
  public UserInfoActivity_ViewBinding(UserInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * A missing id or a wrongly typed view throws IllegalStateException from Utils, and the quoted
   * field or method text goes into its message. The layout must therefore contain every id used
   * below.
   */
  public UserInfoActivity_ViewBinding(final UserInfoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView returns a plain View, so the same object can be cast for the ImageView
    // field and also receive the click listener.
    view = Utils.findRequiredView(source, R.id.user_info_avatar, "field 'avatarView' and method 'onAlbumPreview'");
    target.avatarView = Utils.castView(view, R.id.user_info_avatar, "field 'avatarView'", ImageView.class);
    avatarClickView = view;
    // The anonymous listener holds the final target parameter, which is why unbind removes it. The
    // debouncing base class drops a click that arrives before it re-enables clicks on the main
    // thread, so a quick double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAlbumPreview();
      }
    });
    // Views bound with findRequiredViewAsType only get a typed reference in the activity; they get
    // no listener.
    target.albumPager = Utils.findRequiredViewAsType(source, R.id.user_info_album, "field 'albumPager'", ViewPager.class);
    target.albumIndicator = Utils.findRequiredViewAsType(source, R.id.user_info_album_indicator, "field 'albumIndicator'", LineIndicator.class);
    target.actionFrame = Utils.findRequiredView(source, R.id.user_info_action, "field 'actionFrame'");
    target.swipeActionFrame = Utils.findRequiredView(source, R.id.user_info_action_swipe, "field 'swipeActionFrame'");
    // The swipe wink button and the regular wink button below both route to onWink, each through
    // its own listener and its own kept view.
    view = Utils.findRequiredView(source, R.id.user_info_wink_button, "field 'swipeWinkButton' and method 'onWink'");
    target.swipeWinkButton = view;
    winkSwipeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWink();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_info_wink, "field 'winkButton' and method 'onWink'");
    target.winkButton = view;
    winkClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWink();
      }
    });
    // Super like is bound twice, once for the plain button and once for the swipe button. Both are
    // ImageView fields that call onSuperLike.
    view = Utils.findRequiredView(source, R.id.user_info_super_like_nor, "field 'superLikeButton' and method 'onSuperLike'");
    target.superLikeButton = Utils.castView(view, R.id.user_info_super_like_nor, "field 'superLikeButton'", ImageView.class);
    superLikeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSuperLike();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_info_super_like_button, "field 'swipeSuperLikeButton' and method 'onSuperLike'");
    target.swipeSuperLikeButton = Utils.castView(view, R.id.user_info_super_like_button, "field 'swipeSuperLikeButton'", ImageView.class);
    superLikeSwipeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSuperLike();
      }
    });
    // A click on the view stored as moreButton calls onBlock.
    view = Utils.findRequiredView(source, R.id.user_info_more, "field 'moreButton' and method 'onBlock'");
    target.moreButton = view;
    moreClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBlock();
      }
    });
    target.nickView = Utils.findRequiredViewAsType(source, R.id.user_info_nickname, "field 'nickView'", TextView.class);
    // The VIP logo is both a field and a click target. The verify logo bound next to it is a field
    // only.
    view = Utils.findRequiredView(source, R.id.user_info_vip_logo, "field 'vipIcon' and method 'onVipLogoClick'");
    target.vipIcon = view;
    vipLogoClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVipLogoClick();
      }
    });
    target.verifyIcon = Utils.findRequiredView(source, R.id.user_info_verify_logo, "field 'verifyIcon'");
    target.mainScrollView = Utils.findRequiredViewAsType(source, R.id.user_info_scroll_view, "field 'mainScrollView'", ScrollView.class);
    target.ageView = Utils.findRequiredViewAsType(source, R.id.user_info_age, "field 'ageView'", TextView.class);
    target.aboutMeFrame = Utils.findRequiredView(source, R.id.user_info_about_me_fr, "field 'aboutMeFrame'");
    target.aboutMeView = Utils.findRequiredViewAsType(source, R.id.user_info_about_me, "field 'aboutMeView'", TextView.class);
    target.profileListView = Utils.findRequiredViewAsType(source, R.id.user_info_profile_content, "field 'profileListView'", RecyclerView.class);
    target.winkAnimView = Utils.findRequiredViewAsType(source, R.id.user_info_wink_anim, "field 'winkAnimView'", ImageView.class);
    target.likeAnimView = Utils.findRequiredViewAsType(source, R.id.user_info_like_anim, "field 'likeAnimView'", LottieAnimationView.class);
    target.voiceFrame = Utils.findRequiredView(source, R.id.user_info_voice, "field 'voiceFrame'");
    // In the voice section only the play button takes clicks. The loading and playback animation
    // views and the length text are plain fields.
    view = Utils.findRequiredView(source, R.id.user_voice_play_btn, "field 'voicePlayButton' and method 'onVoicePlayOrStop'");
    target.voicePlayButton = Utils.castView(view, R.id.user_voice_play_btn, "field 'voicePlayButton'", ImageView.class);
    voicePlayClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVoicePlayOrStop();
      }
    });
    target.voiceLoadAnimView = Utils.findRequiredViewAsType(source, R.id.user_voice_load_anim, "field 'voiceLoadAnimView'", ImageView.class);
    target.voiceAnimView = Utils.findRequiredViewAsType(source, R.id.user_info_void_play_mov, "field 'voiceAnimView'", ImageView.class);
    target.voiceLengthView = Utils.findRequiredViewAsType(source, R.id.user_info_voice_length, "field 'voiceLengthView'", TextView.class);
    target.hobbyView = Utils.findRequiredView(source, R.id.user_info_hobby, "field 'hobbyView'");
    target.hobbyLabelView = Utils.findRequiredViewAsType(source, R.id.user_info_hobby_content, "field 'hobbyLabelView'", WrappedLabelLayout.class);
    target.momentView = Utils.findRequiredView(source, R.id.user_info_moment, "field 'momentView'");
    target.momentGridView = Utils.findRequiredViewAsType(source, R.id.user_info_moment_grid, "field 'momentGridView'", GridView.class);
    // The guide view is clickable, but its text and icon children below are bound only as fields.
    view = Utils.findRequiredView(source, R.id.user_info_guide, "field 'guideView' and method 'onGuideClick'");
    target.guideView = view;
    guideClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGuideClick();
      }
    });
    target.guideTextView = Utils.findRequiredViewAsType(source, R.id.user_info_guide_text, "field 'guideTextView'", TextView.class);
    target.guideIcon = Utils.findRequiredView(source, R.id.user_info_guide_icon, "field 'guideIcon'");
    // From here on the views are bound for clicks only. The activity has no field for them, and
    // unbind reaches them only through the kept click views.
    view = Utils.findRequiredView(source, R.id.user_info_back, "method 'onBack'");
    backClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    // The chat button and the message button both call onChat, each through a separate kept view.
    view = Utils.findRequiredView(source, R.id.user_info_chat_nor, "method 'onChat'");
    chatClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChat();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_info_msg_button, "method 'onChat'");
    msgClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChat();
      }
    });
    // Taps on the moment mask, not the moment grid itself, call onMomentClick.
    view = Utils.findRequiredView(source, R.id.user_info_moment_mask, "method 'onMomentClick'");
    momentMaskClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMomentClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_info_like_button, "method 'onLike'");
    likeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLike();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_info_dislike_button, "method 'onDislike'");
    dislikeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDislike();
      }
    });
  }

  /**
   * Copies target into a local before nulling the field, so the rest of the method can still clear
   * the activity's fields. A second call finds the field null and throws.
   */
  @Override
  public void unbind() {
    UserInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls each view field set in the constructor, so the activity no longer holds views from its
    // old layout.
    target.avatarView = null;
    target.albumPager = null;
    target.albumIndicator = null;
    target.actionFrame = null;
    target.swipeActionFrame = null;
    target.swipeWinkButton = null;
    target.winkButton = null;
    target.superLikeButton = null;
    target.swipeSuperLikeButton = null;
    target.moreButton = null;
    target.nickView = null;
    target.vipIcon = null;
    target.verifyIcon = null;
    target.mainScrollView = null;
    target.ageView = null;
    target.aboutMeFrame = null;
    target.aboutMeView = null;
    target.profileListView = null;
    target.winkAnimView = null;
    target.likeAnimView = null;
    target.voiceFrame = null;
    target.voicePlayButton = null;
    target.voiceLoadAnimView = null;
    target.voiceAnimView = null;
    target.voiceLengthView = null;
    target.hobbyView = null;
    target.hobbyLabelView = null;
    target.momentView = null;
    target.momentGridView = null;
    target.guideView = null;
    target.guideTextView = null;
    target.guideIcon = null;

    // Removing each listener drops the anonymous listener's hold on the activity. Each kept view
    // is then nulled so this binding holds no views either.
    avatarClickView.setOnClickListener(null);
    avatarClickView = null;
    winkSwipeClickView.setOnClickListener(null);
    winkSwipeClickView = null;
    winkClickView.setOnClickListener(null);
    winkClickView = null;
    superLikeClickView.setOnClickListener(null);
    superLikeClickView = null;
    superLikeSwipeClickView.setOnClickListener(null);
    superLikeSwipeClickView = null;
    moreClickView.setOnClickListener(null);
    moreClickView = null;
    vipLogoClickView.setOnClickListener(null);
    vipLogoClickView = null;
    voicePlayClickView.setOnClickListener(null);
    voicePlayClickView = null;
    guideClickView.setOnClickListener(null);
    guideClickView = null;
    backClickView.setOnClickListener(null);
    backClickView = null;
    chatClickView.setOnClickListener(null);
    chatClickView = null;
    msgClickView.setOnClickListener(null);
    msgClickView = null;
    momentMaskClickView.setOnClickListener(null);
    momentMaskClickView = null;
    likeClickView.setOnClickListener(null);
    likeClickView = null;
    dislikeClickView.setOnClickListener(null);
    dislikeClickView = null;
  }
}
