/*
 * Lets the user search their contacts by a typed key and shows the matches in a list. Pressing
 * search or enter calls doSearch, which replaces resultList with the friends AppChatManager
 * returns and redraws the list; ResultItemAdapter reads that field whenever it binds a row. Each
 * row shows an avatar, badges, a preview of the last message and the unread count. It also sizes
 * the nickname to the space left and opens the chat with that friend on tap. The clear button is
 * shown only while the input holds text.
 */
package com.dradefen.cougard.presentation.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.Friend;
import com.dradefen.cougard.message.AppChatManager;
import com.dradefen.cougard.message.MessageUtils;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.dradefen.cougard.presentation.view.SwipeMenuLayout;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.DateTimeUtil;
import com.dradefen.cougard.tool.FontCache;
import com.dradefen.cougard.tool.UiViewHelper;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchActivity extends BaseActivity {

    private List<Friend> resultList = new ArrayList<>();
    private ResultItemAdapter itemAdapter;

    @BindView(R.id.search_input)
    EditText keyInputView;
    @BindView(R.id.search_clear)
    View clearButton;
    @BindView(R.id.search_result)
    RecyclerView resultListView;

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_search);

        unbinder = ButterKnife.bind(this);

        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    @OnTextChanged(R.id.search_input)
    void onKeyChange(CharSequence key) {
        // Clearing the text in onKeyClear fires this again and hides the button.
        clearButton.setVisibility(CommonUtil.empty(keyInputView.getText().toString()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        setNextActivityTransition(3);
    }

    @OnClick(R.id.search_close)
    void onClose() {
        onBackPressed();
    }

    @OnClick(R.id.search_clear)
    void onKeyClear() {
        keyInputView.setText("");
    }

    @OnEditorAction(R.id.search_input)
    boolean onInputAction(TextView view, int actionId, KeyEvent event) {
        // A hardware enter arrives as IME_NULL with a key event, and a keyboard search button as
        // IME_ACTION_SEARCH, often with no event.
        if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
            // For key events only the key-up runs the search, so one press of enter searches once
            // rather than on both down and up.
            if (event == null || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)) {
                String key = view.getText().toString();
                doSearch(key);
            }
        }

        // The action is always consumed, even when no search ran, so the editor's default handling
        // never runs.
        return true;
    }

    private void initView() {
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        resultListView.setLayoutManager(manager);
        resultListView.setHasFixedSize(true);
        // Add and change animations are switched off so redrawing the whole list after a search
        // does not fade or flash the rows.
        resultListView.getItemAnimator().setAddDuration(0);
        resultListView.getItemAnimator().setChangeDuration(0);
        ((SimpleItemAnimator) (resultListView.getItemAnimator())).setSupportsChangeAnimations(false);
        itemAdapter = new ResultItemAdapter();
        resultListView.setAdapter(itemAdapter);

        keyInputView.setTypeface(FontCache.getTypeface("cougard_nor.ttf", this));
    }

    private void doSearch(String key) {
        // The field is replaced rather than refilled. This works because the adapter reads
        // resultList at bind and count time.
        resultList = AppChatManager.getInstance().searchFriend(key);
        itemAdapter.notifyDataSetChanged();
    }

    private class ResultItemAdapter extends RecyclerView.Adapter<ResultItemViewHolder> {

        @Override
        public ResultItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ContactSearchActivity.this).inflate(R.layout.layout_contact_list_item, parent, false);
            ResultItemViewHolder holder = new ResultItemViewHolder(view);

            return holder;
        }

        @Override
        public void onBindViewHolder(ResultItemViewHolder holder, int position) {
            Friend friend = resultList.get(position);

            Glide.with(ContactSearchActivity.this).load(PhotoUtils.getMediaUrl(friend.getHeadImage(), 1, friend.getId())).circleCrop()
                    .placeholder(R.drawable.empty_avatar).into(holder.avatarView);
            holder.nicknameView.setText(friend.getNickname());
            // VIP and verified badges are hidden for support users even when their flags are set.
            holder.vipIcon.setVisibility(friend.isVip() && !CommonUtil.isSupportUser(friend.getId(), "") ? View.VISIBLE : View.GONE);
            UiViewHelper.showAnimVipIcon(ContactSearchActivity.this, holder.vipIcon);
            holder.verifyIcon.setVisibility(friend.isVerified() && !CommonUtil.isSupportUser(friend.getId(), "") ? View.VISIBLE : View.GONE);
            holder.superlikeLogo.setVisibility(friend.getSuperLike() == 1 ? View.VISIBLE : View.GONE);
            holder.swipeMenu.setSwipeEnable(false);

            if (!CommonUtil.empty(friend.getLastMessage())) {
                holder.timeView.setText(DateTimeUtil.getSimpleTime(friend.getLastMessage().getTime()));
                boolean sentByMe = CommonUtil.isOwner(friend.getLastMessage().getSender());
                String sender = sentByMe ? UserInfoHolder.getInstance().getProfile().getNickname() : friend.getNickname();
                // The preview is replaced by a generic new-message text when all of these hold:
                // the contact is temporary, the last message came from the other side, the contact
                // is not a support user, the viewer is not VIP, and the message type is not 4.
                if (friend.getStatus() == Friend.Status.TEMP && !sentByMe && !CommonUtil.isSupportUser(friend.getId(), "") && !UserInfoHolder.getInstance().getProfile().isVip() && friend.getLastMessage().getType() != 4) {
                    holder.lastMessageView.setText(R.string.new_message);
                    // Text color is set in both branches because rows are recycled and would
                    // otherwise keep the other branch's color.
                    holder.lastMessageView.setTextColor(getResources().getColor(R.color.reply));
                }
                else {
                    String lastMessage;
                    // message type: 2 photo, 3 voice, 5 location, 6 video
                    switch (friend.getLastMessage().getType()) {
                        case 2:
                            lastMessage = getResources().getString(R.string.photo_msg);
                            break;
                        case 3:
                            lastMessage = getResources().getString(R.string.voice_msg);
                            break;
                        case 6:
                            lastMessage = getResources().getString(R.string.video_msg);
                            break;
                        case 5:
                            lastMessage = getResources().getString(R.string.loc_msg);
                            break;
                        default:
                            // Any type not listed, plain text included, shows the message body as
                            // it is.
                            lastMessage = friend.getLastMessage().getMessage();
                            break;
                    }
                    holder.lastMessageView.setText(lastMessage);
                    holder.lastMessageView.setTextColor(getResources().getColor(R.color.black_333333));
                }
            }
            else {
                // Cleared so a recycled row does not keep the time and preview of a friend bound
                // before.
                holder.timeView.setText("");
                holder.lastMessageView.setText("");
            }

            holder.unreadNumIndicator.setVisibility(friend.getUnreadNumber() > 0 ? View.VISIBLE : View.GONE);
            holder.unreadNumIndicator.setText(Integer.valueOf(friend.getUnreadNumber()).toString());

            final ResultItemViewHolder finalHolder = holder;
            // Posted so it runs after layout, when timeView has its measured width. It reserves
            // 100 dp, plus 20 for VIP, 25 for verified and 73 for the super-like logo, converts
            // that total to pixels, and gives the nickname the screen width minus that and the
            // time width. Example: a VIP, verified friend reserves 145 dp; if that converts to 435
            // px on a 1080 px screen with a 120 px time label, the nickname gets 525 px.
            holder.nicknameView.post(() -> {
                int totalWidth = UiViewHelper.getScreenWidth(ContactSearchActivity.this);
                int otherWidth = 100;
                if (friend.isVip()) {
                    otherWidth += 20;
                }
                if (friend.isVerified()) {
                    otherWidth += 25;
                }
                if (friend.getSuperLike() == 1) {
                    otherWidth += 73;
                }
                otherWidth = CommonUtil.dip2px(otherWidth);
                int safeWidth = totalWidth - otherWidth;
                safeWidth -= finalHolder.timeView.getWidth();
                UiViewHelper.resetViewWidth(finalHolder.nicknameView, safeWidth);
            });

            // Swiping is allowed only for contacts that are not support users, checked here by
            // both id and nickname.
            holder.swipeMenu.setSwipeEnable(!CommonUtil.isSupportUser(friend.getId(), friend.getNickname()));
            holder.mainFrame.setOnClickListener(v -> {
                // The soft keyboard is hidden first so it does not stay open over the chat page.
                UiViewHelper.hideSoftKeyboard(ContactSearchActivity.this);

                MessageUtils.showChatPage(ContactSearchActivity.this, friend);
            });
        }

        @Override
        public int getItemCount() {
            return resultList.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids must be numeric strings; Long.parseLong throws NumberFormatException for any
            // other id.
            return Long.parseLong(resultList.get(position).getId());
        }
    }

    /**
     * Looks up all row views once when a row is inflated, so binding only updates them.
     */
    private static class ResultItemViewHolder extends RecyclerView.ViewHolder {
        SwipeMenuLayout swipeMenu;
        public ImageView avatarView;
        TextView nicknameView;
        ImageView vipIcon;
        ImageView verifyIcon;
        View superlikeLogo;
        TextView lastMessageView;
        TextView timeView;
        TextView unreadNumIndicator;
        View mainFrame;

        public ResultItemViewHolder(View itemView) {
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
        }
    }
}
