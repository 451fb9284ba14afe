/*
 * Shows the signed-in user's feedback entries as a paged, pull-to-refresh list loaded from the
 * "feedback/list" request, and lets the user open an entry or start a new one. Refresh and
 * load-more both call loadData. Its callback appends parsed Feedback items to the shared
 * feedbackList, then calls showData to notify the adapter and switch between the empty view and
 * the post button. curPage and lastCount hold paging state between requests. A FeedbackPostEvent
 * clears the list and starts a fresh refresh; this needs the EventBus registration made in
 * onCreate and removed in onDestroy.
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
import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.bean.Feedback;
import com.dradefen.cougard.event.FeedbackPostEvent;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.glide.RoundCornerTransform;
import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.dradefen.cougard.presentation.view.swiperefresh.SmartResponseCallBack;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.DateTimeUtil;
import com.dradefen.cougard.tool.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackListActivity extends BaseActivity {
    /**
     * Both arrays are indexed by status minus one, so status 1 takes the first entry and status 3
     * the last; renderStatusView rejects other values before indexing.
     */
    private static final int[] feedbackStatusText = {R.string.waiting_for_reply, R.string.replied, R.string.closed};
    private static final int[] feedbackStatusIcons = {R.drawable.ic_f_pending, R.drawable.ic_f_replied, R.drawable.ic_f_closed};
    /**
     * Page size sent as per_page with every list request.
     */
    public static final int DEFAULT_LOAD_NUMBER = 10;

    private RecyclerView feedbackListView;
    private SmartRefreshLayout feedbackLayout;
    private View postButton;
    /**
     * Backs the adapter directly, so each change to it is followed by an adapter notification in
     * showData or onNewFeedbackPost.
     */
    private final List<Feedback> feedbackList = new ArrayList<>();
    private FeedbackAdapter mAdapter;
    private View noDataView;

    /**
     * 1-based number of the page most recently requested; moved back on failure or on an empty
     * load-more page.
     */
    private int curPage;
    /**
     * List size after the last successful response; showData compares against it to notify only
     * the newly appended range.
     */
    private int lastCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback_list);

        // EventBus throws if an object is registered twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Order matters: initView sets noDataView and postButton, initRefreshLayout creates the
        // adapter, and initLoadMore schedules the first refresh, whose showData uses all of them.
        initView();
        initRefreshLayout();
        initLoadMore();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        setNextActivityTransition(8);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewFeedbackPost(FeedbackPostEvent event) {
        // Empties the list and the adapter before autoRefresh, which runs the refresh listener and
        // so loadData(true), so old rows are not shown while the new request runs.
        noDataView.setVisibility(View.GONE);
        feedbackList.clear();
        mAdapter.notifyDataSetChanged();
        feedbackLayout.autoRefresh();
    }

    private void initView() {
        postButton = findViewById(R.id.feedback_list_button);
        // The header button and the empty-state button both go through postNew, so the rate limit
        // applies to both.
        postButton.setOnClickListener(view -> postNew());
        findViewById(R.id.feedback_list_no_button).setOnClickListener(view -> postNew());
        findViewById(R.id.feedback_list_close).setOnClickListener(view -> {
            onBackPressed();
        });

        noDataView = findViewById(R.id.feedback_list_no_data);
    }

    private void initRefreshLayout() {
        feedbackListView = findViewById(R.id.feedback_list);
        feedbackLayout = findViewById(R.id.feedback_list_layout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        feedbackListView.setLayoutManager(layoutManager);

        mAdapter = new FeedbackAdapter();
        feedbackListView.setAdapter(mAdapter);
    }

    private void initLoadMore() {
        feedbackLayout.setOnRefreshListener(refreshLayout -> {
            loadData(true);
        });

        feedbackLayout.setOnLoadMoreListener(refreshLayout -> {
            loadData(false);
        });

        // The first load is posted to run 150 ms later instead of inline in onCreate; autoRefresh
        // fires the refresh listener set above.
        feedbackLayout.postDelayed(()->{
            feedbackLayout.autoRefresh();
        }, 150);
    }

    private void postNew() {
        long feedbackTime = CougarDApp.getSharedPreferenceUtils().getLongData("flags", "feedback_time");
        // Blocks a new post within 10 minutes (600,000 ms) of the stored feedback_time; for
        // example, a time stored 4 minutes ago gives 240,000 < 600,000, so only the toast is
        // shown.
        if (System.currentTimeMillis() - feedbackTime < 10 * 60 * 1000L) {
            ToastUtil.showShort(R.string.operation_too_frequency);
            return;
        }
        startNextActivity(this, FeedbackActivity.class, 1);
    }

    private void loadData(boolean isRefresh) {
        // Kept so processFail can roll back; for example, with curPage 2 a load-more requests page
        // 3, and on failure curPage returns to 2.
        final int prevPage = curPage;
        if (isRefresh) {
            curPage = 1;
        } else {
            curPage++;
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("token", SessionManager.getSessionId());
        requestParams.put("per_page", DEFAULT_LOAD_NUMBER);
        requestParams.put("page", curPage);
        SmartResponseCallBack responseCallBack = new SmartResponseCallBack(feedbackLayout, isRefresh) {
            @Override
            public void processData(JSONObject json) {
                JSONArray feedbacks = json.optJSONArray("items");
                // A refresh clears old entries only when the response has items, so an empty
                // refresh leaves the current list in place.
                if (!CommonUtil.empty(feedbacks)) {
                    if (isRefresh) {
                        feedbackList.clear();
                        lastCount = 0;
                    }
                    for (int i = 0; i < feedbacks.length(); i++) {
                        JSONObject j = feedbacks.optJSONObject(i);
                        // Entries that are not JSON objects are skipped instead of failing the
                        // whole page.
                        if (j == null) {
                            continue;
                        }
                        feedbackList.add(Feedback.fromJSON(j));
                    }
                }
                showData(isRefresh);
                // Set after showData so that showData still sees the count from before this page.
                lastCount = feedbackList.size();
                // An empty load-more page steps curPage back, so the next load-more asks for the
                // same page again; for example, an empty page 3 sets curPage to 2 and the next
                // request is for page 3 again.
                if (this.isEmptyResult(json) && curPage > 1) {
                    curPage -= 1;
                }
            }

            @Override
            public void processFail(JSONObject json) {
                curPage = prevPage;
                showData(isRefresh);
            }

            @Override
            public boolean isEmptyResult(JSONObject json) {
                JSONArray feedbacks = json.optJSONArray("items");
                return feedbacks == null || feedbacks.length() == 0;
            }
        };

        NetworkService.getInstance().submitRequest("feedback/list", requestParams, responseCallBack);
    }

    private void showData(boolean isRefresh) {
        // A ranged insert is used only for load-more after more than one row exists; for example,
        // lastCount 10 and new size 20 notify an insert of 10 rows at position 10. A refresh or a
        // small list resets the whole adapter.
        if (lastCount > 1 && !isRefresh) {
            int newSize = feedbackList.size();
            if (newSize > lastCount) {
                mAdapter.notifyItemRangeInserted(lastCount, newSize - lastCount);
            }
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // An empty list shows the no-data view, which has its own post button, and hides the
        // header post button.
        boolean blank = feedbackList.size() == 0;
        noDataView.setVisibility(blank ? View.VISIBLE : View.GONE);
        postButton.setVisibility(blank ? View.GONE : View.VISIBLE);
    }

    /**
     * Caches the views of one layout_feedback_item row so binding does not look them up again.
     */
    private static class FeedbackViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView timeView;
        TextView contentView;
        TextView statusView;
        ImageView statusIcon;
        View replyButton;
        View imageFrame;
        ImageView screenShot1;
        ImageView screenShot2;
        ImageView screenShot3;

        public FeedbackViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.fb_title);
            timeView = view.findViewById(R.id.fb_time);
            contentView = view.findViewById(R.id.fb_content);

            statusView = view.findViewById(R.id.fb_status_text);
            statusIcon = view.findViewById(R.id.fb_status_icon);

            imageFrame = view.findViewById(R.id.fb_images);
            screenShot1 = view.findViewById(R.id.fb_image_1);
            screenShot2 = view.findViewById(R.id.fb_image_2);
            screenShot3 = view.findViewById(R.id.fb_image_3);

            replyButton = view.findViewById(R.id.fb_reply);
        }
    }

    private class FeedbackAdapter extends RecyclerView.Adapter<FeedbackViewHolder> {

        @NonNull
        @Override
        public FeedbackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(FeedbackListActivity.this).inflate(R.layout.layout_feedback_item, parent, false);
            return new FeedbackViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull FeedbackViewHolder holder, int position) {
            Feedback feedback = feedbackList.get(position);
            if (CommonUtil.empty(feedback)) {
                return;
            }

            holder.titleView.setText(feedback.title);
            holder.timeView.setText(DateTimeUtil.fromTimestamp(feedback.timestamp, DateTimeUtil.stdSdf));
            holder.contentView.setText(feedback.content);

            // Holders are recycled, so each of the three thumbnail slots has its visibility set on
            // every bind; for example, two images show the frame and slots 1 and 2 and hide slot
            // 3. Images past the third are not shown.
            int imageLength = feedback.imageList.size();
            holder.imageFrame.setVisibility(imageLength > 0 ? View.VISIBLE: View.GONE);
            holder.screenShot1.setVisibility(imageLength > 0 ? View.VISIBLE: View.GONE);
            if (imageLength > 0) {
                renderImageView(holder.screenShot1, feedback.imageList.get(0));
            }
            holder.screenShot2.setVisibility(imageLength > 1 ? View.VISIBLE: View.GONE);
            if (imageLength > 1) {
                renderImageView(holder.screenShot2, feedback.imageList.get(1));
            }
            holder.screenShot3.setVisibility(imageLength > 2 ? View.VISIBLE: View.GONE);
            if (imageLength > 2) {
                renderImageView(holder.screenShot3, feedback.imageList.get(2));
            }

            renderStatusView(holder, feedback.status);
            // One listener serves both the row and the reply button and passes the entry's fields
            // as extras to FeedbackDetailActivity.
            View.OnClickListener clickListener = view -> {
                Intent intent = new Intent(FeedbackListActivity.this, FeedbackDetailActivity.class);
                intent.putExtra("id", feedback.id);
                intent.putExtra("content", feedback.content);
                intent.putStringArrayListExtra("images", (ArrayList<String>) feedback.imageList);
                intent.putExtra("add_time", feedback.timestamp);
                intent.putExtra("result", feedback.status);
                intent.putExtra("title", feedback.title);
                startNextActivity(intent, 1);
            };
            holder.replyButton.setOnClickListener(clickListener);
            holder.itemView.setOnClickListener(clickListener);
        }

        @Override
        public int getItemCount() {
            return feedbackList.size();
        }

        private void renderImageView(ImageView imageView, String imageUrl) {
            // Clears the click handler left by a recycled row; a new one is set only once this
            // image loads, so tapping a placeholder or failed image does nothing.
            imageView.setOnClickListener(null);
            Glide.with(FeedbackListActivity.this).load(PhotoUtils.getFeedbackImageUrl(imageUrl))
                    .apply(RequestOptions.bitmapTransform(new RoundCornerTransform(5)))
                    .placeholder(R.drawable.empty_image)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                            imageView.setOnClickListener(view -> {
                                CommonUtil.openFeedbackPhoto(FeedbackListActivity.this, imageUrl);
                            });
                            // Returning false lets Glide go on to place the loaded image into the
                            // view.
                            return false;
                        }
                    }).into(imageView);
        }

        private void renderStatusView(FeedbackViewHolder holder, int status) {
            // Statuses outside 1..3 are not rendered, which keeps the array index in range.
            if (status < 1 || status > 3) {
                return;
            }
            holder.statusIcon.setImageResource(feedbackStatusIcons[status - 1]);
            holder.statusView.setText(feedbackStatusText[status - 1]);
            // Status 3 gets the gray border; statuses 1 and 2 get the gradient border.
            holder.replyButton.setBackgroundResource(status == 3 ? R.drawable.layout_border_gray2_c20 : R.drawable.layout_border_gradiet_c25);
        }
    }
}
