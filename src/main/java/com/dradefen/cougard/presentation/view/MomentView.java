/*
 * Shows one social "moment" post as a compound layout: the sender header, the text, either an
 * image grid or a single video, like and comment counters, and a per-post action menu. A caller
 * builds the view (the show type picks the layout and must be set before inflation), then calls
 * setMoment, which binds every child view and chooses between the grid and video paths. The video
 * path becomes playable only after Glide has delivered a thumbnail, which sets isVideoReady;
 * autoPlay and stopVideo check that flag. Clicks on the view's children, and on items in the popup
 * menus it opens, all end up in the single onClick switch.
 */
package com.dradefen.cougard.presentation.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.Moment;
import com.dradefen.cougard.bean.People;
import com.dradefen.cougard.event.PlayMomentVideoEvent;
import com.dradefen.cougard.message.MessageUtils;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.activity.MomentCommentActivity;
import com.dradefen.cougard.presentation.activity.VideoPreviewActivity;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.glide.RoundCornerTransform;
import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;
import com.dradefen.cougard.presentation.view.dialog.PopupMenuFactory;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.DateTimeUtil;
import com.dradefen.cougard.tool.FlurryEvents;
import com.dradefen.cougard.tool.UiViewHelper;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MomentView extends LinearLayout implements View.OnClickListener {
    private final static String TAG = "MomentView";

    /**
     * Not read anywhere in this class.
     */
    private static final int DEFAULT_MAX_COUNT_LIKER_SHOW = 3;

    /**
     * Display modes held in showType. In SHOWING_IN_DETAIL the action icon and "more" link are
     * hidden, comment clicks do nothing and video start is not broadcast. SHOWING_IN_USER_LIST
     * only changes which layout is inflated.
     */
    public final static int SHOWING_IN_LIST = 1;
    public final static int SHOWING_IN_DETAIL = 2;
    public final static int SHOWING_IN_USER_LIST = 3;
    private int showType = SHOWING_IN_LIST;

    private LinearLayout mainFrame;
    private TextView contentView;
    private View contentMoreView;
    private ImageView senderAvatarView;
    private TextView senderNickView;
    private ImageView senderGenderIcon;
    private TextView senderAgeView;
    private ImageView senderVipIcon;
    private ImageView senderVerifyIcon;
    private ImageView actionIcon;

    private TextView createTimeView;
    private TextView locationView;

    private View videoFrame;
    private ImageView videoThumbnail;
    private VideoPlayView videoView;
    private Bitmap videoBitmap;
    private View videoPlayIcon;

    private View likeAction;
    private ImageView likeImage;
    private TextView likeNumView;
    private View commentAction;
    private TextView commentNumView;

    private ScrollGridView imageGridView;

    /**
     * True while the like animation runs, so that repeated taps in those 1300 ms do not send more
     * like requests.
     */
    private boolean disableLike = false;
    private Moment moment;

    private CallBack mCallBack;
    private OnLikeActionListener likeActionListener;

    /**
     * Stored by setIndex but not read elsewhere in this class.
     */
    private int indexInList = 0; // 在列表中的序号

    /**
     * Raw screen coordinates of the last ACTION_DOWN on the video, compared on ACTION_UP to tell a
     * tap from a drag.
     */
    private float touchX;
    private float touchY;

    private View bottomView;

    /**
     * Becomes true only when the video thumbnail finishes loading, and is reset to false whenever
     * a different video is bound. startVideo and stopVideo touch the player only while it is true.
     */
    private boolean isVideoReady;

    public MomentView(Context context) {
        super(context);
        initView(context);
    }

    public MomentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The styled attribute must be read before initView, because initView picks the layout
        // from showType.
        initTypedArray(context, attrs);
        initView(context);
    }

    public MomentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTypedArray(context, attrs);
        initView(context);
    }

    public MomentView(Context context, int showType) {
        super(context);
        // Assigned before initView for the same reason: the layout choice depends on it.
        this.showType = showType;
        initView(context);
    }

    private void initTypedArray(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MomentView);
        // Reads the first attribute of the MomentView styleable; an XML instance without it falls
        // back to SHOWING_IN_LIST.
        this.showType = array.getInt(0, SHOWING_IN_LIST);
        array.recycle();
    }


    private void initView(Context context) {
        // The user-list layout may lack some views (gender icon, age), which is why setMoment
        // null-checks those two.
        if(showType == SHOWING_IN_USER_LIST) {
            LayoutInflater.from(context).inflate(R.layout.layout_moment_user, this, true);
        } else {
            LayoutInflater.from(context).inflate(R.layout.layout_moment_view, this, true);
        }
        mainFrame = (LinearLayout) findViewById(R.id.moment_frame);
        contentView = (TextView) findViewById(R.id.moment_content);
        contentMoreView = findViewById(R.id.moment_content_more);
        senderAvatarView = (ImageView) findViewById(R.id.moment_sender_avatar);
        senderNickView = (TextView) findViewById(R.id.moment_sender_name);
        senderGenderIcon = (ImageView)findViewById(R.id.moment_gender_icon);
        senderAgeView = (TextView)findViewById(R.id.moment_age);
        senderVipIcon = (ImageView) findViewById(R.id.moment_sender_vip);
        senderVerifyIcon = (ImageView) findViewById(R.id.moment_sender_verify);
        actionIcon = (ImageView) findViewById(R.id.moment_action);

        createTimeView = (TextView) findViewById(R.id.moment_create_time);
        locationView = (TextView) findViewById(R.id.moment_location);

        videoFrame = findViewById(R.id.moment_video_fr);
        videoPlayIcon = findViewById(R.id.moment_video_play_icon);
        videoThumbnail = (ImageView) findViewById(R.id.moment_video_thumbnail);
        videoView = (VideoPlayView) findViewById(R.id.moment_video);

        likeAction = findViewById(R.id.moment_like_action);
        likeAction.setOnClickListener(this);
        likeImage = (ImageView) findViewById(R.id.moment_like_icon);
        likeNumView = (TextView) findViewById(R.id.moment_like_num);
        commentAction = findViewById(R.id.moment_comment_action);
        commentNumView = (TextView) findViewById(R.id.moment_comment_num);
        imageGridView = (ScrollGridView) findViewById(R.id.moment_image_grid);
        bottomView = findViewById(R.id.moment_view_bottom);

    }

    /**
     * Must be called before any of the video or like methods, since they read the moment field. It
     * can be called again on the same view to rebind it to another moment.
     */
    public void setMoment(Moment data) {
        this.moment = data;
        if(CommonUtil.empty(data.getContent())) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(data.getContent());
        }
        // In the detail mode no click listeners are attached here to the content, "more" link,
        // avatar or action icon.
        if(showType == SHOWING_IN_DETAIL) {
            actionIcon.setVisibility(View.GONE);
            contentMoreView.setVisibility(View.GONE);
        } else {
            contentView.setOnClickListener(this);
            contentMoreView.setOnClickListener(this);
            senderAvatarView.setOnClickListener(this);
            actionIcon.setOnClickListener(this);
        }

        commentAction.setOnClickListener(this);

        View sayHi = findViewById(R.id.moment_say_hi);
        // The say-hi button is hidden on the viewer's own posts.
        sayHi.setVisibility(CommonUtil.isOwner(moment.getSenderId()) ? View.GONE : View.VISIBLE);
        sayHi.setOnClickListener(this);

        String url = data.getSenderAvatar();
        Glide.with(getContext()).load(PhotoUtils.getMediaUrl(url, 1, data.getSenderId()))
                .circleCrop()
                .placeholder(R.drawable.empty_avatar).into(senderAvatarView);

        // This lambda replaces the listener set a few lines up, so an avatar click opens user
        // details with the sender's real gender.
        senderAvatarView.setOnClickListener(v -> {
            FlurryEvents.logEvent(getContext(),"User_detail_show",
                    "from", "moment_list");
            CommonUtil.openUserDetails((BaseActivity) getContext(), null,
                    new People(data.getSenderId(), data.getSenderNick(),
                            data.getSenderAvatar(), data.getSenderGender()));
        });
        senderNickView.setText(data.getSenderNick());
        senderNickView.setTextColor(getResources().getColor(
                data.isSenderVip() ? R.color.reply : R.color.black_333333));
        // Posted so it runs after the current layout pass. The nickname width becomes screen width
        // minus 120dp, minus 25dp for each VIP or verified badge. Example at 3 px/dp on a 1080 px
        // screen with both badges: 1080 - 170*3 = 570 px.
        senderNickView.post(()-> {
            UiViewHelper.resetViewWidth(senderNickView, UiViewHelper.getScreenWidth(getContext())
                    - CommonUtil.dip2px(getContext(),
                    120 + (data.isSenderVip() ? 25: 0) + (data.isSenderVerified() ? 25: 0)));
        });
        senderVipIcon.setVisibility(data.isSenderVip() ? VISIBLE: GONE);
        UiViewHelper.showAnimVipIcon(getContext(), senderVipIcon);

        senderVerifyIcon.setVisibility(data.isSenderVerified() ? VISIBLE: GONE);

        // The creation time is in seconds; multiplying by the long 1000L turns it into
        // milliseconds without int overflow.
        createTimeView.setText(DateTimeUtil.utcTimeFormat(data.getCreateTime() * 1000L, DateTimeUtil.stdPartSdf));
        if(senderGenderIcon != null && senderAgeView != null) {
            // A gender value of 1 selects the male icon, border and colour; any other value
            // selects the female ones.
            senderGenderIcon.setImageResource(data.getSenderGender() == 1
                    ? R.drawable.icon_male : R.drawable.icon_female);

            senderAgeView.setText(Integer.valueOf(data.getSenderAge()).toString());
            findViewById(R.id.moment_gender_age).setBackgroundResource(
                    data.getSenderGender() == 1 ? R.drawable.layout_border_gender_male
                            : R.drawable.layout_border_gender_female
            );
            senderAgeView.setTextColor(getResources().getColor(
                    data.getSenderGender() == 1 ? R.color.c_male : R.color.c_female
            ));
        }

        senderAgeView.setText(Integer.valueOf(data.getSenderAge()).toString());

        // The location row is hidden when the location is empty, and its text is only set
        // otherwise.
        findViewById(R.id.moment_location_fr).setVisibility(CommonUtil.empty(data.getLocation()) ? GONE : VISIBLE);
        if(!CommonUtil.empty(data.getLocation())) {
            locationView.setText(data.getLocation());
        }

        renderImageOrVideo(data);
        renderLikeView();
        renderCommentView(data.getCommentCount());

        // Always hidden after binding. A caller that wants it shown must call setBottomVisible
        // after setMoment.
        bottomView.setVisibility(GONE);
    }

    public void setBottomVisible(int visible) {
        if(bottomView != null) {
            bottomView.setVisibility(visible);
        }
    }

    private void renderImageOrVideo(Moment data) {
        // Only type 2 with a non-empty video path uses the video player. A type 2 post without a
        // video falls back to the image grid.
        if(data.getType() != 2 || CommonUtil.empty(data.getVideo())) {
            renderImageGrid(data);
        } else {
            renderVideo(data);
        }
    }

    public boolean isVideoReady() {
        return isVideoReady;
    }

    /**
     * Checks only the type, so it is true for a type 2 post even if it was rendered as a grid for
     * lack of a video path.
     */
    public boolean isVideoType() {
        return moment!= null && moment.getType() == 2;
    }

    /**
     * Fills the rect with the on-screen visible part of the video view; the rect stays empty if
     * there is no video view or nothing is visible.
     */
    public Rect getVideoRect() {
        Rect rect = new Rect();
        if (videoView != null) {
            videoView.getGlobalVisibleRect(rect);
        }
        return rect;
    }

    private void renderVideo(Moment data) {
        videoFrame.setVisibility(View.VISIBLE);
        imageGridView.setVisibility(View.GONE);

        // The video view's tag holds the path it was last bound to. Rebinding the same moment, for
        // example in a recycled list row, leaves the loaded player and thumbnail untouched.
        if(CommonUtil.isObjectEquals(videoView.getTag(), data.getVideo())) {
            return;
        }

        isVideoReady = false;

        setVideoViewSize(data.getVideoWidth(), data.getVideoHeight());

        videoView.setTag(data.getVideo());

        videoPlayIcon.setOnClickListener((view)-> {

        });
        videoThumbnail.setOnClickListener((view)-> {
        });

        // Both the player and the thumbnail load go through the URL returned by the app's proxy
        // cache server, not the raw media URL.
        String videoUrl = CougarDApp.getProxyCacheServer().getProxyUrl(
                PhotoUtils.getMediaUrl(data.getVideo(), 5, data.getSenderId()));

        videoView.setVideoPath(videoUrl);

        // Clears the old thumbnail so a reused view does not show the previous post's frame while
        // loading.
        videoThumbnail.setImageDrawable(null);
        // Glide loads a frame from the video URL as the thumbnail. Playback, tap handling and the
        // ready flag are wired only once that frame arrives.
        Glide.with(getContext()).load(videoUrl)
                .thumbnail(Glide.with(getContext()).load(videoUrl))
                .listener( new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide handle the failure normally. isVideoReady
                        // stays false, so autoPlay does nothing for this post.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable d, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        isVideoReady = true;

                        int width = d.getIntrinsicWidth();
                        int height = d.getIntrinsicHeight();

                        setVideoLayoutParams(width, height);
                        videoThumbnail.setImageDrawable(d);

                        // When playback ends, the play icon and thumbnail are shown again.
                        videoView.setOnCompletionListener(mediaPlayer -> MomentView.this.setVideoViewPlayStatus(false));

                        videoPlayIcon.setOnClickListener( (v) -> {
                            VideoPreviewActivity.startActivity(getContext(), videoUrl);
                        });
                        // Returning true consumes every touch on the video. A down/up pair that
                        // moved less than 10 px on both axes counts as a tap and opens the
                        // full-screen preview; larger moves are treated as drags and ignored.
                        videoView.setOnTouchListener((view, motionEvent) -> {
                            switch (motionEvent.getAction()) {
                                case MotionEvent.ACTION_DOWN :
                                    touchX = motionEvent.getRawX();
                                    touchY = motionEvent.getRawY();
                                    break;

                                case MotionEvent.ACTION_UP :
                                    if(Math.abs(motionEvent.getRawX() - touchX) < 10
                                        && Math.abs(motionEvent.getRawY() - touchY) < 10
                                    ) {
                                        VideoPreviewActivity.startActivity(getContext(), videoUrl);
                                    }
                                    break;
                            }
                            return true;
                        });

                        // Returning false lets Glide also place the drawable into videoThumbnail
                        // as usual.
                        return false;
                    }
                })
                .into(videoThumbnail);
    }

    /**
     * Hides the play icon and thumbnail while playing and shows them otherwise, so the thumbnail
     * covers the player when it is stopped.
     */
    private void setVideoViewPlayStatus(boolean isPlaying) {
        if(videoPlayIcon == null || videoView == null) {
            return;
        }
        videoPlayIcon.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        videoThumbnail.setVisibility(isPlaying ? View.GONE: View.VISIBLE);
    }

    /**
     * Sizes the video frame from the post's stored dimensions. Missing dimensions give a 170dp
     * square. Landscape videos are bounded by two thirds of the screen width, and other videos by
     * 170dp. Example, 1920x1080 on a 1080 px screen: limit 720, height 720*1080/1920 = 405, giving
     * 720x405. A 300x200 video gives limit 720 and height 480, but each side is capped, not
     * scaled, so it stays 300x200.
     */
    private void setVideoViewSize(int width, int height) {
        int defaultSize = CommonUtil.dip2px(getContext(), 170); // 正方形
        if(width == 0 || height == 0) {
            width = defaultSize;
            height = defaultSize;
        } else {
            int remainSpace;
            if(width > height) { // 横屏
                remainSpace = (int) (2 * UiViewHelper.getScreenWidth(getContext()) * 1.0f / 3);
            } else { // 竖屏
                remainSpace = CommonUtil.dip2px(getContext(), 170);
            }
            int newHeight = (int) (remainSpace * height * 1.0f / width); // 保持比例
            width = resetSize(width, remainSpace);
            height = resetSize(height, newHeight);
        }
        videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
    }

    /**
     * Returns the smaller of the two values, so sizes are only ever reduced.
     */
    private int resetSize(int size, int maxSize) {
        return size > maxSize ? maxSize : size;
    }

    private void setVideoLayoutParams(int width, int height) {

        // Acts only when the frame is exactly the 170dp square, as setVideoViewSize produces when
        // the post has no dimensions. Before layout the frame width is 0, so the method returns
        // without changes.
        if(videoFrame.getWidth() != videoFrame.getHeight()
            || videoFrame.getWidth() != CommonUtil.dip2px(getContext(), 170)) {
            return;
        }

        Log.i(TAG, "set video layout: " + width + "|" + height);
        ViewGroup.LayoutParams params = videoView.getLayoutParams();
        // Within that square, the player fills the width for a wide thumbnail, the height for a
        // tall one, and both for a square one.
        if (width > height) { // 期望宽铺满
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if(width < height) { // 期望高铺满
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        videoView.setLayoutParams(params);
    }

    /**
     * Does nothing until the thumbnail has loaded.
     */
    public void autoPlay() {
        startVideo();
    }

    private void startVideo() {
        if(isVideoReady) {
            videoView.start();
            setVideoViewPlayStatus(true);
            if(showType != SHOWING_IN_DETAIL) {
                // Posts this view on the default EventBus so that subscribers learn which moment
                // started playing. Detail mode skips the event.
                EventBus.getDefault().post(new PlayMomentVideoEvent(this));
            }
        }
    }

    /**
     * The play icon and thumbnail are restored even if the video never became ready; the player is
     * paused only if it is actually playing.
     */
    public void stopVideo() {
        setVideoViewPlayStatus(false);
        if(isVideoReady) {
            if(videoView.isPlaying()) {
                videoView.pause();
            }
        }
    }

    private void renderImageGrid(Moment data) {
        videoFrame.setVisibility(View.GONE);
        imageGridView.setVisibility(View.VISIBLE);

        // Exactly four images are laid out as 2x2. The grid width is two cells plus 10dp. Example
        // at 3 px/dp on 1080 px: cell (1080 - 19*3*2)/3 = 322, grid 322*2 + 30 = 674 px. Any other
        // count uses three columns at full width.
        if(data.getMomentImageList().size() == 4) {
            imageGridView.setNumColumns(2);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(calcMomentImageSize(3, 10) * 2 + CommonUtil.dip2px(getContext(), 10),
                    LayoutParams.WRAP_CONTENT);
            imageGridView.setLayoutParams(params);
        } else {
            imageGridView.setNumColumns(3);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            imageGridView.setLayoutParams(params);
        }

        imageGridView.setAdapter(new MomentImageAdapter(data.getMomentImageList()));
    }

    private void renderLikeView() {
        // Shows the count when it is positive, and otherwise the "like" label.
        likeNumView.setText(moment.getLikeCount() > 0 ? Integer.valueOf(moment.getLikeCount()).toString() : getContext().getString(R.string.like));
        likeImage.setImageResource(moment.isLiked() ? R.drawable.greate_sel : R.drawable.greate_icon);
    }

    public void renderCommentView(int count) {
        // Public so a caller can refresh the count after comments change; zero or negative shows
        // the "comment" label.
        commentNumView.setText(count > 0 ? Integer.valueOf(count).toString() : getContext().getString(R.string.comment));
    }

    public void setCallBack(CallBack callBack) {
        this.mCallBack = callBack;
    }
    public void setOnLikeActionListener(OnLikeActionListener listener) {
        this.likeActionListener = listener;
    }
    public void setIndex(int index) {
        this.indexInList = index;
    }

    public interface OnLikeActionListener {
        void onLike(boolean isLike);
    }

    public interface CallBack {
        void onComment(Moment moment);
        void onDelete(Moment moment);
    }



    /**
     * The endpoint is chosen from the like state before the flip, so the request matches the
     * user's action. The local state is updated here without inspecting any response. Liking plays
     * the animation and applies the flip and +1 after 1300 ms; unliking applies the flip and -1 at
     * once.
     */
    private void markMomentLikeOrUnlike(final Moment moment) {
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("uid", UserInfoHolder.getInstance().getProfile().getId());
        params.put("moment_id", moment.getMomentId());

        NetworkService.getInstance().submitRequest(moment.isLiked() ? "moment/unlike" : "moment/like", params, null);
        if(!moment.isLiked()) { // like
            AnimationDrawable anim = (AnimationDrawable) getResources().getDrawable(R.drawable.like_anim);
            likeImage.setImageDrawable(anim);
            anim.start();
            disableLike = true;
            likeImage.postDelayed( () -> {
                moment.setLiked(!moment.isLiked());
                moment.setLikeCount(moment.getLikeCount() + 1);
                renderLikeView();
                disableLike = false;
            }, 1300);
        } else { // unlike
            moment.setLiked(!moment.isLiked());
            moment.setLikeCount(moment.getLikeCount() - 1);
            renderLikeView();
        }
    }

    @Override
    public void onClick(View view) {
        // Handles both this view's own children and items from the popup menus, which
        // popupActionMenu feeds back into this method.
        switch (view.getId()) {
            case R.id.moment_sender_avatar:
                FlurryEvents.logEvent(getContext(), "User_detail_show",
                        "from", "moment_list_avatar");
                CommonUtil.openUserDetails((BaseActivity) getContext(), null,
                        new People(moment.getSenderId(), moment.getSenderNick(),
                        moment.getSenderAvatar(), 0));
                break;

            case R.id.moment_like_action:
                if(disableLike) {
                    break;
                }
                markMomentLikeOrUnlike(moment);
                break;

            case R.id.moment_comment_action:
                // Uses return rather than break; the effect is the same, since nothing follows the
                // switch.
                if(showType == SHOWING_IN_DETAIL) {
                    return;
                }
                // Only VIP users or the post's owner open the comment screen; others see a VIP
                // prompt.
                if(UserInfoHolder.getInstance().getProfile().isVip() || CommonUtil.isOwner(moment.getSenderId())) {
                    Intent intent = new Intent(getContext(), MomentCommentActivity.class);
                    intent.putExtra("moment_data", moment);
                    ((BaseActivity)getContext()).startNextActivity(intent, Activity.RESULT_FIRST_USER);
                } else {
                    DialogFactory.showMomentCommentVipDialog(getContext());
                }
                break;

            case R.id.moment_action:
                // Other people's posts offer report and block; the viewer's own posts offer
                // delete.
                if(!CommonUtil.isOwner(moment.getSenderId())) { //上报 & 屏蔽
                    popupActionMenu(R.layout.popmenu_report_options);
                } else { // 删除
                    popupActionMenu(R.layout.popmenu_delete_options);
                }
                break;

            case R.id.moment_say_hi:
                FlurryEvents.logEvent(getContext(),"Chat_page",
                        "from", "moment");
                MessageUtils.showChatPage((BaseActivity) getContext(),
                        new People(moment.getSenderId(), moment.getSenderNick(), moment.getSenderAvatar(), moment.getSenderGender()));
                break;

            case R.id.report_options_block:
                CommonUtil.blockUser(getContext(), moment.getSenderId(), null);
                break;

            case R.id.report_options_report:
                CommonUtil.openReportAbuse((BaseActivity) getContext(), moment.getSenderId());
                break;

            case R.id.delete_options_delete:
                if(mCallBack != null) {
                    // The delete callback runs 200 ms later, after the popup's dismiss has been
                    // handled.
                    postDelayed( ()-> {
                        mCallBack.onDelete(moment);
                    }, 200);

                }
                break;
        }
    }

    private void popupActionMenu(int layoutId ) {
        // Each popup item click first dismisses the menu, then passes the clicked item view to
        // onClick, whose ids select the block, report or delete case.
        PopupMenuFactory.createPopupMenu(getContext(), layoutId, (plus, view) -> {
            plus.dismiss();
            onClick(view);
        }, true).show();
    }

    /**
     * Backs the image grid with the moment's image URL list. The constructor stores the caller's
     * list reference.
     */
    private class MomentImageAdapter extends BaseAdapter {
        private List<String> mList = new ArrayList<String>();

        public MomentImageAdapter(List<String> list) {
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
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // A new layout is inflated for every position. Its root must be an ImageView for the
            // cast below.
            View viewRoot = LayoutInflater.from(getContext()).inflate(R.layout.layout_center_crop_image, null);
            String url = mList.get(position);
            int size = calcMomentImageSize(3, 5);
            viewRoot.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
            if(Build.VERSION.SDK_INT >= 21) {
                // On API 21 and later each cell gets a transition name from its position, for
                // shared-element transitions into the photo browser.
                viewRoot.setTransitionName("photo#" + position);
            }

            ImageView imageView = (ImageView) viewRoot;

            Glide.with(getContext()).load(PhotoUtils.getMediaUrl(url, 8, moment.getSenderId()))
                    .apply(RequestOptions.bitmapTransform(new RoundCornerTransform(5)))
                    .placeholder(R.drawable.empty_image).into(imageView);
            // Collects the grid's child views in order and passes them, with the URL list and the
            // tapped position, to the photo browser.
            viewRoot.setOnClickListener( (view) -> {
                ArrayList<View> list = new ArrayList<>();
                for(int i = 0; i < mList.size(); ++ i) {
                    list.add(MomentView.this.imageGridView.getChildAt(i));
                }
                CommonUtil.openPhotoBrowser((BaseActivity) MomentView.this.getContext(), moment.getSenderId(), position,
                        list, (ArrayList)mList, 8, false);
            });
            return viewRoot;
        }
    }


    /**
     * A single image gets a fixed 180dp cell. Otherwise the screen width minus (9 + padding)dp on
     * each side is split into num cells. Example at 3 px/dp on 1080 px with padding 5: (1080 -
     * 42*2)/3 = 332 px.
     */
    private int calcMomentImageSize(int num, int padding) {
        if(moment.getMomentImageList().size() == 1) {
            return CommonUtil.dip2px(getContext(), 180);
        }
        return (getResources().getDisplayMetrics().widthPixels - CommonUtil.dip2px(getContext(), 9 + padding) * 2) / num;
    }
}
