/*
 * Shows the user's notifications as a paged list that the server fills 15 rows at a time. The
 * swipe layout drives all loading: pull-to-refresh and load-more both call loadData, which fetches
 * one page, replaces or extends eventList and asks the adapter to redraw. eventList is the only
 * data the adapter reads. When it would otherwise be empty, a single blank Event is added so the
 * adapter shows the no-notifications layout instead of an empty screen. Opening the screen also
 * zeroes the notification badge and unread count and posts the change on the event bus.
 */
package com.dradefen.cougard.presentation.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.Conversation;
import com.dradefen.cougard.bean.Event;
import com.dradefen.cougard.bean.People;
import com.dradefen.cougard.event.ContactChangeEvent;
import com.dradefen.cougard.message.AppChatManager;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.activity.base.ToolbarActivity;
import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.dradefen.cougard.presentation.view.ExTypefaceSpan;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.FlurryEvents;
import com.dradefen.cougard.tool.FontCache;
import com.dradefen.cougard.tool.ProfileHelper;
import com.dradefen.cougard.tool.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationListActivity extends ToolbarActivity {

    /**
     * Sent as per_page. A short page does not stop load-more; only a page with no items marks the
     * list as finished.
     */
    public static final int DEFAULT_LOAD_NUMBER = 15;

    private RecyclerView notificationListView;
    private NotificationItemAdapter mAdapter;
    /**
     * Rows in display order, shared by the adapter and the request callbacks in loadData.
     */
    private List<Event> eventList = new ArrayList<>();
    private SmartRefreshLayout notificationLayout;

    /**
     * 1-based number of the page last requested; loadData moves it before sending, and its
     * callbacks may move it back.
     */
    private int curPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);

        toolbarId = R.id.main_toolbar;
        toolbarTitleId = R.id.toolbar_title;

        initToolbar(R.string.notifications);
        initView();

        // Must run after initView, because it uses notificationLayout, which initView looks up.
        initLoadMore();

        resetBadge();
    }

    private void initView() {
        notificationLayout = findViewById(R.id.notification_list_layout);
        notificationListView = findViewById(R.id.notification_list_view);
        LinearLayoutManager llayoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        notificationListView.setLayoutManager(llayoutManager);
        mAdapter = new NotificationItemAdapter();
        notificationListView.setAdapter(mAdapter);
    }

    private void initLoadMore() {
        // Pull-down reloads from page 1; pull-up fetches the next page.
        notificationLayout.setOnRefreshListener(
                refreshLayout -> loadData(true)
        );
        notificationLayout.setOnLoadMoreListener(
                refreshLayout -> loadData(false)
        );
        // The first load happens by showing the refresh header after 150 ms. autoRefresh fires the
        // refresh listener set just above, so that listener must already be in place.
        notificationLayout.postDelayed(() -> {
            notificationLayout.autoRefresh();
        }, 150);
    }

    /**
     * curPage is moved before the request is sent: it resets to 1 on refresh and goes up by one on
     * load-more. A failed request puts it back and an empty load-more steps it back, so the next
     * attempt asks for the same page again.
     */
    private void loadData(boolean isRefresh) {
        // Example: with curPage 3, load-more asks for page 4. If page 4 comes back empty, curPage
        // drops back to 3 and load-more is marked finished.
        final int prevPage = curPage;
        if (isRefresh) {
            curPage = 1;
        } else {
            curPage++;
        }

        RequestParams params = new RequestParams();
        // The session token goes with every request, and page together with per_page selects the
        // slice.
        params.put("token", SessionManager.getSessionId());
        params.put("per_page", DEFAULT_LOAD_NUMBER);
        params.put("page", curPage);

        NetworkService.getInstance().submitRequest("notification/list", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onFail(JSONObject response) {
                ToastUtil.showShort(R.string.load_notification_failed);
                // The page goes back to where it was before this request.
                curPage = prevPage;
                stopRefreshState(false, false);
                // Even on failure, an empty list gets the placeholder row rather than staying
                // blank.
                if (eventList.size() == 0) {
                    addFakeEventObject();
                }
                showData();
            }

            @Override
            public void onSuccess(JSONObject response) {
                JSONArray items = response.optJSONArray("items");
                // A successful refresh replaces the rows, even when it returns no items.
                if (isRefresh)
                    eventList.clear();
                if (!CommonUtil.empty(items)) {
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject event = items.optJSONObject(i);
                        // Null entries in the array are skipped.
                        if (event != null) {
                            eventList.add(Event.fromJSON(event));
                        }
                    }
                    ProfileHelper.getOverview();
                }
                if (eventList.size() == 0) {
                    addFakeEventObject();
                }
                showData();
                if (items == null || items.length() == 0) {
                    curPage--;
                }

                // noMoreData is true only for an empty page. On load-more it blocks further
                // loading until a refresh clears the flag.
                stopRefreshState(true, items == null || items.length() == 0);
            }

            @Override
            public void onCancel() {
            }

            // Ends whichever animation this request started. A refresh also resets the
            // no-more-data flag so load-more works again after a reload, while load-more finishes
            // after 100 ms and may lock further loading.
            private void stopRefreshState(boolean success, boolean noMoreData) {
                if (isRefresh) {
                    notificationLayout.finishRefresh(success);
                    notificationLayout.setNoMoreData(false);
                } else {
                    notificationLayout.finishLoadMore(100, success, noMoreData);
                }
            }
        });
    }

    // An empty event is rendered as the "no notifications" view
    private void addFakeEventObject() {
        Event event = new Event();
        eventList.add(event);
    }

    private View getNoDataView() {
        // Inflated without a parent; the RecyclerView attaches it as the placeholder row's view.
        return LayoutInflater.from(this).inflate(R.layout.layout_no_notification, null);
    }

    private void showData() {
        // Redraws every row, because a response can both replace and append rows.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the badge through CommonUtil and sets the unread count of the conversation under that
     * fixed id to zero. It then posts ContactChangeEvent with that conversation's friend so
     * subscribers can redraw it.
     */
    private void resetBadge() {
        CommonUtil.resetUserBadge(null, 5, null);
        Conversation conversation = AppChatManager.getInstance().getConversation("-9999");
        conversation.setUnreadMessageNumber(0);
        EventBus.getDefault().post(new ContactChangeEvent(conversation.getFriend()));
    }

    /**
     * TYPE_NO_DATA rows get the no-notification layout; all other rows get the notification item
     * layout.
     */
    private class NotificationItemAdapter extends RecyclerView.Adapter<NotificationItemViewHolder> {

        private static final int TYPE_NO_DATA = 0;
        private static final int TYPE_NORMAL = 1;

        @NonNull
        @Override
        public NotificationItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(NotificationListActivity.this).
                    inflate(R.layout.layout_notification_item, parent, false);
            itemView = viewType == TYPE_NO_DATA ? getNoDataView() : itemView;
            return new NotificationItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull NotificationItemViewHolder holder, int position) {
            final Event event = eventList.get(position);
            // Rows without a sender get no avatar and no click handler. The placeholder row keeps
            // its layout as inflated.
            if (CommonUtil.empty(event.getFromId())) {
                if (getItemViewType(position) == TYPE_NORMAL) {
                    // A recycled holder may still carry the previous row's avatar load and click
                    // listener. Clearing both stops it showing or opening that earlier sender.
                    Glide.with(NotificationListActivity.this).clear(holder.avatarView);
                    holder.avatarView.setOnClickListener(null);
                    holder.contentView.setText(event.getContent());
                    holder.timeView.setText(event.getTime());
                }
                return;
            }

            // Support accounts show the app icon instead of a downloaded avatar.
            if (CommonUtil.isSupportUser(event.getFromId(), event.getFromUsername())) {
                holder.avatarView.setImageResource(R.mipmap.ic_launcher_round);
            } else {
                Glide.with(NotificationListActivity.this)
                        .load(PhotoUtils.getMediaUrl(event.getFromHeadImage(), 1, event.getFromId()))
                        .circleCrop()
                        .placeholder(R.drawable.empty_avatar)
                        .into(holder.avatarView);
            }

            // Users without VIP are sent to the purchase flow. VIP users open the sender's
            // profile, except for support accounts, whose avatar click does nothing.
            holder.avatarView.setOnClickListener(view -> {
                if (!UserInfoHolder.getInstance().getProfile().isVip()) {
                    CommonUtil.purchaseVip(NotificationListActivity.this, 0);
                } else if (!CommonUtil.isSupportUser(event.getFromId(), event.getFromUsername())) {
                    FlurryEvents.logEvent(NotificationListActivity.this, "User_detail_show",
                            "from", "notification_list");
                    People people = new People(event.getFromId(), event.getFromUsername(),
                            event.getFromHeadImage(), 1);
                    CommonUtil.openUserDetails(NotificationListActivity.this, null, people);
                }
            });

            if (!CommonUtil.empty(event.getContent())) {
                // Example: content "user1 liked you" with sender "user1" gives i = 0 and j = 5, so
                // characters 0 to 4 are drawn bold. Only the first occurrence of the name is
                // styled.
                if (!CommonUtil.empty(event.getFromUsername())
                        && event.getContent().contains(event.getFromUsername())) {
                    int i = event.getContent().indexOf(event.getFromUsername());
                    int j = event.getFromUsername().length() + i;
                    SpannableStringBuilder ssb = new SpannableStringBuilder(event.getContent());
                    Typeface typeface = FontCache.getTypeface("cougard_bold.ttf", NotificationListActivity.this);
                    ssb.setSpan(new ExTypefaceSpan(typeface), i, j, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.contentView.setText(ssb);
                } else {
                    holder.contentView.setText(event.getContent());
                }
            } else {
                // Clears any text left over from a recycled row.
                holder.contentView.setText(null);
            }

            holder.timeView.setText(event.getTime());

        }

        @Override
        public int getItemCount() {
            return eventList.size();
        }

        @Override
        public int getItemViewType(int position) {
            final Event event = eventList.get(position);
            // A row is the placeholder only when both sender id and content are empty. A row with
            // content but no sender is drawn as a normal item.
            if (CommonUtil.empty(event.getFromId()) && CommonUtil.empty(event.getContent()))
                return TYPE_NO_DATA;
            else
                return TYPE_NORMAL;
        }
    }

    /**
     * onBindViewHolder never touches these fields for a TYPE_NO_DATA holder, whose layout is not
     * the item layout.
     */
    private static class NotificationItemViewHolder extends RecyclerView.ViewHolder {
        public TextView contentView;
        public ImageView avatarView;
        public TextView timeView;

        public NotificationItemViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.notification_item_content);
            avatarView = itemView.findViewById(R.id.notification_item_avatar);
            timeView = itemView.findViewById(R.id.notification_item_time);
        }
    }
}
