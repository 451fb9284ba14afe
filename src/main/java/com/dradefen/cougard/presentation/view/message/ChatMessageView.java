/*
 * Renders text messages. The normal path builds a FontTextView in code, with text color and
 * background chosen by side and emoji spans applied. The locked path inflates a text layout and
 * blurs the whole message with a MaskFilterSpan. Tapping the locked bubble posts a RatingAdsEvent.
 * After layout, the blurred text's width is capped so it cannot run past the screen margin.
 */
package com.dradefen.cougard.presentation.view.message;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.MaskFilterSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradefen.cougard.R;
import com.dradefen.cougard.bean.ChatMessage;
import com.dradefen.cougard.event.RatingAdsEvent;
import com.dradefen.cougard.presentation.view.FontTextView;
import com.dradefen.cougard.presentation.view.emoji.EmojiHelper;
import com.dradefen.cougard.tool.UiViewHelper;
import com.scwang.smartrefresh.layout.util.SmartUtil;

import org.greenrobot.eventbus.EventBus;

public class ChatMessageView extends BaseMessageView {
    public ChatMessageView(Context context) {
        super(context);
    }

    public ChatMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void renderContentView(ChatMessage message, boolean own) {
        FontTextView messageTextView = new FontTextView(getContext());
        messageTextView.setCustomFont("cougard_normal");
        ViewGroup.LayoutParams messageTvLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageTextView.setLayoutParams(messageTvLp);
        messageTextView.setTextColor(getResources().getColor(own ? R.color.white : R.color.black_222222));
        messageTextView.setTextSize(15f);
        messageTextView.setText(message.getMessage());
        // Called after setText so the emoji spans are applied over the text already in the view.
        EmojiHelper.spannableEmoticonFilter(messageTextView, message.getMessage());

        // Clearing first makes a rebind replace the old text view instead of adding a second one.
        contentView.removeAllViews();
        contentView.addView(messageTextView);
        contentView.setBackgroundResource(own ? R.drawable.layout_own_msg_bg : R.drawable.layout_user_msg_bg);
        setContentPadding();
    }

    @Override
    protected void renderLockedContent(ChatMessage message) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_text_message_content, null);
        TextView messageTextView = view.findViewById(R.id.chat_text_message);
        // Blur mask filters are drawn only on a software layer, so without this the text would
        // show unblurred.
        messageTextView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        SpannableString span = new SpannableString(message.getMessage());
        // A blur radius of 20 covers the full text from index 0 to its end.
        span.setSpan(new MaskFilterSpan(new BlurMaskFilter(20, BlurMaskFilter.Blur.NORMAL)), 0, span.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        messageTextView.setText(span);
        contentView.removeAllViews();
        contentView.addView(view);
        contentView.setBackgroundResource(R.drawable.layout_user_msg_bg);
        contentView.setOnClickListener(v->{
            EventBus.getDefault().post(new RatingAdsEvent());
        });

        setContentPadding();

        // The width is known only after layout. Example: with a 1080px screen at density 3, 140dp
        // is 420px, so the cap is 660px and a wider text view is narrowed to 660px.
        view.post(()-> {
            int width = messageTextView.getWidth();
            int maxMessageTvWidth = UiViewHelper.getScreenWidth(getContext()) - SmartUtil.dp2px(140);
            if(width > maxMessageTvWidth) {
                ViewGroup.LayoutParams lp = messageTextView.getLayoutParams();
                lp.width = maxMessageTvWidth;
                messageTextView.setLayoutParams(lp);
            }
        });
    }
}
