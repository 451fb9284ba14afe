/*
 * Shows one moment in detail with its likers and a paged list of comments, and lets the user post,
 * reply to and delete comments, or delete or report the moment. onCreate takes the moment either
 * whole from the intent or as an id to fetch, then sets up the views and fires the liker and
 * comment requests. Every server call goes through NetworkService with the session token, and its
 * result is applied in the callback. The two inner adapters read likerList and commentList
 * directly, so each change to those lists is followed by an adapter notification. A reply target
 * chosen by tapping a comment is held in two fields until the next successful post, and leaving
 * through back handling posts the moment, with its adjusted comment count, on the EventBus.
 */
package com.dradefen.cougard.presentation.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.Moment;
import com.dradefen.cougard.bean.MomentComment;
import com.dradefen.cougard.bean.People;
import com.dradefen.cougard.event.MomentRemoveEvent;
import com.dradefen.cougard.event.MomentUpdateEvent;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.dradefen.cougard.presentation.view.EmotionKeyboard;
import com.dradefen.cougard.presentation.view.MomentView;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;
import com.dradefen.cougard.presentation.view.dialog.PopupMenuFactory;
import com.dradefen.cougard.presentation.view.dialog.plus.DialogPlus;
import com.dradefen.cougard.presentation.view.emoji.EmojiHelper;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.DateTimeUtil;
import com.dradefen.cougard.tool.ProfileHelper;
import com.dradefen.cougard.tool.UiViewHelper;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import sj.keyboard.widget.EmoticonsEditText;
import sj.keyboard.widget.FuncLayout;

/**
 * Acts as its own like listener for the moment view, as the panel listener that tracks whether the
 * emoji panel is open, and as the text watcher that switches the send button image.
 */
public class MomentCommentActivity extends BaseActivity implements MomentView.OnLikeActionListener, FuncLayout.OnFuncKeyBoardListener, TextWatcher {
    /**
     * Page size sent with each comment request; a page returning at least this many entries is
     * taken as a sign that more may follow.
     */
    private static final int COMMENT_COUNT_PER_PAGE = 20;
    private static final String TAG = "MomentComment";
    @BindView(R.id.moment_comments_list)
    RecyclerView commentListView;
    @BindView(R.id.moment_comment_load_more)
    View commentLoadMore;
    @BindView(R.id.moment_comment_emoji_bar)
    EmotionKeyboard emotionKeyboard;
    @BindView(R.id.moment_likes_grid)
    RecyclerView likerListView;
    @BindView(R.id.moment_comment_moment_detail)
    MomentView momentView;
    @BindView(R.id.moment_comment_toolbar_nick)
    TextView toolbarNickView;
    private MomentCommentAdapter commentAdapter;
    private String momentId;
    private MomentLikerAdapter likerAdapter;
    /**
     * Replaced in onCreate by the intent's moment or by a fresh one carrying only the id; its
     * comment count is adjusted locally on post and delete.
     */
    private Moment moment = new Moment();
    private List<People> likerList = new ArrayList();
    /**
     * Newly posted comments are pushed onto the front with offerFirst, while pages from the server
     * are appended at the end, so indexes here are the adapter positions.
     */
    private LinkedList<MomentComment> commentList = new LinkedList();
    /**
     * Next page to request; it starts at 1 and only advances after a page that returned comments,
     * so an empty reply leaves the same page to be requested again.
     */
    private int curCommentPage = 1;
    private Unbinder unbinder;
    /**
     * Set together with replyAtName when another user's comment is tapped, and both are cleared to
     * empty strings after a successful post.
     */
    private String replyAtUserId;
    private String replyAtName;
    /**
     * True from the moment the function panel pops up until half a second after it closes;
     * onBackPressed uses it to close the panel instead of leaving.
     */
    private boolean isKeyboardPopUp = false;

    @OnClick({R.id.moment_comment_more_option})
    void onMoreAction() {
        // The owner of the moment gets a delete confirmation; anyone else gets the block/report
        // menu. The icon shown for this button is chosen by the same owner check in setToolbar.
        if (CommonUtil.isOwner(moment.getSenderId()))
            DialogFactory.showCustomAlertDialog(this,
                    getResources().getString(R.string.delete_moment),
                    getResources().getString(R.string.sure_delete_moment),
                    R.string.delete, (DialogInterface dialog, int which) -> {
                        removeMoment();
                    },
                    R.string.cancel, (DialogInterface a, int b) -> {
                    });
        else
            showReportPopMenu();
    }

