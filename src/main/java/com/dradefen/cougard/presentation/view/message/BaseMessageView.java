/*
 * Builds one chat message row and lets a subclass fill in the message bubble. setMessageContent
 * clears the row and inflates the sender-side or receiver-side layout. The choice depends on
 * whether the current profile id equals the message sender. It then sets the avatar, VIP badge,
 * time and wink hint, and hands the bubble to renderContentView or renderLockedContent. Subclasses
 * draw into the shared contentView field and may override setContentPadding. For own messages that
 * failed to send, tapping a mask shows a spinner and, one second later, posts a MessageResendEvent
 * on the EventBus.
 */
package com.dradefen.cougard.presentation.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.ChatMessage;
import com.dradefen.cougard.bean.Friend;
import com.dradefen.cougard.bean.People;
import com.dradefen.cougard.event.MessageResendEvent;
import com.dradefen.cougard.message.AppChatManager;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.dradefen.cougard.presentation.view.circularprogress.CircularProgressDrawable;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.DateTimeUtil;
import com.dradefen.cougard.tool.FlurryEvents;
import com.dradefen.cougard.tool.ProfileHelper;
import com.dradefen.cougard.tool.UiViewHelper;
import com.scwang.smartrefresh.layout.util.SmartUtil;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * 消息基础组件，包含头像、发送时间、消息气泡
 */
public abstract class BaseMessageView extends LinearLayout {
    /**
     * Message type of the last bound message, copied on every setMessageContent call.
     */
    private int type;
    /**
     * Bubble container from the freshly inflated layout; it is assigned before either render
     * method runs, so subclasses can use it inside them.
     */
    protected RelativeLayout contentView;
    protected View winkLogo;
    protected TextView timeView;

    public BaseMessageView(Context context) {
        super(context);
    }

    public BaseMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Rebuilds the whole row on every call; isLockedMessage only matters for incoming messages,
     * since own messages always take the normal render path.
     */
    public void setMessageContent(ChatMessage message, boolean isLockedMessage) {
        // inflate attaches to this view, so without clearing first a second bind would stack two
        // message layouts in the row.
        this.removeAllViews();
        type = message.getType();

        // The current profile must have a non-null id, because equals is called on it.
        boolean own = UserInfoHolder.getInstance().getProfile().getId().equals(message.getSender());
        if (own) {
            LayoutInflater.from(getContext()).inflate(R.layout.layout_chat_message_owner, this, true);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.layout_chat_message_user, this, true);
        }

        // 设置头像
        ImageView avatar = (ImageView) findViewById(R.id.chat_message_avatar);
        boolean isVip;
        if (own) {
            if (!CommonUtil.empty(UserInfoHolder.getInstance().getProfile().getHeadImage())) {
                Glide.with(getContext()).load(ProfileHelper.getOwnAvatar())
                        .circleCrop().placeholder(R.drawable.empty_avatar).into(avatar);
            }
            isVip = UserInfoHolder.getInstance().getProfile().isVip();
        } else {
            AppChatManager chatManager = AppChatManager.getInstance();
            // A conversation for the sender must already exist in AppChatManager, since its friend
            // supplies the VIP flag, avatar and profile data.
            Friend friend = chatManager.getConversation(message.getSender()).getFriend();
            isVip = friend.isVip();

            if (CommonUtil.isSupportUser(friend.getId(), friend.getNickname())) {
                avatar.setImageResource(R.drawable.app_icon_round);
            } else if (!CommonUtil.empty(friend.getHeadImage())) {
                Glide.with(getContext()).load(PhotoUtils.getMediaUrl(friend.getHeadImage(), 1, message.getSender()))
                        .circleCrop().placeholder(R.drawable.empty_avatar).into(avatar);
            }
            avatar.setOnClickListener(v -> {
                if (!CommonUtil.isSupportUser(friend.getId(), "")) {
                    FlurryEvents.logEvent(getContext(), "User_detail_show", "from", "chat_message_avatar");
                    People people = new People(friend.getId(), friend.getNickname(), friend.getHeadImage(), friend.getGender());
                    // The click handler casts the context to BaseActivity, so this view must be
                    // hosted in one.
                    CommonUtil.openUserDetails((BaseActivity) getContext(), null, people);
                }
            });
        }

