/*
 * Shows the chat tab's conversation list and keeps it in step with chat events. onCreateView
 * builds the RecyclerView, registers with EventBus, and then either renders at once or loads
 * conversations on a worker thread that posts a ContactChangeEvent when done. Contact, message and
 * delete events arrive on the main thread and call refreshList, which rebuilds friendList from
 * AppChatManager and tells ContactItemAdapter to redraw; new-match events only re-render the child
 * match bar. Tapping a row opens a chat or the notification list, and the swipe menu's delete
 * button removes the conversation and the friend.
 */
package com.dradefen.cougard.presentation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.ChatMessage;
import com.dradefen.cougard.bean.Conversation;
import com.dradefen.cougard.bean.Friend;
import com.dradefen.cougard.event.ContactChangeEvent;
import com.dradefen.cougard.event.DeleteContactEvent;
import com.dradefen.cougard.event.NewMatchEvent;
import com.dradefen.cougard.event.NewMessageEvent;
import com.dradefen.cougard.message.AppChatManager;
import com.dradefen.cougard.message.MessageUtils;
import com.dradefen.cougard.presentation.activity.ContactSearchActivity;
import com.dradefen.cougard.presentation.activity.NotificationListActivity;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.dradefen.cougard.presentation.view.SwipeMenuLayout;
import com.dradefen.cougard.presentation.view.emoji.EmojiHelper;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.DateTimeUtil;
import com.dradefen.cougard.tool.UiViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The chat tab: the new-matches bar above the conversations, newest message first. The
 * notifications entry "-9999" opens the notification list; other rows open the chat.
 */
public class ContactListFragment extends TabFragment {

    /**
     * Friend id of the notifications entry: its row opens NotificationListActivity instead of a
     * chat, cannot be swiped to delete, and is never masked with the new-message label.
     */
    private static final String NOTIFICATION_ID = "-9999";