    @OnClick({R.id.moment_comment_load_more})
    void onLoadMoreComments() {
        // Requests the page held in curCommentPage, which is the one after the last page that
        // returned data.
        loadComments();
    }

    @OnClick({R.id.toolbar_back})
    void onBack() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_moment_comment);
        unbinder = ButterKnife.bind(this);
        Intent intent = getIntent();
        // A full moment passed by the caller skips the detail request; otherwise only an id is
        // expected, and with neither the screen closes right away.
        moment = (Moment) intent.getSerializableExtra("moment_data");
        if (CommonUtil.empty(moment)) {
            momentId = intent.getStringExtra("moment_id");
            if (CommonUtil.empty(momentId)) {
                finishAndBack();
                return;
            }
            moment = new Moment();
            moment.setMomentId(momentId);
            // Posting defers the detail request to a later pass of the main loop, after initView
            // below has bound the placeholder moment to its view, so the response always finds the
            // views set up.
            new Handler().post(() -> {
                loadMoment(momentId);
            });
        } else {
            // Keeps momentId in step with the passed moment, since the liker, comment and
            // comment-delete requests all read this field.
            momentId = moment.getMomentId();
        }
        setToolbar();
        initEmotionsKeyboard();
        initView();
        loadLikers();
        loadComments();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null)
            unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Collapses the emoji panel so it is not left open when the screen comes back.
        emotionKeyboard.reset();
    }

    private void setToolbar() {
        ((ImageView) findViewById(R.id.moment_comment_more_option)).setImageResource(CommonUtil.isOwner(moment.getSenderId()) ? R.drawable.delete_n : R.drawable.ic_more_v);
        toolbarNickView = findViewById(R.id.moment_comment_toolbar_nick);
    }

    private void initView() {
        momentView.setMoment(moment);
        momentView.setOnLikeActionListener(this);
        // When only an id was given the nick is still empty here and is set later by loadMoment's
        // success callback.
        if (!CommonUtil.empty(moment.getSenderNick()))
            toolbarNickView.setText(moment.getSenderNick());
        // Likers are shown as a single horizontal row of avatars, while the full list opens in its
        // own screen through loadMoreLikers.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        likerAdapter = new MomentLikerAdapter();
        likerListView.setLayoutManager(layoutManager);
        likerListView.setAdapter(likerAdapter);
        findViewById(R.id.moment_likes_more).setOnClickListener(v -> loadMoreLikers());
        commentAdapter = new MomentCommentAdapter();
        // Nested scrolling is turned off so the comment list moves with its enclosing layout
        // rather than scrolling on its own.
        commentListView.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        commentListView.setLayoutManager(linearLayoutManager);
        commentListView.setAdapter(commentAdapter);
    }

    @Override
    public void onBackPressed() {
        // While the panel is open or just closing, back only collapses it; otherwise the screen
        // closes with a slide-right animation and the moment is posted so other screens can
        // refresh it.
        if (isKeyboardPopUp) {
            emotionKeyboard.reset();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.enter_right, R.anim.exit_right);
            EventBus.getDefault().post(new MomentUpdateEvent(moment));
        }
    }

    private void initEmotionsKeyboard() {
        emotionKeyboard.setAdapter(EmojiHelper.getCommonAdapter(this,
                EmojiHelper.getCommonEmoticonClickListener(emotionKeyboard.getEtChat())));
        emotionKeyboard.addOnFuncKeyBoardListener(this);
        // The send button ignores an empty input; the raw text, including any "@nick: " prefix, is
        // passed to submitComment, which strips the prefix.
        emotionKeyboard.getSendButton().setOnClickListener(View -> {
            if (!CommonUtil.empty(emotionKeyboard.getEtChat().getEditableText().toString()))
                submitComment(emotionKeyboard.getEtChat().getText().toString());
        });
        emotionKeyboard.getEmoticonsToolBarView()
                .addFixedToolItemView(false, R.drawable.down_arrow_g, null, (View) -> {
                    emotionKeyboard.reset();
                });
        emotionKeyboard.getEtChat().addTextChangedListener(this);
    }

    private void loadLikers() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("token", SessionManager.getSessionId());
        // Only the first page of 8 likers is fetched here; the rest are reached through the
        // separate liker screen.
        requestParams.put("per_page", 8);
        requestParams.put("moment_id", momentId);
        requestParams.put("page", 1);
        NetworkService.getInstance().submitRequest(this, "moment/like_list", requestParams, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray likes = response.optJSONArray("items");
                if (!CommonUtil.empty(likes))
                    for (int i = 0; i < likes.length(); i++) {
                        JSONObject likeObjet = likes.optJSONObject(i);
                        People liker = new People();
                        // Each item becomes a People through the shared profile helper, with the
                        // age read separately from the same object, and is appended to likerList.
                        ProfileHelper.initProfile(liker, likeObjet);
                        liker.setAge(likeObjet.optInt("age"));
                        likerList.add(liker);
                    }
                renderLikers();
            }

            @Override
            public void onFail(JSONObject errorResponse) {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void renderLikers() {
        // With no likers the row is hidden rather than left as empty space.
        if (likerList.size() > 0) {
            likerListView.setVisibility(View.VISIBLE);
            likerAdapter.notifyDataSetChanged();
        } else {
            likerListView.setVisibility(View.GONE);
        }
    }

    private void loadMoment(String momentId) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("token", SessionManager.getSessionId());
        requestParams.put("moment_id", momentId);
        NetworkService.getInstance().submitRequest(this, "moment/detail", requestParams, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                // Fills the placeholder moment in place, so the same object bound to momentView
                // and later posted on back now holds the fetched data; sender age is derived from
                // the birthday string.
                JSONObject momentData = response.optJSONObject("moment");
                if (momentData != null) {
                    moment.initData(momentData);
                    moment.setSenderAge(ProfileHelper.getAge(momentData.optString("birthday")));
                    momentView.setMoment(moment);
                    toolbarNickView.setText(moment.getSenderNick());
                }
            }

            @Override
            public void onFail(JSONObject errorResponse) {
                // Only error code 108 is acted on, with a dialog showing the moment_not_exists
                // message whose OK runs the back handling; any other failure leaves the
                // placeholder moment on screen.
                if (errorResponse.optInt("error_code") == 108) {
                    DialogFactory.showCustomAlertDialog(
                            MomentCommentActivity.this,
                            getString(R.string.error),
                            getString(R.string.moment_not_exists),
                            false,
                            R.string.ok, (DialogInterface dialog, int which) -> {
                                MomentCommentActivity.this.onBackPressed();
                            },
                            R.string.cancel,
                            null);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void loadComments() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("token", SessionManager.getSessionId());
        requestParams.put("moment_id", momentId);
        requestParams.put("per_page", COMMENT_COUNT_PER_PAGE);
        requestParams.put("page", curCommentPage);
        NetworkService.getInstance().submitRequest(this, "comment/list", requestParams, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                // For example, a first page of 20 entries moves curCommentPage to 2 and passes
                // hasMore true, and a later page of 7 moves it to 3 and passes hasMore false.
                JSONArray comments = response.optJSONArray("comments");
                if (!CommonUtil.empty(comments)) {
                    for (int i = 0; i < comments.length(); i++) {
                        JSONObject momentObject = comments.optJSONObject(i);
                        MomentComment momentComment = new MomentComment();
                        momentComment.initData(momentObject);
                        commentList.add(momentComment);
                    }
                    curCommentPage++;
                }
                renderComments(!CommonUtil.empty(comments) && comments.length() >= COMMENT_COUNT_PER_PAGE);
            }

            @Override
            public void onFail(JSONObject errorResponse) {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void renderComments(boolean hasMore) {
        // With an empty list nothing is refreshed. Once the load-more row is visible the
        // expression keeps it visible, so hasMore only decides while it is hidden; a post calls
        // this with false and so never shows the row by itself.
        if (commentList.size() > 0) {
            commentAdapter.notifyDataSetChanged();
            commentLoadMore.setVisibility(commentLoadMore.getVisibility() == View.VISIBLE || hasMore
                    ? View.VISIBLE : View.GONE);
        }
    }

    void loadMoreLikers() {
        // The full liker list lives in MomentLikerActivity, which receives only the id.
        Intent intent = new Intent(this, MomentLikerActivity.class);
        intent.putExtra("moment_id", momentId);
        startNextActivity(intent);
    }

    @Override
    public void onLike(boolean isLike) {
    }

    public void submitComment(String comment) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("token", SessionManager.getSessionId());
        // A reply typed as "@Ann: hi" has "@Ann:" removed and is trimmed to "hi"; the target is
        // sent separately as "at", and replyAtName is stored on the local copy for display.
        if (!CommonUtil.empty(replyAtName))
            comment = comment.replace("@" + replyAtName + ":", "").trim();
        requestParams.put("content", comment);
        requestParams.put("moment_id", momentId);
        if (!CommonUtil.empty(replyAtUserId))
            requestParams.put("at", replyAtUserId);
        // The callback needs an effectively final copy, since comment may have been reassigned
        // above.
        String finalComment = comment;
        NetworkService.getInstance().submitRequest(this, "comment/add", requestParams, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                String commentId = response.optString("id");
                MomentComment momentComment = new MomentComment();
                momentComment.setCommentId(commentId);
                momentComment.setContent(finalComment);
                // Creation time is set locally as UTC epoch seconds, the same unit the adapter
                // multiplies by 1000 when formatting.
                momentComment.setCreateTime(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() / 1000);
                momentComment.setSenderId(UserInfoHolder.getInstance().getProfile().getId());
                momentComment.setSenderNick(UserInfoHolder.getInstance().getProfile().getNickname());
                momentComment.setSenderAvatar((UserInfoHolder.getInstance().getProfile().getHeadImage()));
                momentComment.setReplyAt(replyAtName);
                // The new comment goes to the front and the list scrolls to position 0, so it
                // shows without reloading from the server.
                commentList.offerFirst(momentComment);
                addCommentCount(1);
                renderComments(false);
                emotionKeyboard.getEtChat().setText("");
                UiViewHelper.hideSoftKeyboard(MomentCommentActivity.this);
                if (emotionKeyboard.isShown())
                    emotionKeyboard.reset();
                scrollToFirstComment();
                // Clearing the reply target here ties it to one successful post; after a failure
                // the target stays for the next attempt.
                replyAtUserId = replyAtName = "";
            }

            @Override
            public void onFail(JSONObject errorResponse) {
                showErrorMessage(TAG, R.string.post_comment_error, errorResponse);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void scrollToFirstComment() {
        commentListView.scrollToPosition(0);
    }

    public void addCommentCount(int count) {
        // Changes only the local count and its label; post adds 1 and delete subtracts 1.
        moment.setCommentCount(moment.getCommentCount() + count);
        momentView.renderCommentView(moment.getCommentCount());
    }

    private void showReportPopMenu() {
        // Choosing block hands CommonUtil.blockUser the back handling as its callback, so the
        // screen leaves after blocking; report opens the abuse report for the moment's sender.
        PopupMenuFactory.createPopupMenu(this, R.layout.popmenu_report_options, (DialogPlus dialog, View view) -> {
            dialog.dismiss();
            switch (view.getId()) {
                case R.id.report_options_block:
                    CommonUtil.blockUser(MomentCommentActivity.this, moment.getSenderId(), MomentCommentActivity.this::onBackPressed);
                    break;
                case R.id.report_options_report:
                    CommonUtil.openReportAbuse(MomentCommentActivity.this, moment.getSenderId());
                default:
            }
        }, true).show();
    }

    @Override
    public void OnFuncPop(int i) {
        // The index parameter is not used; any popped panel counts as open.
        isKeyboardPopUp = true;
    }

    @Override
    public void OnFuncClose() {
        // The flag stays true for 500 ms after closing, so a back press in that window still
        // collapses the panel instead of leaving the screen.
        emotionKeyboard.postDelayed(() -> {
            isKeyboardPopUp = false;
        }, 500);
    }

    public void setInputText(SpannableString spannableString) {
        EmoticonsEditText editText = emotionKeyboard.getEtChat();
        // The text goes at the start of the input, ahead of anything already typed.
        editText.getText().insert(0, spannableString);
        // Focus, cursor and keyboard are set 200 ms later, and only when the field was not already
        // focused; the cursor is placed after the last character.
        if (!editText.isFocused()) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.postDelayed(() -> {
                editText.requestFocus();
                editText.setSelection(editText.getText().length());
                UiViewHelper.showKeyboardAtView(MomentCommentActivity.this, emotionKeyboard.getEtChat());
            }, 200);
        }
    }

    private void removeMoment() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("token", SessionManager.getSessionId());
        requestParams.put("moment_id", moment.getMomentId());
        // On success the screen closes and a removal event carries the moment to other screens;
        // failures show nothing.
        NetworkService.getInstance().submitRequest(this, "delete_moment", requestParams, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                finishAndBack();
                EventBus.getDefault().post(new MomentRemoveEvent(moment));
            }

            @Override
            public void onFail(JSONObject errorResponse) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void removeComment(int commentIndex) {
        // The index is resolved to the comment object before the request, so the success callback
        // can find that object again even if positions shift meanwhile.
        MomentComment commentForDelete = commentList.get(commentIndex);
        if (CommonUtil.empty(commentForDelete))
            return;
        RequestParams requestParams = new RequestParams();
        requestParams.put("token", SessionManager.getSessionId());
        requestParams.put("moment_id", momentId);
        requestParams.put("comment_id", commentForDelete.getCommentId());
        Log.i("MomentComment", "moment_id" + momentId);
        Log.i("MomentComment", "comment_id" + commentForDelete.getCommentId());
        NetworkService.getInstance().submitRequest(this, "comment/delete", requestParams, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                // On success the deleted entry is looked up at its current index and removed, and
                // the adapter is told about that single position.
                int index = commentList.indexOf(commentForDelete);
                if (index >= 0) {
                    commentList.remove(index);
                    commentAdapter.notifyItemRemoved(index);
                    addCommentCount(-1);
                }
            }

            @Override
            public void onFail(JSONObject errorResponse) {
                UiViewHelper.showErrorMessage(TAG, R.string.delete_comment_failed, errorResponse);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The send button shows its selected image whenever the input holds any text, and the
        // plain one when it is empty.
        if (CommonUtil.empty(s.toString())) {
            emotionKeyboard.getSendButton().setImageResource(R.drawable.btn_send);
        } else {
            emotionKeyboard.getSendButton().setImageResource(R.drawable.btn_send_sel);
        }
    }

    /**
     * Binds likerList to the avatar row; tapping an avatar opens the profile for VIP users and the
     * purchase screen for everyone else.
     */
    private class MomentLikerAdapter extends RecyclerView.Adapter<MomentLikerViewHoler> {
        @Override
        public MomentLikerViewHoler onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new MomentLikerViewHoler(LayoutInflater.from(MomentCommentActivity.this)
                    .inflate(R.layout.layout_moment_liker_grid_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(MomentLikerViewHoler viewHolder, int i) {
            // Each avatar loads through Glide with a circle crop, showing the empty-avatar
            // placeholder until the image arrives.
            People liker = likerList.get(i);
            Glide.with(MomentCommentActivity.this)
                    .load(PhotoUtils.getMediaUrl(liker.getHeadImage(), 1, liker.getId()))
                    .circleCrop().placeholder(R.drawable.empty_avatar)
                    .into(viewHolder.avatarView);
            viewHolder.avatarView.setOnClickListener((View view) -> {
                if (UserInfoHolder.getInstance().getProfile().isVip())
                    CommonUtil.openUserDetails(MomentCommentActivity.this, null, liker);
                else
                    CommonUtil.purchaseVip(MomentCommentActivity.this, 0);
            });
        }

        @Override
        public int getItemCount() {
            return likerList.size();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
    }

    private class MomentLikerViewHoler extends RecyclerView.ViewHolder {
        ImageView avatarView;

        MomentLikerViewHoler(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.moment_liker_grid_item_avatar);
        }
    }

    /**
     * Binds commentList by position, which is why every insert into and removal from that list is
     * followed by an adapter notification.
     */
    private class MomentCommentAdapter extends RecyclerView.Adapter<CommentViewHolder> {

        @Override
        public CommentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(MomentCommentActivity.this)
                    .inflate(R.layout.layout_moment_comment_item, viewGroup, false);
            CommentViewHolder commentViewHolder = new CommentViewHolder(view);
            return commentViewHolder;
        }

        @Override
        public void onBindViewHolder(CommentViewHolder viewHolder, int i) {
            MomentComment comment = commentList.get(i);
            String avatarImage = comment.getSenderAvatar();
            Glide.with(MomentCommentActivity.this)
                    .load(PhotoUtils.getMediaUrl(avatarImage, 1, comment.getSenderId()))
                    .circleCrop().placeholder(R.drawable.empty_avatar)
                    .into(viewHolder.senderAvatar);
            viewHolder.senderView.setText(comment.getSenderNick());
            String commentText = comment.getContent();
            // The reply label and name are shown only for comments with a reply target and hidden
            // otherwise, which matters because row views are reused.
            boolean atSomeone = !CommonUtil.empty(comment.getReplyAt());
            viewHolder.replyAt.setVisibility(atSomeone ? View.VISIBLE : View.GONE);
            viewHolder.replyName.setVisibility(atSomeone ? View.VISIBLE : View.GONE);
            if (atSomeone) {
                viewHolder.replyName.setText(comment.getReplyAt() + ":");
            }
            EmojiHelper.spannableEmoticonFilter(viewHolder.contentView, commentText);
            // getCreateTime holds seconds, so it is widened to milliseconds before formatting.
            viewHolder.timeView.setText(DateTimeUtil.utcTimeFormat(comment.getCreateTime() * 1000L, DateTimeUtil.stdPartSdf));
            viewHolder.senderAvatar.setOnClickListener(v -> {
                String avatarThumbnail = comment.getSenderAvatar();
                // For the user's own comments the current profile image is used in place of the
                // one stored with the comment.
                if (CommonUtil.isOwner(comment.getSenderId()))
                    avatarThumbnail = UserInfoHolder.getInstance().getProfile().getHeadImage();
                CommonUtil.openUserDetails(MomentCommentActivity.this, null,
                        new People(comment.getSenderId(), comment.getSenderNick(), avatarThumbnail, 0));
            });
            viewHolder.itemView.setOnClickListener(v -> {
                // Tapping another user's comment prefixes the input with a bold "@nick: " and
                // records that user as the reply target; taps on the user's own comments do
                // nothing.
                if (!CommonUtil.isOwner(comment.getSenderId())) {
                    String sendToUser = "@" + comment.getSenderNick() + ": ";
                    SpannableString ss = new SpannableString(sendToUser);
                    ss.setSpan(new StyleSpan(Typeface.BOLD), 0, sendToUser.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    setInputText(ss);
                    replyAtUserId = comment.getSenderId();
                    replyAtName = comment.getSenderNick();
                }
            });
            // Long press offers deletion for any comment, and returning true consumes the event so
            // no tap follows.
            viewHolder.itemView.setOnLongClickListener(v -> {
                PopupMenuFactory.createPopupMenu(MomentCommentActivity.this, R.layout.popmenu_delete_options, (DialogPlus dialogPlus, View view) -> {
                    dialogPlus.dismiss();
                    switch (view.getId()) {
                        case R.id.delete_options_delete:
                            // Use the current position, the bound one is stale after earlier removals
                            int position = viewHolder.getAdapterPosition();
                            if (position != RecyclerView.NO_POSITION)
                                removeComment(position);
                            break;
                        default:
                    }
                }, true).show();
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return commentList.size();
        }

        @Override
        public long getItemId(int i) {
            // The id is parsed from the comment id string with Long.valueOf.
            return Long.valueOf(commentList.get(i).getCommentId());
        }
    }

    /**
     * Holds the row subviews, looked up once when the row is inflated.
     */
    private class CommentViewHolder extends RecyclerView.ViewHolder {
        ImageView senderAvatar;
        TextView senderView;
        TextView contentView;
        TextView timeView;
        TextView replyAt;
        TextView replyName;

        CommentViewHolder(View itemView) {
            super(itemView);
            senderAvatar = itemView.findViewById(R.id.moment_comment_sender_avatar);
            senderView = itemView.findViewById(R.id.moment_comment_sender_nick);
            contentView = itemView.findViewById(R.id.moment_comment_text);
            timeView = itemView.findViewById(R.id.moment_comment_time);
            replyAt = itemView.findViewById(R.id.moment_comment_reply_at);
            replyName = itemView.findViewById(R.id.moment_comment_reply_name);
        }
    }
}
