/*
 * Shows one feedback item, passed in through intent extras, together with its reply thread fetched
 * from the server. onCreate reads the extras, fills the header and up to three images, wires the
 * reply button, sets up the RecyclerView and then calls loadReplies. loadReplies calls
 * "feedback/detail" and refills replyList, which FeedbackReplyAdapter reads directly. It runs
 * again whenever a FeedbackReplyEvent arrives, for example after FeedbackActivity sends a reply.
 * EventBus registration lasts from onCreate to onDestroy.
 */
package com.dradefen.cougard.presentation.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.bean.FeedbackReply;
import com.dradefen.cougard.event.FeedbackReplyEvent;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.glide.RoundCornerTransform;
import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.DateTimeUtil;
import com.dradefen.cougard.tool.ProfileHelper;
import com.google.android.material.appbar.AppBarLayout;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackDetailActivity extends BaseActivity {


    private String feedbackId;
    private String feedbackContent;
    /**
     * Replaced in onCreate by the "images" extra. Only the first three entries are displayed.
     */
    private ArrayList<String> feedbackImageList = new ArrayList<>();
    private long feedbackTime;
    private int feedbackStatus;
    private String feedbackTitle;
    private FeedbackReplyAdapter mAdapter;
    private RecyclerView replyListView;
    /**
     * Shared between loadReplies, which refills it, and the adapter, which reads it by position.
     */
    private List<FeedbackReply> replyList = new ArrayList<>();
    private AppBarLayout feedbackBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_detail);

        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        feedbackId = getIntent().getStringExtra("id");
        feedbackContent = getIntent().getStringExtra("content");
        feedbackImageList = getIntent().getStringArrayListExtra("images");
        // If the extras are missing, the time defaults to 0 and the status defaults to 1, which
        // leaves the reply button visible.
        feedbackTime = getIntent().getLongExtra("add_time", 0);
        feedbackStatus = getIntent().getIntExtra("result", 1);
        feedbackTitle = getIntent().getStringExtra("title");

        initFeedbackInfo();
        initListener();
        initReplyList();
        loadReplies();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread because the handler starts a request that ends in UI updates.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewFeedbackReply(FeedbackReplyEvent event) {
        loadReplies();
    }

    @Override
    public void onBackPressed() {
        finish();
        // Transition code 8 is applied after finish, matching FeedbackActivity.
        setNextActivityTransition(8);
    }

    private void initFeedbackInfo() {
        findViewById(R.id.feedback_detail_close).setOnClickListener(v -> {
            onBackPressed();
        });

        ((TextView)findViewById(R.id.feedback_detail_title)).setText(feedbackTitle);
        ((TextView)findViewById(R.id.feedback_detail_sub_title)).setText(feedbackTitle);
        ((TextView)findViewById(R.id.feedback_detail_time)).setText(DateTimeUtil.fromTimestamp(feedbackTime, DateTimeUtil.stdSdf));
        ((TextView)findViewById(R.id.feedback_detail_content)).setText(feedbackContent);

        int imageSize = feedbackImageList.size();
        // The whole image row is hidden when there are no images. The first image view is not
        // toggled itself and relies on that row, while the second and third follow the count.
        findViewById(R.id.feedback_detail_images).setVisibility(imageSize > 0 ? View.VISIBLE : View.GONE);

        ImageView iv = findViewById(R.id.fb_image_1);
        if (imageSize > 0) {
            renderImageView(iv, feedbackImageList.get(0));
        }

        iv = findViewById(R.id.fb_image_2);
        iv.setVisibility(imageSize > 1 ? View.VISIBLE : View.GONE);
        if (imageSize > 1) {
            renderImageView(iv, feedbackImageList.get(1));
        }

        iv = findViewById(R.id.fb_image_3);
        iv.setVisibility(imageSize > 2 ? View.VISIBLE : View.GONE);
        if (imageSize > 2) {
            renderImageView(iv, feedbackImageList.get(2));
        }

    }

    private void initListener() {
        View replyInput = findViewById(R.id.feedback_detail_reply_button);
        // status 3: the feedback is closed and takes no more replies
        replyInput.setVisibility(feedbackStatus == 3 ? View.GONE : View.VISIBLE);

        // Opens FeedbackActivity in reply mode by passing this item's id.
        replyInput.setOnClickListener(v -> {
            Intent i = new Intent(FeedbackDetailActivity.this, FeedbackActivity.class);
            i.putExtra("id", feedbackId);
            startNextActivity(i, 1);
        });
    }

    private void initReplyList() {
        feedbackBar = findViewById(R.id.feedback_detail_appbar);

        replyListView = findViewById(R.id.feedback_replies);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        replyListView.setLayoutManager(layoutManager);
        mAdapter = new FeedbackReplyAdapter();
        replyListView.setAdapter(mAdapter);
    }

    private void loadReplies() {

        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("item_id", feedbackId);

        NetworkService.getInstance().submitRequest(this, "feedback/detail", params, new NetworkService.OnJsonHttpResponseCallBack() {

            @Override
            public void onSuccess(JSONObject responseBody) {

                // Replies are replaced only when an "item" object is present. A missing item, or a
                // failure (onFail does nothing), leaves the current list shown.
                JSONObject bd = responseBody.optJSONObject("item");
                if (!CommonUtil.empty(bd)) {
                    replyList.clear();

                    JSONArray jReplies = bd.optJSONArray("comments");
                    if (!CommonUtil.empty(jReplies)) {
                        int size = jReplies.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject jr = jReplies.optJSONObject(i);
                            // Replies keep the server's order. Entries that are not JSON objects
                            // go to fromJSON as null, and the adapter checks for null replies.
                            FeedbackReply fr = FeedbackReply.fromJSON(jr);
                            replyList.add(fr);
                        }
                    }

                    // The whole list is refreshed because replyList was cleared and rebuilt.
                    mAdapter.notifyDataSetChanged();

                    if (replyList.size() > 0) {
                        // Posting the scroll defers it until the RecyclerView has laid out the new
                        // rows.
                        replyListView.post(() -> scrollToBottom());
                    }
                }
            }

            @Override
            public void onFail(JSONObject errorResponse) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void scrollToBottom() {
        // Scrolls only if the list can still move down. Once it does, the app bar is collapsed so
        // the replies get more room.
        if (replyListView.canScrollVertically(1)) {
            replyListView.smoothScrollToPosition(replyList.size() - 1);
            feedbackBar.setExpanded(false);
        }
    }

    /**
     * The click listener is cleared first so a reused view cannot open the image it showed before.
     * A tap only opens the photo once the load succeeds. Both listener methods return false so
     * Glide still shows the image or the placeholder itself.
     */
    private void renderImageView(ImageView iv, String image) {
        iv.setOnClickListener(null);
        Glide.with(this).load(PhotoUtils.getFeedbackImageUrl(image))
                .apply(RequestOptions.bitmapTransform(new RoundCornerTransform(5)))
                .placeholder(R.drawable.empty_image)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        iv.setOnClickListener(v -> {
                            CommonUtil.openFeedbackPhoto(FeedbackDetailActivity.this, image);
                        });

                        return false;
                    }
                })
                .into(iv);
    }

    private class FeedbackReplyAdapter extends RecyclerView.Adapter<FeedbackReplyHolder> {

        @NonNull
        @Override
        public FeedbackReplyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // View type 1 inflates the user layout and every other type inflates the owner layout.
            // Both layouts must contain the ids FeedbackReplyHolder looks up.
            return new FeedbackReplyHolder(LayoutInflater.from(FeedbackDetailActivity.this).inflate(viewType == 1 ?
                            R.layout.layout_fb_reply_user :
                            R.layout.layout_fb_reply_owner, parent, false));

        }

        @Override
        public void onBindViewHolder(@NonNull FeedbackReplyHolder holder, int position) {
            FeedbackReply curReply = replyList.get(position);
            if (curReply != null) {

                // Replies with sender id 1 show the app icon. All other replies show the current
                // user's avatar, cropped to a circle.
                if (curReply.senderId == 1) {
                    holder.avatarView.setImageResource(R.drawable.app_icon_round);
                } else {
                    Glide.with(FeedbackDetailActivity.this).load(ProfileHelper.getOwnAvatar())
                            .circleCrop()
                            .placeholder(R.drawable.empty_avatar)
                            .into(holder.avatarView);
                }

                holder.timeView.setText(DateTimeUtil.fromTimestamp(curReply.replyTime, DateTimeUtil.stdSdf));
                holder.contentView.setText(curReply.replyContent);

                // Every image view's visibility is set on each bind because holders are reused.
                // Example: a reply with two images shows slots 1 and 2 and hides slot 3.
                int imageSize = curReply.replyImageList.size();
                holder.imageFrame.setVisibility(imageSize > 0 ? View.VISIBLE : View.GONE);

                holder.screenShot1.setVisibility(imageSize > 0 ? View.VISIBLE : View.GONE);
                if (imageSize > 0) {
                    renderImageView(holder.screenShot1, curReply.replyImageList.get(0));
                }

                holder.screenShot2.setVisibility(imageSize > 1 ? View.VISIBLE : View.GONE);
                if (imageSize > 1) {
                    renderImageView(holder.screenShot2, curReply.replyImageList.get(1));
                }

                holder.screenShot3.setVisibility(imageSize > 2 ? View.VISIBLE : View.GONE);
                if (imageSize > 2) {
                    renderImageView(holder.screenShot3, curReply.replyImageList.get(2));
                }

            }
        }

        @Override
        public int getItemCount() {
            return replyList.size();
        }

        @Override
        public int getItemViewType(int position) {
            FeedbackReply curReply = replyList.get(position);
            // A null reply, or any sender other than 1, maps to type 2.
            return curReply != null && curReply.senderId == 1 ? 1 : 2;
        }
    }

    /**
     * Caches the view lookups for one reply row so binding does not search the layout again.
     */
    private static class FeedbackReplyHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;
        TextView contentView;
        TextView timeView;
        View imageFrame;
        ImageView screenShot1;
        ImageView screenShot2;
        ImageView screenShot3;

        public FeedbackReplyHolder(@NonNull View itemView) {
            super(itemView);

            avatarView = itemView.findViewById(R.id.fb_reply_avatar);
            contentView = itemView.findViewById(R.id.fb_reply_text);
            timeView = itemView.findViewById(R.id.fb_reply_time);

            imageFrame = itemView.findViewById(R.id.fb_reply_images);
            screenShot1 = itemView.findViewById(R.id.fb_image_1);
            screenShot2 = itemView.findViewById(R.id.fb_image_2);
            screenShot3 = itemView.findViewById(R.id.fb_image_3);
        }
    }

}
