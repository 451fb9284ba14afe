/*
 * Runs a one-to-one chat screen: it resolves the partner from the launching intent, attaches to
 * that partner's shared conversation, lists its messages in a RecyclerView, and sends text, photo,
 * video, voice and location messages. Each send first passes checkSendRule, which can refuse it or
 * start an add-friend request, then builds a ChatMessage, hands it to the chat manager, appends it
 * to the conversation and archives it. Photos, videos and recordings are uploaded first, and the
 * server's returned file name becomes the message body. EventBus subscribers keep the list, lock
 * state and block/delete dialogs in step with events posted elsewhere. onStart asks the server for
 * block and limit state and fresh profile data, and only a successful reply releases any queued
 * greeting.
 */
package com.dradefen.cougard.presentation.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.widget.PopupWindowCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.ChatMessage;
import com.dradefen.cougard.bean.Conversation;
import com.dradefen.cougard.bean.Friend;
import com.dradefen.cougard.bean.People;
import com.dradefen.cougard.event.BlockedByUserEvent;
import com.dradefen.cougard.event.ChatHistoryEvent;
import com.dradefen.cougard.event.ContactChangeEvent;
import com.dradefen.cougard.event.DeleteContactEvent;
import com.dradefen.cougard.event.DeletedByUserEvent;
import com.dradefen.cougard.event.GoodRatingEvent;
import com.dradefen.cougard.event.MessageResendEvent;
import com.dradefen.cougard.event.NewMessageEvent;
import com.dradefen.cougard.event.RatingAdsEvent;
import com.dradefen.cougard.event.ShowRatingEvent;
import com.dradefen.cougard.event.UnlockMessageEvent;
import com.dradefen.cougard.event.VipStatusChangeEvent;
import com.dradefen.cougard.media.AudioHelper;
import com.dradefen.cougard.message.AppChatManager;
import com.dradefen.cougard.message.MessageSendStatusManager;
import com.dradefen.cougard.message.MessageUtils;
import com.dradefen.cougard.network.ErrorCode;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.network.NetworkStatusManager;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.photo.ConfigPickCallback;
import com.dradefen.cougard.presentation.photo.ImagePickerEx;
import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.dradefen.cougard.presentation.view.ChatKeyboard;
import com.dradefen.cougard.presentation.view.SafeLinearLayoutManager;
import com.dradefen.cougard.presentation.view.dialog.AudioRecorderPopWindow;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;
import com.dradefen.cougard.presentation.view.message.BaseMessageView;
import com.dradefen.cougard.presentation.view.message.ChatFuncView;
import com.dradefen.cougard.presentation.view.message.VoiceMessageView;
import com.dradefen.cougard.tool.BitmapUtil;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.DateTimeUtil;
import com.dradefen.cougard.tool.FileUtils;
import com.dradefen.cougard.tool.FlurryEvents;
import com.dradefen.cougard.tool.ProfileHelper;
import com.dradefen.cougard.tool.ToastUtil;
import com.dradefen.cougard.tool.UiViewHelper;
import com.dradefen.cougard.tool.VibrateUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.chat.Chat;
import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import sj.keyboard.widget.FuncLayout;