    /**
     * Rows in display order; refreshList swaps in a new list rather than editing this one, and the
     * adapter reads this field for every count and bind.
     */
    private List<Friend> friendList = new ArrayList<>();
    private ContactItemAdapter itemAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_list, container, false);

        view.findViewById(R.id.contact_list_search).setOnClickListener(v ->
                ((BaseActivity) getActivity()).startNextActivity(getActivity(), ContactSearchActivity.class, 2));

        RecyclerView listView = view.findViewById(R.id.contact_list_view);
        listView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        itemAdapter = new ContactItemAdapter();
        listView.setAdapter(itemAdapter);

        // Registering before the load thread starts means its ContactChangeEvent cannot be posted
        // before this fragment listens; the matching unregister is in onDestroyView, so each
        // created view registers once.
        EventBus.getDefault().register(this);

        // When conversations are already held they render now; otherwise loading runs off the main
        // thread and the posted event reaches onContactChange on the main thread, which renders
        // the list.
        if (AppChatManager.getInstance().isConversationLoaded()) {
            refreshList();
        } else {
            new Thread(() -> {
                AppChatManager.getInstance().loadAllConversations();
                EventBus.getDefault().post(new ContactChangeEvent());
            }).start();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN lets refreshList touch the adapter even when the event was posted from the
     * loading thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactChange(ContactChangeEvent event) {
        refreshList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewMessage(NewMessageEvent event) {
        refreshList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteContact(DeleteContactEvent event) {
        refreshList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewMatch(NewMatchEvent event) {
        // The match bar is a child fragment in this layout; it is re-rendered only while it exists
        // and has a view, so an event arriving before its view is created or after it is destroyed
        // is ignored.
        MatchBarFragment matchBar = (MatchBarFragment) getChildFragmentManager().findFragmentById(R.id.contact_list_match_bar);
        if (matchBar != null && matchBar.getView() != null) {
            matchBar.renderMatchList();
        }
    }

    /**
     * Friends of the held conversations, skipping bare entries (no nickname, no message), sorted by
     * their last message time, newest first.
     */
    private void refreshList() {
        // A conversation's friend is kept if it has a nickname or a last message, so an entry with
        // neither is left out.
        List<Friend> list = new ArrayList<>();
        for (Conversation conversation : AppChatManager.getInstance().getAllConversations()) {
            Friend friend = conversation.getFriend();
            if (!CommonUtil.empty(friend.getNickname()) || friend.getLastMessage() != null) {
                list.add(friend);
            }
        }
        // Comparing f2's time string against f1's puts the greater string first; a friend with no
        // time gets "", so for f1 with no time and f2 with any time the comparator returns a
        // positive value and f1 goes after f2.
        Collections.sort(list, (f1, f2) -> sortTime(f2).compareTo(sortTime(f1)));
        friendList = list;
        itemAdapter.notifyDataSetChanged();
    }

    private static String sortTime(Friend friend) {
        ChatMessage message = friend.getLastMessage();
        // The last message's time wins; a friend without messages falls back to the match time,
        // and to "" when that is null too.
        String time = message != null ? message.getTime() : friend.getMatchTime();
        return time != null ? time : "";
    }

    private void deleteContact(Friend friend) {
        // Removes the conversation through AppChatManager and the friend through the message
        // service, then posts ContactChangeEvent; this fragment receives that event too, and its
        // refreshList is what drops the row.
        AppChatManager.getInstance().deleteConversation(friend.getId(), true, true, true);
        CougarDApp.getMessageService().deleteFriend(friend.getId());
        EventBus.getDefault().post(new ContactChangeEvent(friend));
    }

    private void openContact(Friend friend) {
        BaseActivity activity = (BaseActivity) getActivity();
        // The constant is the receiver of equals, so a null friend id simply goes to the chat
        // page.
        if (NOTIFICATION_ID.equals(friend.getId())) {
            activity.startNextActivity(activity, NotificationListActivity.class);
        } else {
            MessageUtils.showChatPage(activity, friend);
        }
    }

    /**
     * Adapter over friendList; it holds no data of its own.
     */
    private class ContactItemAdapter extends RecyclerView.Adapter<ContactItemViewHolder> {

        @Override
        public ContactItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ContactItemViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.layout_contact_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ContactItemViewHolder holder, int position) {
            // Each view state below is set on every path because rows are recycled and would
            // otherwise keep values from the friend bound before.
            Friend friend = friendList.get(position);
            // Support accounts hide the VIP and verified badges and cannot be swiped.
            boolean isSupport = CommonUtil.isSupportUser(friend.getId(), friend.getNickname());

            Glide.with(ContactListFragment.this).load(PhotoUtils.getMediaUrl(friend.getHeadImage(), 1, friend.getId())).circleCrop()
                    .placeholder(R.drawable.empty_avatar).into(holder.avatarView);
            holder.nicknameView.setText(friend.getNickname());
            holder.vipIcon.setVisibility(friend.isVip() && !isSupport ? View.VISIBLE : View.GONE);
            UiViewHelper.showAnimVipIcon(getActivity(), holder.vipIcon);
            holder.verifyIcon.setVisibility(friend.isVerified() && !isSupport ? View.VISIBLE : View.GONE);
            holder.superlikeLogo.setVisibility(friend.getSuperLike() == 1 ? View.VISIBLE : View.GONE);

            ChatMessage lastMessage = friend.getLastMessage();
            if (lastMessage != null) {
                holder.timeView.setText(DateTimeUtil.getSimpleTime(lastMessage.getTime()));
                boolean sentByMe = CommonUtil.isOwner(lastMessage.getSender());
                // The colour is reset first because only the masked branch below switches it to
                // the reply colour.
                holder.lastMessageView.setTextColor(getResources().getColor(R.color.black_333333));
                // For a TEMP friend's incoming message, while the own profile is not VIP, the text
                // is replaced by the new-message label in the reply colour, unless the friend is a
                // support account or the notifications entry, or the message type is 4.
                if (friend.getStatus() == Friend.Status.TEMP && !sentByMe && !isSupport && !NOTIFICATION_ID.equals(friend.getId())
                        && !UserInfoHolder.getInstance().getProfile().isVip() && lastMessage.getType() != 4) {
                    holder.lastMessageView.setText(R.string.new_message);
                    holder.lastMessageView.setTextColor(getResources().getColor(R.color.reply));
                } else if (lastMessage.getType() == 2) {
                    holder.lastMessageView.setText(R.string.photo_msg);
                } else if (lastMessage.getType() == 3) {
                    holder.lastMessageView.setText(R.string.voice_msg);
                } else if (lastMessage.getType() == 5) {
                    holder.lastMessageView.setText(R.string.loc_msg);
                } else if (lastMessage.getType() == 6) {
                    holder.lastMessageView.setText(R.string.video_msg);
                } else {
                    EmojiHelper.spannableEmoticonFilter(holder.lastMessageView, lastMessage.getMessage());
                }
            } else {
                holder.timeView.setText("");
                holder.lastMessageView.setText("");
            }

            // The unread badge shows only for a count above zero; its text is CommonUtil.formatNum
            // of the count with 99 as the second argument.
            holder.unreadNumIndicator.setVisibility(friend.getUnreadNumber() > 0 ? View.VISIBLE : View.GONE);
            holder.unreadNumIndicator.setText(CommonUtil.formatNum(friend.getUnreadNumber(), 99));

            // Turning swipe off first shuts a menu left open on a recycled row.
            holder.swipeMenu.setSwipeEnable(false);
            holder.swipeMenu.setSwipeEnable(!isSupport && !NOTIFICATION_ID.equals(friend.getId()));
            // Listeners are replaced on each bind so they capture this position's friend, not one
            // from an earlier binding of the recycled row.
            holder.deleteButton.setOnClickListener(v -> deleteContact(friend));
            holder.mainFrame.setOnClickListener(v -> openContact(friend));
        }

        @Override
        public int getItemCount() {
            return friendList.size();
        }
    }

    /**
     * Looks up each row's child views once, when the row is inflated, so binding does no
     * findViewById.
     */
    private static class ContactItemViewHolder extends RecyclerView.ViewHolder {
        SwipeMenuLayout swipeMenu;
        ImageView avatarView;
        TextView nicknameView;
        ImageView vipIcon;
        ImageView verifyIcon;
        View superlikeLogo;
        TextView lastMessageView;
        TextView timeView;
        TextView unreadNumIndicator;
        View mainFrame;
        View deleteButton;

        ContactItemViewHolder(View itemView) {
            super(itemView);
            swipeMenu = itemView.findViewById(R.id.contact_list_item_swipe_menu);
            avatarView = itemView.findViewById(R.id.contact_list_item_avatar);
            nicknameView = itemView.findViewById(R.id.contact_list_item_nickname);
            vipIcon = itemView.findViewById(R.id.contact_list_item_vip);
            verifyIcon = itemView.findViewById(R.id.contact_list_item_verify);
            superlikeLogo = itemView.findViewById(R.id.contact_list_item_superlike);
            lastMessageView = itemView.findViewById(R.id.contact_list_item_last_message);
            timeView = itemView.findViewById(R.id.contact_list_item_last_message_time);
            unreadNumIndicator = itemView.findViewById(R.id.contact_list_item_unread_num);
            mainFrame = itemView.findViewById(R.id.contact_list_item_main_fr);
            deleteButton = itemView.findViewById(R.id.contact_list_item_delete);
        }
    }
}
