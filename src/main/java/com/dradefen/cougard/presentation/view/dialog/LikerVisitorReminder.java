/*
 * Shows a centered, non-cancelable dialog that tells the user how many people liked them. The
 * title highlights the count, and two rows of blurred, rounded images scroll as marquees. create
 * builds the dialog through the nested builder, whose create constructs it and runs init at once,
 * so the content views are looked up right after construction. The image list is split between the
 * two rows, and each row's adapter reports an effectively endless count and wraps positions back
 * into its half. Clicks go to the dialog's own onClick, where both buttons close the dialog.
 */
package com.dradefen.cougard.presentation.view.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.glide.BlurTransform;
import com.dradefen.cougard.presentation.glide.RoundCornerTransform;
import com.dradefen.cougard.presentation.view.HMarqueeView;
import com.dradefen.cougard.presentation.view.dialog.plus.DialogPlus;
import com.dradefen.cougard.presentation.view.dialog.plus.OnClickListener;
import com.dradefen.cougard.presentation.view.dialog.plus.ViewHolder;
import com.dradefen.cougard.tool.CommonUtil;
import com.scwang.smartrefresh.layout.util.SmartUtil;

import java.util.List;

public class LikerVisitorReminder extends DialogPlus implements OnClickListener {
    private Context mContext;
    private List<String> imageList;
    private int count;
    private boolean isLiker;

    /**
     * Only copies the builder's values; init runs later, from the builder's create, once this
     * constructor has returned.
     */
    protected LikerVisitorReminder(LikerVisitorReminderBuilder builder) {
        super(builder);
        this.mContext = builder.getContext();
        this.imageList = builder.imageList;
        this.count = builder.count;
        this.isLiker = builder.isLiker;
    }

    private void init() {
        // Integer division puts the smaller half first: with 5 images the first row gets indexes 0
        // and 1 and the second gets 2 to 4. Each half must be non-empty because the adapter takes
        // positions modulo its list size, so at least two images are needed.
        int half = this.imageList.size() / 2;
        this.initMarqueeView((HMarqueeView) this.findViewById(R.id.dlg_vl_marquee1), this.imageList.subList(0, half));
        this.initMarqueeView((HMarqueeView) this.findViewById(R.id.dlg_vl_marquee2), this.imageList.subList(half, imageList.size()));
        TextView titleView = (TextView) this.findViewById(R.id.dlg_vl_title);
        String text = mContext.getString(R.string.recv_likes, count);
        // The count's plain decimal digits are searched for in the formatted title, and only their
        // first occurrence is colored. For a count of 12 the key is "12" and the span covers those
        // two characters. If the digits don't appear as they are, the title is shown without a
        // span.
        String key = Integer.valueOf(count).toString();
        int pos = text.indexOf(key);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // highlight the count inside the title
        if (pos >= 0) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext.getColor(R.color.menu_bg));
            builder.setSpan(colorSpan, pos, pos + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        titleView.setText(builder);
    }

    private void initMarqueeView(HMarqueeView marqueeView, List<String> list) {
        // The layout manager, decoration and adapter are all attached before start is called on
        // the marquee.
        marqueeView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        marqueeView.addItemDecoration(new LikerItemDecoration());
        marqueeView.setAdapter(new ImageAdapter(mContext, list));
        marqueeView.start();
    }

    public static DialogPlus create(Context context, int count, List<String> list) {
        DialogPlus dialog = new LikerVisitorReminderBuilder(context)
            .setCount(count)
            .setImageList(list)
            .setCancelable(false)
            .setMargins(SmartUtil.dp2px(25), 0, SmartUtil.dp2px(25), 0)
            .setContentHolder(new ViewHolder(R.layout.dialog_liker_visitor_tip))
            .setGravity(Gravity.CENTER)
            .setInAnimation(R.anim.common_alpha_in)
            .setOutAnimation(R.anim.common_alpha_out)
            .create();
        // The dialog is made its own click listener here, after create, because the instance
        // doesn't exist while the builder chain is running.
        dialog.setOnClickListener((OnClickListener) dialog);
        return dialog;
    }

    @Override
    public void onClick(DialogPlus dialog, View clickView) {
        // Clicks on any other view are ignored and leave the dialog open.
        switch (clickView.getId()) {
            case R.id.dlg_vl_unlock:
                CommonUtil.purchaseVip(mContext, 6);
                // falls through: dismiss after starting the purchase
            case R.id.dlg_vl_later:
                dialog.dismiss();
                break;
        }
    }

    private static class LikerItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Every item, including the first, gets a 7 dp gap on its left; the other sides keep
            // whatever the superclass set.
            outRect.left = SmartUtil.dp2px(7);
        }
    }

    private static class ImageViewHolder extends RecyclerView.ViewHolder {

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private static class ImageAdapter extends RecyclerView.Adapter<ImageViewHolder> {

        private final Context mContext;
        private final List<String> imageList;

        public ImageAdapter(Context context, List<String> list) {
            this.mContext = context;
            this.imageList = list;
        }

        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // This is a fixed size in raw pixels rather than dp, since ViewGroup.LayoutParams
            // takes pixel values.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(280, 335));
            return new ImageViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
            // Wraps the position into the list, so position 7 of a 3-image list shows image 1;
            // this lets the unbounded item count repeat the same images.
            String url = imageList.get(position % imageList.size());
            // Each image is blurred first and then given rounded corners, with a gray placeholder
            // shown while it loads.
            RequestOptions options = RequestOptions.bitmapTransform(new MultiTransformation<>(
                new BlurTransform(mContext, 25, 3),
                new RoundCornerTransform(5)
            )).placeholder(R.drawable.layout_border_gray_c5);
            Glide.with(mContext).load(url).apply(options).into((ImageView) holder.itemView);
        }

        @Override
        public int getItemCount() {
            // Reports a practically unbounded count so the marquee can keep scrolling; the real
            // images repeat through the modulo in onBindViewHolder.
            return Integer.MAX_VALUE;
        }
    }

    private static class LikerVisitorReminderBuilder extends Builder {

        public List<String> imageList;
        public int count;
        public boolean isLiker;

        public LikerVisitorReminderBuilder(Context context) {
            super(context);
        }

        public LikerVisitorReminderBuilder setImageList(List<String> imageList) {
            this.imageList = imageList;
            return this;
        }

        public LikerVisitorReminderBuilder setCount(int count) {
            this.count = count;
            return this;
        }

        public LikerVisitorReminderBuilder setIsLiker(boolean isLiker) {
            this.isLiker = isLiker;
            return this;
        }

        @Override
        public DialogPlus create() {
            // The returned dialog already has its marquees started and its title set, because init
            // runs before it is handed back.
            LikerVisitorReminder dialog = new LikerVisitorReminder(this);
            dialog.init();
            return dialog;
        }
    }
}