/**
 * Implements View.OnClickListener only for the two items of the report/block popup, and the
 * FuncLayout keyboard listener so it can track whether the input panel is open and let Back close
 * the panel before closing the screen.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, FuncLayout.OnFuncKeyBoardListener {
    private static final String TAG = "ChatActivity";

    /**
     * Serves as both the multipart part name and the value of the "file" parameter, which tells
     * the upload endpoint which part holds the file; also passed to parseImageUri when a gallery
     * pick is resolved.
     */
    private static final String PHOTO_FILE = "photo_file";
    private static final String VIDEO_FILE = "video_file";

    private static final String AUDIO_FILE = "audio_file";

    @BindView(R.id.chat_message_list)
    RecyclerView messageListView;
    /**
     * Bound here by ButterKnife, then looked up again by the same id in initKeyboard, so both
     * assignments refer to the same view.
     */
    @BindView(R.id.chat_message_keyboard)
    ChatKeyboard chatKeyboard;

    @BindView(R.id.chat_top_nick)
    TextView topNickView;
    @BindView(R.id.chat_top_avatar)
    ImageView topAvatarView;
    @BindView(R.id.chat_top_loc)
    TextView topProfileView;

    @BindView(R.id.chat_bottom_tip)
    View bottomTipView;
    @BindView(R.id.chat_more_option)
    View moreOptionView;

    @BindView(R.id.chat_feedback_fr)
    View feedbackFrame;

    private Chat chat;
    /**
     * A random id created once per activity instance and passed with every send and resend, so all
     * messages from one opening of the screen share it.
     */
    private String threadId;

    private Friend chatUser;
    private Conversation conversation;

    /**
     * Replaced in onCreate by the conversation's own list, so the adapter and the resend loop read
     * the same list the conversation appends to, and no copying is needed after addMessage or
     * addAllMessages.
     */
    private List<ChatMessage> messageList = new ArrayList<>();
    private MessageAdapter mAdapter;

    private AudioHelper audioHelper;
    private AudioRecorderPopWindow recPopWindow;
    /**
     * Becomes true the first time recording is allowed; after that, a record press skips the
     * permission check and starts recording at once.
     */
    private boolean isAudioRecAllowed = false;

    /**
     * Set from the server's is_limit field in checkIfBlocked and false until that reply arrives;
     * checkSendRule uses it for WINK friends and onVipStatusChanged uses it to decide whether an
     * upgrade unlocks the chat.
     */
    private boolean isLimited = false;
    /**
     * Set only when checkIfBlocked fails with error code 154; checkSendRule tests it before
     * anything else, so every later send shows the deleted-user dialog instead.
     */
    private boolean isUserDeleted = false;
    /**
     * Read from the database in onCreate and flipped to true by addFriend after a successful
     * request for a non-friend, so later sends skip the non-friend branch of checkSendRule.
     */
    private boolean isFriend;

    /**
     * True while the emoji/function panel or input is raised; onBackPressed resets the keyboard
     * instead of closing while it is set.
     */
    private boolean isKeyBoardUp = false;

    private ImagePickerEx imagePicker;
    private PickerCallback pickerCallback;

    /**
     * Refreshed on every onResume; while true, checkSendRule refuses every send and offers to
     * close the screen.
     */
    private boolean isVPNOpen;

    private PopupWindow reportBlockMenu;

    /**
     * Greeting text passed in the intent; sendHiMessageIfHas sends it after the first successful
     * block check and then clears it, so later onStart calls do not send it again.
     */
    private String hiMessage;
    private int hiMessageType;

    private Unbinder unbinder;

    /**
     * 1,200,000 ms between consecutive messages; for example, two messages 15 minutes (900,000 ms)
     * apart fall inside it, so the later one hides its time header.
     */
    private static final int TIME_INTERVAL = 1200000;

    /**
     * Indexed by message type minus one: type 1 maps to the text layout, 2 photo, 3 voice, 4 wink,
     * 5 location and 6 video; onCreateViewHolder falls back to the text layout for any other type.
     */
    private static final int[] MSG_ITEM_LAYOUTS = new int[]{
            R.layout.layout_message_list_item,
            R.layout.layout_message_list_photo_item,
            R.layout.layout_message_list_voice_item,
            R.layout.layout_message_list_wink_item,
            R.layout.layout_message_list_location_item,
            R.layout.layout_message_list_video_item};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the partner and optional greeting from the intent, resolves the conversation,
        // builds the views and then loads history; a missing partner ends the screen right after a
        // toast.
        super.onCreate(savedInstanceState);

        UiViewHelper.setFullTransparentStatusBar(this);
        UiViewHelper.setStatusBarTextColor(this, true);
        setContentView(R.layout.activity_chat);

        this.unbinder = ButterKnife.bind(this);

        // Cropping is turned off so a picked or captured photo goes straight to uploadImage
        // through PickerCallback.
        imagePicker = new ImagePickerEx();
        imagePicker.setCropImage(false);
        pickerCallback = new PickerCallback();

        Intent intent = getIntent();
        chatUser = intent.getParcelableExtra("user");
        threadId = UUID.randomUUID().toString();

        hiMessage = intent.getStringExtra("message");
        // Greeting type defaults to 1, the plain text message type used by the keyboard.
        hiMessageType = intent.getIntExtra("type", 1);
        if (CommonUtil.empty(chatUser)) {
            ToastUtil.showShort("Open chat page error.");
            finish();
        } else {
            // Registration is guarded because EventBus rejects registering the same subscriber
            // twice.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            isFriend = CougarDApp.getDatabaseService().isFriend(chatUser.getId());
            // For an existing conversation its stored friend status is copied onto the intent's
            // Friend, since status drives checkSendRule and the intent copy may lag behind it.
            if (AppChatManager.getInstance().isConversationExists(chatUser.getId())) {
                conversation = AppChatManager.getInstance().getConversation(chatUser.getId());
                chatUser.setStatus(conversation.getFriend().getStatus());
            } else {
                // Otherwise the manager creates a conversation from the intent's Friend object.
                conversation = AppChatManager.getInstance().getConversation(chatUser);
            }
            messageList = conversation.getMessageList();

            // The view setup must come before loadHistory, because the history callback and the
            // event handlers call mAdapter, which initMessageListView creates.
            initView();
            initAudioRecorder();
            markAllMessageAsRead();
            loadHistory();

            // The VIP upgrade tip is posted with a 1000 ms delay, and showVipTipIfNeed still
            // limits it to once per calendar day.
            boolean isVipTipShown = intent.getBooleanExtra("vip", false);
            if (isVipTipShown) {
                new Handler().postDelayed(this::showVipTipIfNeed, 1000);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The chatting flag gates onNewMessage, so incoming messages refresh this screen only
        // between onStart and onStop.
        conversation.setChatting(true);

        // If current user is blocked, it is not allowed to open and send
        checkIfBlocked();
        // Runs on every start, so a delete flag stored while the screen was hidden still produces
        // the dialog.
        checkIfDeleteByUser();

        // show bottom tip
        showBottomTip();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on each resume, so turning a VPN on or off in another app takes effect when
        // the user returns.
        isVPNOpen = NetworkStatusManager.isVPNActive(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // stop the recorder anyway
        if (audioHelper != null) {
            // Recording and playback are stopped whenever the screen loses the foreground, so no
            // audio keeps running behind another screen.
            audioHelper.stopRecord();
            audioHelper.stopVoicePlaying(null);
        }

        if (recPopWindow != null && recPopWindow.isShowing()) {
            recPopWindow.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The chat reference is released on stop, and the chatting flag is cleared so onNewMessage
        // ignores events until the next onStart.
        if (chat != null) {
            chat.close();
            chat = null;
        }

        conversation.setChatting(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (conversation != null) {
            Log.i(TAG, "Message count when quit: " + conversation.getMessageList().size());

            // A conversation that still has no messages when the screen is destroyed is removed
            // through the manager, so opening a chat and leaving without sending leaves no empty
            // thread behind.
            if (conversation.getMessageList().size() == 0) {
                // remove empty thread
                AppChatManager.getInstance().deleteConversation(chatUser.getId(), true, false, false);
            }
        }

        // Unregistering here matches the guarded register in onCreate; the handlers then stop
        // receiving events for this instance.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (this.unbinder != null) {
            this.unbinder.unbind();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarding to EasyPermissions lets the methods marked with AfterPermissionGranted
        // (takePhoto for 1001, selectPhoto for 1003) run again once the user grants the
        // permission.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The image picker sees every result before the RESULT_OK check, so it can handle its own
        // request codes, including cancelled ones.
        imagePicker.onActivityResult(this, requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // The result for request code 5002 carries coordinates under "lx" and "ly" plus an
            // address; they are stored as strings in the extension map and sent as a type 5
            // message whose body is the "lables" extra.
            case 5002:
                Map<String, String> exts = new HashMap<>();
                exts.put("latitude", Double.valueOf(data.getDoubleExtra("lx", 0)).toString());
                exts.put("longitude", Double.valueOf(data.getDoubleExtra("ly", 0)).toString());
                exts.put("address", data.getStringExtra("address"));

                sendMessage(data.getStringExtra("lables"), 5, exts);
                break;
            // The result for request code 4003 holds a file path; "type" 1 (also the default)
            // uploads it as an image, and any other value uploads a video with its width, height
            // and a length that defaults to 1.
            case 4003:
                if (data.getIntExtra("type", 1) == 1) {
                    uploadImage(data.getStringExtra("file"));
                } else {
                    int width = data.getIntExtra("width", 0);
                    int height = data.getIntExtra("height", 0);
                    long length = data.getLongExtra("length", 1);
                    uploadVideo(data.getStringExtra("file"), width, height, length);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewMessage(NewMessageEvent event) {
        // Only messages from this partner, while the screen is between onStart and onStop, refresh
        // the list, vibrate for 150 ms and scroll after 500 ms so the new row has been laid out.
        if (chatUser.getId().equals(event.fromUserId) && conversation.isChatting()) {
            mAdapter.notifyDataSetChanged();
            VibrateUtils.vibrate(150);

            messageListView.postDelayed(this::scrollToBottom, 500);

            // Only positive ids are marked read, since a non-positive id does not name a stored
            // message the archive can update.
            if (event.message.getId() > 0) {
                // mark this message as read
                ChatActivity.this.markMessageAsRead(event.message.getId());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatHistoryReceive(ChatHistoryEvent event) {
        // History fetched from the server through loadChatHistory is added to the conversation
        // elsewhere, so a redraw is all that is needed here.
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipStatusChanged(VipStatusChangeEvent event) {
        // An upgrade to VIP unlocks the chat unless the server reported this partner as limited.
        if (event.newVipStatus && !isLimited) {
            // unlocking chat if upgrade to vip
            unlockChat();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnlockMessage(UnlockMessageEvent event) {
        // Compared with isObjectEquals so an event with a null friend id does not match.
        if (chatUser != null && CommonUtil.isObjectEquals(event.friendId, chatUser.getId())) {
            unlockChat();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlockedByUser(BlockedByUserEvent event) {
        if (chatUser.getId().equals(event.userId)) {
            // The same blocked text used by checkIfBlocked is shown, with the partner's nickname
            // filled into both placeholders.
            showDeleteContactDialog(getString(R.string.blocked_by_user, chatUser.getNickname(), chatUser.getNickname()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeletedByUser(DeletedByUserEvent event) {
        if (chatUser.getId().equals(event.userId)) {
            // Re-reads the stored delete flag instead of trusting the event, and clears it once
            // the dialog is shown.
            checkIfDeleteByUser();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRatingAds(RatingAdsEvent event) {
        // if user never give any ratings before, show rate before unlocking
        if (CougarDApp.getSharedPreferenceUtils().getIntData("flags", "rating_stars") == 0) {
            // The rating prompt is offered only when the stored star count is 0 and more than 2
            // days (2*24*3600*1000 = 172,800,000 ms, which fits in an int) have passed since the
            // time stored for this user; in every other case the VIP purchase page opens instead.
            long now = System.currentTimeMillis();
            long lastShowTime = CougarDApp.getSharedPreferenceUtils().getLongData("flags", "show_rating_" + UserInfoHolder.getMyProfile().getId());
            if (now - lastShowTime > 2 * 24 * 3600 * 1000) { // 2 days
                // After the rating prompt is accepted, the request for the real rating dialog is
                // posted 300 ms later so the first dialog has time to close.
                DialogFactory.showRatingAdsDialog(this, R.string.unlock_message, R.string.unlock_msg_tip, () -> {
                    // delay for show rating dialog
                    new Handler().postDelayed(() -> {
                        EventBus.getDefault().post(new ShowRatingEvent("show_rating", false));
                    }, 300);
                });
            } else {
                CommonUtil.purchaseVip(ChatActivity.this, 0);
            }
        } else {
            CommonUtil.purchaseVip(ChatActivity.this, 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoodRating(GoodRatingEvent event) {
        // A good rating both unlocks the chat on this screen and unlocks the friendship through
        // MessageUtils.
        unlockChat();

        MessageUtils.unlockFriendship(chatUser.getId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageResend(MessageResendEvent event) {
        // Resends go through the same send rules as new messages, so a deleted partner, an active
        // VPN or a missing VIP status stops them.
        if (!checkSendRule()) {
            // stop the resend action
            return;
        }
        Map<String, String> exts = new HashMap<>();
        // The unlock flag is recomputed from the current VIP status instead of being taken from
        // the original send.
        exts.put("unlock", UserInfoHolder.getInstance().getProfile().isVip() ? "1" : "0");

        // A message without a stanza id gets a new one, written both into the matching list item
        // (matched by id) and into the event's message, so the list and the send use the same id.
        if (CommonUtil.empty(event.message.getStanzaId())) {
            String stanzaId = MessageUtils.createMessageStanzaId(UserInfoHolder.getInstance().getProfile().getId(), chatUser.getId());
            for (ChatMessage item : messageList) {
                if (item.getId() == event.message.getId()) {
                    item.setStanzaId(stanzaId);
                }
            }
            event.message.setStanzaId(stanzaId);
        }
        // A status timer is started for this receiver and stanza id before the send.
        MessageSendStatusManager.getInstance().submitStatusTimerTask(event.message.getReceiver(), event.message.getStanzaId());
        // Unless the callback reports SENDED_FAIL, the message is marked SENDED in the manager and
        // its id, as a string, is marked with 1 in the database.
        AppChatManager.getInstance().sendMessage(event.message, threadId, exts, status -> {
            if (status != ChatMessage.Status.SENDED_FAIL) {
                AppChatManager.getInstance().markMessageRead(event.message.getReceiver(), event.message.getId(), ChatMessage.Status.SENDED);
                CougarDApp.getDatabaseService().markReadForMessage(Long.valueOf(event.message.getId()).toString(), 1);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open keyboard or panel and only closes the screen on a later press.
        if (isKeyBoardUp) {
            chatKeyboard.reset();
        } else {
            close();
        }
    }

    @OnClick(R.id.top_back)
    void onBack() {
        onBackPressed();
    }

    @OnClick(R.id.chat_more_option)
    void onMoreOption() {
        showReportMenu(moreOptionView);
    }

    @OnClick(R.id.chat_feedback)
    void onFeedback() {
        // Opens the feedback list with request code 1 and logs a support contact event.
        startNextActivity(ChatActivity.this, FeedbackListActivity.class, 1);
        FlurryEvents.logEvent(ChatActivity.this, "Contact_action", "type", "support");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.block_report_report:
                // Opens the abuse report for the partner and dismisses the popup.
                CommonUtil.openReportAbuse(this, chatUser.getId());
                reportBlockMenu.dismiss();
                break;
            case R.id.block_report_block:
                // Asks for confirmation first; blocking the partner then closes the screen through
                // the callback given to blockUser.
                DialogFactory.showCustomAlertDialog(this,
                        // title
                        getResources().getString(R.string.add_to_block),
                        //message
                        getResources().getString(R.string.block_tip),
                        //click listener of right button
                        R.string.add, (dialog, which) -> CommonUtil.blockUser(ChatActivity.this, chatUser.getId(), () -> close()),
                        //click listener of left button
                        R.string.cancel, (dialog, which) -> {
                        });
                reportBlockMenu.dismiss();
                break;
        }
    }

    private void loadHistory() {
        // If the stored flag for this partner is the string "true", history is read from the
        // database, and only when the list is still empty; otherwise the server is asked, and its
        // reply arrives later as a ChatHistoryEvent.
        if ("true".equals(UserInfoHolder.getInstance().isMessageHistoryLoad(chatUser.getId()))) {
            if (messageList.size() == 0) {
                LoadHistoryFromDB task = new LoadHistoryFromDB();
                task.setOnTaskFinishListener(result -> {
                    // The task reports an Object, so it is cast back to the message list before it
                    // is appended to the conversation.
                    conversation.addAllMessages((List<ChatMessage>) result);

                    mAdapter.notifyDataSetChanged();
                    scrollToBottom();
                });
                // The partner id is the single parameter; doInBackground returns an empty list
                // when it gets none.
                task.execute(chatUser.getId());
            }
        } else {
            CougarDApp.getMessageService().loadChatHistory(chatUser.getId());
        }
    }

    private void showReportMenu(View itemView) {
        // The popup is built once and reused; its two items route clicks to onClick.
        if (reportBlockMenu == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.popmenu_block_report, null);
            // Fixed at 140 dp wide and as tall as its content.
            reportBlockMenu = new PopupWindow(contentView, CommonUtil.dip2px(this, 140), ViewGroup.LayoutParams.WRAP_CONTENT);
            reportBlockMenu.setFocusable(true);
            reportBlockMenu.setAnimationStyle(R.anim.common_alpha_in);
            // An empty background together with outside touch lets a tap outside the popup dismiss
            // it.
            reportBlockMenu.setBackgroundDrawable(new BitmapDrawable());
            reportBlockMenu.setOutsideTouchable(true);
            contentView.findViewById(R.id.block_report_block).setOnClickListener(this);
            contentView.findViewById(R.id.block_report_report).setOnClickListener(this);
        }

        // Shown 100 dp to the left of and 5 dp below the anchor view.
        PopupWindowCompat.showAsDropDown(reportBlockMenu, itemView, CommonUtil.dip2px(this, -100), CommonUtil.dip2px(this, 5), Gravity.BOTTOM);
    }

    private void close() {
        finish();
        // The exit transition is applied right after finish so it replaces the default one.
        setNextActivityTransition(10);
    }

    private void showLimitedDialog() {
        // close is passed to the limit dialog, so the dialog's action closes the screen.
        DialogFactory.showChatLimitDialog(this, this::close);
    }

    private void checkIfBlocked() {
        // Sends the session token, today's date and the partner id to "msg/user"; the reply sets
        // isLimited, may show the block or limit dialog, and may refresh the cached partner
        // profile.
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("date", DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.simpleSdf));
        params.put("check_user_id", chatUser.getId());

        // Passes the activity as the first argument for non-friends and null for friends.
        NetworkService.getInstance().submitRequest(isFriend ? null : this, "msg/user", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                // A reply arriving after the screen is destroyed is dropped, so no dialog is shown
                // on a dead window.
                if (isDestroyed()) return;

                isLimited = response.optInt("is_limit") == 1;
                // A block wins over a limit: when is_block is 1 the delete dialog is shown and the
                // limit dialog is skipped.
                if (response.optInt("is_block") == 1) {
                    String text = ChatActivity.this.getString(R.string.blocked_by_user, chatUser.getNickname(), chatUser.getNickname());
                    showDeleteContactDialog(text);
                } else if (isLimited && !isFriend) {
                    FlurryEvents.logEvent(ChatActivity.this, "Contact_action", "type", "limit");

                    showLimitedDialog();
                }

                JSONObject userJson = response.optJSONObject("user");
                if (userJson != null) {
                    // A profile is parsed only when a "user" object is present, and it fills the
                    // location line under the nickname.
                    People profile = People.fromJSON(response);
                    renderTopProfile(profile);

                    // check if this person is super liked me
                    int superLiked = response.optInt("superliked");

                    // Any change in nickname, avatar, VIP status, verify status or super-like
                    // value updates the local Friend, the database and the conversation, and posts
                    // a ContactChangeEvent; for example, a new avatar alone is enough to trigger
                    // the update.
                    if (!chatUser.getNickname().equals(profile.nickname)
                            || !chatUser.getHeadImage().equals(profile.headImage)
                            || chatUser.getVipStatus() != profile.getVipStatus()
                            || chatUser.getVerifyStatus() != profile.getVerifyStatus()
                            || chatUser.getSuperLike() != superLiked) {
                        // need to update
                        chatUser.setNickname(profile.nickname);
                        chatUser.setHeadImage(profile.headImage);
                        chatUser.setVipStatus(profile.getVipStatus());
                        chatUser.setVerifyStatus(profile.getVerifyStatus());
                        chatUser.setSuperLike(superLiked);

                        CougarDApp.getDatabaseService().updateFriend(chatUser);
                        conversation.setFriend(chatUser);

                        // The greeting is sent only on success, after isLimited has been set, so
                        // checkSendRule sees the current limit state.
                        EventBus.getDefault().post(new ContactChangeEvent(chatUser));
                    }
                }

                // do send hi message
                sendHiMessageIfHas();
            }

            @Override
            public void onFail(JSONObject response) {
                int errorCode = response.optInt("error_code", 0);
                // Error code 154 only sets isUserDeleted, so the dialog appears at the next send
                // attempt and not at once.
                if (154 == errorCode) {
                    isUserDeleted = true;
                } else {
                    // Any other failure shows the mapped error message, and its OK button closes
                    // the screen.
                    DialogFactory.showCustomAlertDialog(ChatActivity.this,
                            ChatActivity.this.getString(R.string.error),
                            ChatActivity.this.getString(ErrorCode.getErrorMessageResource(errorCode)),
                            false,
                            R.string.ok, (dialog, which) -> close(),
                            R.string.cancel, null);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void initView() {
        // The toolbar and keyboard come before the list, and the feedback button then adjusts the
        // list's bottom margin.
        setupToolbar();
        initKeyboard();
        initMessageListView();

        initFeedbackButton();
    }

    private void initFeedbackButton() {
        // The feedback bar is shown only in the support account's chat.
        boolean isVisible = CommonUtil.isSupportUser(chatUser.getId(), chatUser.nickname);
        feedbackFrame.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (isVisible) {
            // Adds a 40 dp bottom margin so the last messages are not hidden behind the feedback
            // bar; the cast assumes the list sits in a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageListView.getLayoutParams();
            params.setMargins(0, 0, 0, CommonUtil.dip2px(40));
            messageListView.setLayoutParams(params);
        }
    }

    private void initKeyboard() {
        chatKeyboard = findViewById(R.id.chat_message_keyboard);
        chatKeyboard.addOnFuncKeyBoardListener(this);
        // Growing or shrinking the input box scrolls the list to the end so the newest message
        // stays visible.
        chatKeyboard.getInputView().setOnSizeChangedListener((w, h, oldw, oldh) -> scrollToBottom());

        // The input wraps up to six lines instead of scrolling sideways.
        chatKeyboard.getInputView().setMaxLines(6);
        chatKeyboard.getInputView().setHorizontallyScrolling(false);

        chatKeyboard.getInputView().setOnEditorActionListener((v, actionId, event) -> {
            // Sends on the IME send action or on Enter; with a hardware key only the ACTION_UP
            // event sends, so one key press does not send twice, and a null event covers the soft
            // keyboard's action.
            if (actionId == EditorInfo.IME_NULL
                    || actionId == EditorInfo.IME_ACTION_SEND) {
                if (null == event || (KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                        && KeyEvent.ACTION_UP == event.getAction())) {
                    sendMessage(chatKeyboard.getInputView().getText().toString().trim(), 1, new HashMap<>());
                }
            }
            // Always returns true, so the input never handles Enter itself.
            return true;
        });

        chatKeyboard.setRecordListener(new ChatKeyboard.RecordListener() {
            @Override
            public void onRecordStart() {
                // Recording begins only through the permission check, which starts it at once when
                // allowed.
                checkAudioRecPermission();
            }

            @Override
            public void onRecordEnd() {
                // The popup stands for a recording in progress: with none shown nothing is stopped
                // or uploaded, and otherwise the duration returned by stopRecord is sent as the
                // voice length.
                if (recPopWindow != null) {
                    recPopWindow.dismiss();
                    long duration = audioHelper.stopRecord();

                    uploadAudio(duration);
                }
            }
        });

        chatKeyboard.setFuncListener(new ChatFuncView.FuncListener() {
            @Override
            public void onAlbum() {
                // Marks the user as staying online before the gallery opens and the screen goes to
                // the background.
                UserInfoHolder.getInstance().setHoldOnline(true);
                selectPhoto();
            }
        });
    }

    /**
     * The voice message view now playing, kept by the activity so message views can find and stop
     * it.
     */
    private VoiceMessageView curPlayVoiceView;

    public void setCurPlayVoiceView(VoiceMessageView view) {
        this.curPlayVoiceView = view;
    }

    public VoiceMessageView getCurPlayVoiceView() {
        return this.curPlayVoiceView;
    }

    private void setupToolbar() {
        // The support account gets the app name and icon and hides the report menu and location
        // line.
        if (CommonUtil.isSupportUser(chatUser.getId(), chatUser.getNickname())) {
            topNickView.setText(R.string.app_team);
            topAvatarView.setImageResource(R.drawable.app_icon_round);

            moreOptionView.setVisibility(View.GONE);
            topProfileView.setVisibility(View.GONE);
        } else {
            topNickView.setText(chatUser.getNickname());

            // The avatar is resolved through PhotoUtils with size argument 1 and loaded as a
            // circle, with a placeholder until it arrives.
            String mediaUrl = PhotoUtils.getMediaUrl(chatUser.headImage,
                    1,
                    chatUser.getId());
            Glide.with(this).load(mediaUrl).circleCrop().placeholder(R.drawable.empty_avatar).into(topAvatarView);
        }
    }

    private void initMessageListView() {
        mAdapter = new MessageAdapter();
        // SafeLinearLayoutManager replaces the plain LinearLayoutManager; the list is vertical and
        // not reversed, so the newest message is at the last index.
        RecyclerView.LayoutManager layoutManager = new SafeLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        messageListView.setLayoutManager((RecyclerView.LayoutManager) layoutManager);
        messageListView.setAdapter(mAdapter);
        messageListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Starting to drag the list closes the keyboard or panel.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    chatKeyboard.reset();
                }
            }
        });
        // Posted so the scroll runs after the list's first layout, when item positions exist.
        messageListView.post(this::scrollToBottom);
    }

    private void initAudioRecorder() {
        audioHelper = new AudioHelper(this);
        audioHelper.setOnAudioStatusUpdateListener(new AudioHelper.OnAudioStatusUpdateListener() {
            @Override
            public void onUpdate(double db, long time) {
                // Updates arrive only while recording, after startAudioRecord has created
                // recPopWindow, so the level and timer update the popup shown for this recording.
                recPopWindow.setProgressLevel(db);
                recPopWindow.setTimerText(time);
            }

            @Override
            public void onStop() {
            }
        });
    }

    private void checkAudioRecPermission() {
        // With permission missing, a rationale case shows the denied tip, and otherwise the system
        // request goes out with code 901; a later press then finds the permission granted and
        // takes the else branch.
        if (!isAudioRecAllowed && checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                DialogFactory.showPermissionDeniedTip(this, R.string.voice_perm_deny_tip);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        901);
            }
        } else {
            // Records that permission was seen so later presses skip the check.
            isAudioRecAllowed = true;
            startAudioRecord();
        }
    }

    private void startAudioRecord() {
        // A new popup is created for every recording and is dismissed in onRecordEnd or onPause.
        recPopWindow = AudioRecorderPopWindow.create(this);
        recPopWindow.show();

        audioHelper.startRecord();
    }

    public AudioHelper getAudioHelper() {
        return audioHelper;
    }

    public boolean isFriend() {
        return isFriend;
    }

    private boolean checkSendRule() {
        // Checks run in a fixed order: deleted partner, then VPN, then friendship state; the first
        // failing check shows its dialog or page and returns false.
        if (isUserDeleted) {
            DialogFactory.showCustomAlertDialog(this,
                    // title
                    getString(R.string.notice),
                    //message
                    getString(R.string.user_is_deleted),
                    false,
                    //click listener of right button
                    R.string.ok, (dialog, which) -> close(),
                    //click listener of left button
                    R.string.cancel, null);
            return false;
        }

        if (isVPNOpen) {
            DialogFactory.showCustomAlertDialog(this,
                    // title
                    getString(R.string.notice),
                    //message
                    getString(R.string.vpn_detected),
                    false,
                    //click listener of right button
                    R.string.ok, (dialog, which) -> close(),
                    //click listener of left button
                    R.string.cancel, null);
            return false;
        }

        // A non-friend needs VIP; addFriend then starts an asynchronous request and true is
        // returned at once, so the message is sent without waiting for the friend request.
        if (!isFriend) {
            // If is charge user, must be a vip user
            if (!UserInfoHolder.getInstance().getProfile().isVip()) {
                // show Purchase page
                goVipPage();
                return false;
            }
            // Make friend request
            addFriend();
        } else if (chatUser.getStatus() == Friend.Status.WINK) {
            // If is charge user, must be a vip user
            if (!UserInfoHolder.getInstance().getProfile().isVip()) {
                // show Purchase page
                goVipPage();
                return false;
            }
            // If exceed the limit
            if (isLimited) {
                // show limit dialog
                showLimitedDialog();
                return false;
            }
            // Make friend request
            addFriend();
        }
        return true;
    }

    private void goVipPage() {
        // Opens the VIP purchase page with source argument 7.
        CommonUtil.purchaseVip(this, 7);
    }

    private void sendMessage(String message, int type, Map<String, String> exts) {
        // The short form keeps the send rules in force; only sendHiMessageIfHas bypasses them.
        sendMessage(message, type, exts, false);
    }

    private void sendMessage(String message, int type, Map<String, String> exts, boolean bypassCheck) {
        // Empty bodies are dropped before any rule check, so a blank input or an upload without a
        // file name sends nothing.
        if (CommonUtil.empty(message)) {
            return;
        }

        if (!bypassCheck && !checkSendRule()) {
            return;
        }

        ChatMessage chatMessage = new ChatMessage(0, UserInfoHolder.getInstance().getProfile().getId(), chatUser.getId(),
                message, DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.stdFullSdf));
        // A stanza id is created from the sender and receiver ids, and resends reuse it.
        chatMessage.setStanzaId(MessageUtils.createMessageStanzaId(UserInfoHolder.getInstance().getProfile().getId(), chatUser.getId()));
        // The local id is the current time in seconds, negated; for example, 1,700,000,000 seconds
        // gives -1,700,000,000, which keeps it apart from positive stored ids.
        chatMessage.setId((int) ((System.currentTimeMillis() / 1000) * -1));
        chatMessage.setType(type);
        // Callers such as uploadImage and sendHiMessageIfHas pass null, so a fresh map is made
        // before the unlock flag is added.
        if (exts == null) {
            exts = new HashMap<>();
        }
        // The unlock flag is "1" for VIP senders and "0" otherwise, and parseMessageExtended
        // copies the extension values onto the message.
        exts.put("unlock", UserInfoHolder.getInstance().getProfile().isVip() ? "1" : "0");
        MessageUtils.parseMessageExtended(chatMessage, exts);

        // No status callback is given here, unlike onMessageResend.
        AppChatManager.getInstance().sendMessage(chatMessage, threadId, exts, null);
        // Added to the conversation, and so to messageList, before the redraw, so the new row
        // appears at once.
        conversation.addMessage(chatMessage);

        mAdapter.notifyDataSetChanged();
        VibrateUtils.vibrate(150);

        // Archived locally, then a ContactChangeEvent lets contact lists refresh their last
        // message.
        CougarDApp.getMessageArchiveManager().storeMessage(chatMessage);

        EventBus.getDefault().post(new ContactChangeEvent());

        // The input is cleared even when the message came from an upload or a greeting.
        chatKeyboard.getInputView().setText("");

        scrollToBottom();
    }

    private void addFriend() {
        // Sends a friend request to the partner with the session token and today's date.
        RequestParams params = new RequestParams();
        params.put("to", chatUser.getId());
        params.put("token", SessionManager.getSessionId());
        params.put("date", DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.simpleSdf));

        NetworkService.getInstance().submitRequest(null, "me/add_friend", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                // The match time is set only if none was stored, so an earlier match time is kept.
                if (CommonUtil.empty(chatUser.getMatchTime())) {
                    chatUser.setMatchTime(DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.stdFullSdf));
                }
                chatUser.setStatus(Friend.Status.ACTIVE);
                // For an existing friend (the WINK case) the conversation is unlocked; for a new
                // one the friend is stored and isFriend is set, so the next send passes
                // checkSendRule without another request.
                if (isFriend) {
                    conversation.unlock();
                } else {
                    CougarDApp.getDatabaseService().storeFriend(chatUser);
                    // set flag of isFriend to true
                    isFriend = true;
                }
            }

            @Override
            public void onFail(JSONObject response) {
                int errorCode = response.optInt("error_code", 0);

                // A positive error code shows its mapped message and anything else shows the
                // not-delivered text; OK closes the screen.
                DialogFactory.showCustomAlertDialog(ChatActivity.this,
                        ChatActivity.this.getString(R.string.error),
                        errorCode > 0 ? ChatActivity.this.getString(ErrorCode.getErrorMessageResource(errorCode))
                                : ChatActivity.this.getString(R.string.message_not_delivered),
                        false,
                        //click listener of right button
                        R.string.ok, (dialog, which) -> ChatActivity.this.close(),
                        //click listener of left button
                        R.string.cancel, null);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void renderTopProfile(People profile) {
        // Shows either a distance or a location, as ProfileHelper chooses from the parsed profile.
        String area = ProfileHelper.getDistanceOrLocation(profile);
        topProfileView.setText(area);
    }

    private void sendHiMessageIfHas() {
        if (!CommonUtil.empty(hiMessage)) {
            // A greeting of type 4 skips the send rules; other types go through them, and the
            // greeting is cleared either way so it is tried only once.
            sendMessage(hiMessage, hiMessageType, null, hiMessageType == 4);
            hiMessage = null;
        }
    }

    /**
     * 滚动列表位置至底部.
     */
    private void scrollToBottom() {
        // Guards against a missing view, a missing adapter or an empty list, since position -1
        // cannot be scrolled to.
        if (this.messageListView != null && this.mAdapter != null && this.mAdapter.getItemCount() > 0) {
            this.messageListView.scrollToPosition(this.mAdapter.getItemCount() - 1);
        }
    }

    private void showVipTipIfNeed() {
        // Compares today's formatted date with the stored one, so the tip shows at most once per
        // calendar day, and the date is saved right after showing it.
        String lastTipTime = CougarDApp.getSharedPreferenceUtils().getStringData("flags", "show_vip_tip");
        String now = DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.simpleSdf);
        if (!now.equals(lastTipTime)) {
            DialogFactory.showVipUpgradeTipDialog(ChatActivity.this);
            CougarDApp.getSharedPreferenceUtils()
                    .updatePreference("flags",
                            "show_vip_tip",
                            now);
        }
    }

    private void showBottomTip() {
        // Shown for any partner except the support account, and only until the preference records
        // 1, so it appears a single time per install.
        if (!CommonUtil.isSupportUser(chatUser.getId(), chatUser.getNickname()) && CougarDApp.getSharedPreferenceUtils().getIntData("flags", "show_chat_bottom_tip") != 1) {
            // show and finally close it after 3 seconds
            bottomTipView.setVisibility(View.VISIBLE);
            // Stays visible for 3000 ms, then fades out over 400 ms and is removed from layout;
            // the null checks cover the view being unbound by then.
            bottomTipView.postDelayed(() -> {
                if (bottomTipView != null) {
                    bottomTipView.animate().alpha(0.0f).setDuration(400).withEndAction(() -> {
                        if (bottomTipView != null) {
                            bottomTipView.setVisibility(View.GONE);
                        }
                    }).start();
                }
            }, 3000);
            // disable it from future
            CougarDApp.getSharedPreferenceUtils().updatePreference("flags", "show_chat_bottom_tip", 1);
        }
    }

    private void showDeleteContactDialog(String text) {
        // Delete finishes the screen, removes the conversation through the manager and posts
        // DeleteContactEvent; Back only finishes the screen.
        DialogFactory.showCustomAlertDialog(ChatActivity.this,
                // title
                getString(R.string.alert),
                //message
                text,
                false,
                //click listener of right button
                R.string.delete, (dialog, which) -> {
                    // Delete contact from local
                    finish();
                    AppChatManager.getInstance().deleteConversation(chatUser.getId(), true, true, true);
                    EventBus.getDefault().post(new DeleteContactEvent(chatUser));
                },
                //click listener of left button
                R.string.back, (dialog, which) -> finish());
    }

    private void checkIfDeleteByUser() {
        // A stored 1 under this partner's id in "delete_by_users" shows the dialog once, and the
        // entry is removed right away.
        if (CougarDApp.getSharedPreferenceUtils().getIntData("delete_by_users", chatUser.getId()) == 1) {
            showDeleteContactDialog(getString(R.string.delete_by_user, chatUser.getNickname()));
            CougarDApp.getSharedPreferenceUtils().removePreference("delete_by_users", chatUser.getId());
        }
    }

    private void markMessageAsRead(int messageId) {
        // Marks a single message read in the archive and lowers the conversation's unread state by
        // one message.
        CougarDApp.getMessageArchiveManager().markMessageAsRead(chatUser.getId(), messageId);

        if (conversation != null) {
            conversation.markSingleMessageRead();
        }
    }

    private void markAllMessageAsRead() {
        // Clears unread state in the archive and the conversation, zeroes the partner's unread
        // count and posts it so contact lists update their badges.
        CougarDApp.getMessageArchiveManager().markAllMessageAsRead(chatUser.getId());
        conversation.markAllMessagesRead();

        // reset unread number
        chatUser.setUnreadNumber(0);
        EventBus.getDefault().post(new ContactChangeEvent(chatUser));
    }

    @Override
    public void OnFuncPop(int height) {
        // Scrolls to the end when the panel opens, since the list gets shorter.
        scrollToBottom();
        isKeyBoardUp = true;
    }

    @Override
    public void OnFuncClose() {
        // The flag is cleared on a later pass of the main loop instead of at once, so code still
        // running in the current pass sees the panel as open.
        new Handler().post(() -> isKeyBoardUp = false);
    }

    private class PickerCallback extends ConfigPickCallback {
        @Override
        public void onPickImage(Uri uri) {
            // The picked image's Uri is turned into a file path under PHOTO_FILE; a null path
            // makes uploadImage show a toast and stop.
            uploadImage(PhotoUtils.parseImageUri(ChatActivity.this, uri, PHOTO_FILE));
        }
    }

    /**
     * Android 6.0 authorization callback
     */
    @AfterPermissionGranted(1001)
    public void takePhoto() {
        // Also re-run by EasyPermissions once permission 1001 is granted.
        imagePicker.startCamera(ChatActivity.this, pickerCallback);
    }

    @AfterPermissionGranted(1003)
    public void selectPhoto() {
        // Also re-run by EasyPermissions once permission 1003 is granted.
        imagePicker.startGallery(ChatActivity.this, pickerCallback);
    }

    private void uploadImage(String imageFile) {
        // A null path, such as an image parseImageUri could not read, ends here with a toast and
        // nothing is uploaded.
        if (imageFile == null) {
            ToastUtil.showLong(R.string.upload_image_inaccessible);
            return;
        }

        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        // Upload type 7 marks a chat image; voice recordings go to the same endpoint with type 6.
        params.put("type", 7);

        Log.i(TAG, "image file path:" + imageFile);

        params.put("file", PHOTO_FILE);
        File file = new File(imageFile);

        // The file is compressed in place before it is attached, so the uploaded bytes are the
        // compressed ones.
        BitmapUtil.compressBitmapFileForUpload(file);

        try {
            params.put(PHOTO_FILE, file);
        } catch (IOException e) {
            Log.e(TAG, "Load image file failed.", e);
        }

        NetworkService.getInstance().submitRequest(ChatActivity.this, "me/upload_img", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray files = response.optJSONArray("file");
                    // The first entry of the "file" array is the server's name for the upload and
                    // becomes the body of a type 2 message; a missing array or entry throws and is
                    // only logged.
                    String photoName = (String) files.get(0);

                    sendMessage(photoName, 2, null);
                } catch (Exception e) {
                    Log.e(TAG, "Send image message failed." + response);
                }
            }

            @Override
            public void onFail(JSONObject response) {
                Log.e(TAG, "Upload image file failed." + response);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Uploads with type 9 to "me/upload_video" and then sends a type 6 message with the size and
     * length as extensions.
     */
    private void uploadVideo(String videoPath, final int videoWidth, final int videoHeight, final long videoLength) {
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("type", 9);

        File file = new File(videoPath);

        try {
            params.put("file", VIDEO_FILE);
            params.put(VIDEO_FILE, file);
        } catch (IOException e) {
            Log.e(TAG, "Load message video file failed.", e);
        }

        NetworkService.getInstance().submitRequest(ChatActivity.this, "me/upload_video", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray files = response.optJSONArray("file");
                    // An empty or missing "file" array sends nothing.
                    if (!CommonUtil.empty(files)) {
                        String fileName = (String) files.get(0);

                        HashMap<String, String> exts = new HashMap<>();
                        exts.put("width", Integer.valueOf(videoWidth).toString());
                        exts.put("height", Integer.valueOf(videoHeight).toString());
                        // The video length travels under "voice_length", the same extension key
                        // voice messages use.
                        exts.put("voice_length", Long.valueOf(videoLength).toString());

                        sendMessage(fileName, 6, exts);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Send video message failed." + response);
                }
            }

            @Override
            public void onFail(JSONObject response) {
                Log.e(TAG, "Upload message video file failed." + response);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void uploadAudio(final long audioLength) {
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("type", 6);

        params.put("file", AUDIO_FILE);

        // The recording is read from the fixed file "audio_rec.amr" that AudioHelper is expected
        // to have written.
        File file = FileUtils.getFile("audio_rec.amr", this);

        try {
            params.put(AUDIO_FILE, file);
        } catch (IOException e) {
            Log.e(TAG, "Load audio file failed.", e);
        }

        // Voice files use the image upload endpoint, told apart by upload type 6.
        NetworkService.getInstance().submitRequest(ChatActivity.this, "me/upload_img", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray files = response.optJSONArray("file");
                    String fileName = (String) files.get(0);

                    Map<String, String> exts = new HashMap<>();
                    // The raw duration from stopRecord is formatted by calcVoiceLength before
                    // being sent in a type 3 message.
                    exts.put("voice_length", DateTimeUtil.calcVoiceLength(audioLength));
                    sendMessage(fileName, 3, exts);
                } catch (Exception e) {
                    Log.e(TAG, "Send voice message failed." + response);
                }
            }

            @Override
            public void onFail(JSONObject response) {
                Log.e(TAG, "Upload audio file failed." + response);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void unlockChat() {
        // Marks the partner ACTIVE before the redraw so message views drawn again see the unlocked
        // state, then unlocks the conversation.
        chatUser.setStatus(Friend.Status.ACTIVE);

        mAdapter.notifyDataSetChanged();

        conversation.unlock();
    }

    /**
     * Static so the running task holds no reference to the activity; it reads the partner's stored
     * history off the main thread and hands the list to the listener on the main thread.
     */
    private static class LoadHistoryFromDB extends AsyncTask<String, Void, List<ChatMessage>> {
        private OnTaskFinish onTaskFinishListener;

        public void setOnTaskFinishListener(OnTaskFinish listener) {
            onTaskFinishListener = listener;
        }

        @Override
        protected List<ChatMessage> doInBackground(String... params) {
            List<ChatMessage> messageList = new ArrayList<>();
            if (params.length > 0) {
                String target = params[0];
                messageList = CougarDApp.getDatabaseService().getChatMessageHistory(target);
            }
            return messageList;
        }

        @Override
        protected void onPostExecute(List<ChatMessage> result) {
            // With no listener set the loaded list is dropped.
            if (onTaskFinishListener != null) {
                onTaskFinishListener.onTaskFinish(result);
            }
        }
    }

    /**
     * Callback for LoadHistoryFromDB; the result is the loaded message list, typed as Object.
     */
    public interface OnTaskFinish {
        void onTaskFinish(Object result);
    }

    /**
     * Reads messageList directly, so it must be told to redraw after every change the conversation
     * makes to that list.
     */
    private class MessageAdapter extends RecyclerView.Adapter<MessageViewHolder> {

        @Override
        public int getItemCount() {
            return messageList.size();
        }

        public ChatMessage getItem(int index) {
            return messageList.get(index);
        }

        @Override
        public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView;
            try {
                // Picks the layout by type minus one; an unknown type such as 7 or 0 throws an
                // index error, which is caught, and the text layout is used instead.
                itemView = LayoutInflater.from(ChatActivity.this).inflate(MSG_ITEM_LAYOUTS[viewType - 1], null);
            } catch (Exception e) {
                itemView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.layout_message_list_item, null);
            }

            return new MessageViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MessageViewHolder messageViewHolder, int i) {
            ChatMessage item = getItem(i);
            // The content is set before the time-header check, which may then hide the header.
            messageViewHolder.messageView.setMessageContent(item, false);

            // The first message always keeps its time header; each later one hides it when it is
            // within TIME_INTERVAL of the message before it.
            if (i > 0) {
                ChatMessage prevItem = messageList.get(i - 1);
                if (prevItem != null) {
                    if (DateTimeUtil.isInTimeInterval(item.getTime(), prevItem.getTime(), TIME_INTERVAL)) {
                        // hide the time view when two messages are not more than 20 minutes apart

                        View timeView = messageViewHolder.messageView.getTimeView();
                        if (timeView != null) {
                            timeView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            ChatMessage item = getItem(position);
            // A null entry is treated as type 1 so it gets the text layout.
            return item == null ? 1 : item.getType();
        }

        @Override
        public long getItemId(int i) {
            // The item id is just the position.
            return i;
        }
    }

    private static class MessageViewHolder extends RecyclerView.ViewHolder {
        BaseMessageView messageView;

        public MessageViewHolder(View v) {
            super(v);
            // Each item layout is expected to contain a BaseMessageView with the id
            // message_list_item, which does the type-specific rendering.
            messageView = v.findViewById(R.id.message_list_item);
        }
    }
}
