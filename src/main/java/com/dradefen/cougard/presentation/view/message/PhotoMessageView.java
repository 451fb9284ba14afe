/*
 * Renders photo messages. The normal path adds a 160dp-wide ImageView that keeps the aspect ratio
 * up to 300dp tall. It loads the media URL with rounded corners and opens the photo browser on
 * tap. The locked path inflates a locked layout and loads the same URL blurred and rounded;
 * tapping it posts a RatingAdsEvent. Both paths clear the bubble background, and the overridden
 * setContentPadding removes all padding.
 */
package com.dradefen.cougard.presentation.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.dradefen.cougard.R;
import com.dradefen.cougard.bean.ChatMessage;
import com.dradefen.cougard.event.RatingAdsEvent;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.glide.BlurTransform;
import com.dradefen.cougard.presentation.glide.RoundCornerTransform;
import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.dradefen.cougard.tool.CommonUtil;
import com.scwang.smartrefresh.layout.util.SmartUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class PhotoMessageView extends BaseMessageView {
    public PhotoMessageView(Context context) {
        super(context);
    }

    public PhotoMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void renderContentView(ChatMessage message, boolean own) {
        ImageView imageView = new ImageView(getContext());
        ViewGroup.LayoutParams imgLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Fixed width with adjustViewBounds makes the height follow the image. Example: a 4:3
        // landscape photo is 120dp tall, while a very tall one stops at the 300dp maximum.
        imgLp.width = SmartUtil.dp2px(160);
        imageView.setLayoutParams(imgLp);
        imageView.setAdjustViewBounds(true);
        imageView.setMaxHeight(CommonUtil.dip2px(getContext(), 300));

        contentView.setBackground(null);
        contentView.removeAllViews();
        contentView.addView(imageView);

        Glide.with(getContext())
                .load(PhotoUtils.getMediaUrl(message.getMessage(), 7, message.getSender()))
                .apply(RequestOptions.bitmapTransform(new RoundCornerTransform(10)))
                .placeholder(R.drawable.empty_image)
                .into(imageView);

        // The browser gets one view and one photo id, and opens at index 0.
        imageView.setOnClickListener(v->{
            ArrayList<View> images = new ArrayList<>();
            images.add(imageView);
            ArrayList<String> photoIds = new ArrayList<>();
            photoIds.add(message.getMessage());
            CommonUtil.openPhotoBrowser((BaseActivity)getContext(), message.getSender(), 0, images, photoIds, 7, false);
        });

        setContentPadding();
    }

    @Override
    protected void renderLockedContent(ChatMessage message) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_locked_photo_message, null);
        ImageView imageView = view.findViewById(R.id.chat_photo_message);
        contentView.setBackground(null);
        contentView.removeAllViews();
        contentView.addView(view);

        Glide.with(getContext())
                .load(PhotoUtils.getMediaUrl(message.getMessage(), 7, message.getSender()))
                .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new BlurTransform(getContext(), 25, 3), new RoundCornerTransform(10))))
                .placeholder(R.drawable.empty_image)
                .into(imageView);

        imageView.setOnClickListener(v->{
            EventBus.getDefault().post(new RatingAdsEvent());
        });

        setContentPadding();
    }

    @Override
    protected void setContentPadding() {
        contentView.setPadding(0, 0, 0, 0);
    }
}