        ImageView vipIcon = findViewById(R.id.chat_message_vip);
        // The VIP icon animation is always set up, and visibility alone decides whether it is
        // seen.
        UiViewHelper.showAnimVipIcon(getContext(), vipIcon);
        vipIcon.setVisibility(isVip ? VISIBLE : GONE);

        // 设置发送时间
        timeView = (TextView) findViewById(R.id.chat_message_time);
        timeView.setText(calculateTime(message.getTime()));

        // wink logo
        winkLogo = findViewById(R.id.chat_message_wink_logo);
        // Starts hidden on each bind; nothing in this class shows it again, leaving that to
        // subclasses.
        winkLogo.setVisibility(View.GONE);
        View tipHint = findViewById(R.id.chat_message_wink_tip);
        tipHint.setOnClickListener(v -> {
            DialogFactory.showWinkMessageTip(getContext());
        });

        contentView = (RelativeLayout) findViewById(R.id.chat_message_content);
        if (own) {
            // 设置遮罩并且重置大小
            View mask = findViewById(R.id.chat_message_mask);
            ImageView maskIcon = findViewById(R.id.chat_message_mask_icon);

            // Content is rendered before the mask is sized, so the deferred height read below
            // measures the real bubble.
            renderContentView(message, true);

            mask.setVisibility(message.getStatus() == ChatMessage.Status.SENDED_FAIL ? View.VISIBLE : View.GONE);
            mask.setOnClickListener(v -> {
                CircularProgressDrawable drawable = new CircularProgressDrawable(getResources().getColor(R.color.gray_bfbfbf), SmartUtil.dp2px(3));
                maskIcon.setImageDrawable(drawable);
                drawable.start();

                // After 1000 ms the spinner is replaced by the fail icon, the icon is hidden and
                // the resend event goes out for the listener to retry.
                maskIcon.postDelayed(() -> {
                    maskIcon.setImageResource(R.drawable.send_fail);
                    maskIcon.setVisibility(View.GONE);
                    EventBus.getDefault().post(new MessageResendEvent(message));
                }, 1000);
            });
            // Deferred until after layout because contentView has no measured height at inflate
            // time; reading it directly would give the mask a height of 0.
            mask.post(() -> {
                        ViewGroup.LayoutParams layoutParams = mask.getLayoutParams();
                        layoutParams.height = contentView.getHeight();
                        mask.setLayoutParams(layoutParams);
                    }
            );
        } else {
            // 4: wink messages are never locked
            if (isLockedMessage && message.getType() != 4) {
                renderLockedContent(message);
            } else {
                renderContentView(message, false);
            }
        }
    }

    protected abstract void renderContentView(ChatMessage message, boolean own);

    protected abstract void renderLockedContent(ChatMessage message);

    /**
     * Default bubble padding of 15dp left and right and 8dp top and bottom; photo and location
     * views override it to zero.
     */
    protected void setContentPadding() {
        contentView.setPadding(SmartUtil.dp2px(15), SmartUtil.dp2px(8), SmartUtil.dp2px(15), SmartUtil.dp2px(8));
    }

    public TextView getTimeView() {
        return timeView;
    }

    /**
     * Example: a message timestamped today is shown in msgTimeSdf's short form, while one from any
     * earlier day uses msgTimeFullSdf.
     */
    private String calculateTime(String time) {
        Date currentDate = new Date();
        Date timeDate = DateTimeUtil.parseTimeString(time);
        if (DateTimeUtil.isSameDate(currentDate, timeDate)) {
            return DateTimeUtil.msgTimeSdf.format(timeDate);
        } else {
            return DateTimeUtil.msgTimeFullSdf.format(timeDate);
        }
    }
}
