/*
 * Lists comment notices from moment/msg_list, each with the sender, the text, the time and the
 * moment it belongs to, and pages through them with pull-to-refresh and load-more. A refresh asks
 * for page 1 and replaces the rows; load-more asks for the next page and appends. curPage moves
 * before each request and moves back when the request fails or returns nothing. showResult redraws
 * the list and toggles the no-data view. Opening the screen clears the new-moment badge and starts
 * one automatic refresh.
 */
package com.dradefen.cougard.presentation.activity;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.MomentReplyComment;
import com.dradefen.cougard.bean.People;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.activity.base.ToolbarActivity;
import com.dradefen.cougard.presentation.glide.RoundCornerTransform;
import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.DateTimeUtil;
import com.dradefen.cougard.tool.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCommentReplyActivity extends ToolbarActivity {

  private static final String TAG = "MyCommentReply";

  private SmartRefreshLayout refreshLayout;
  private RecyclerView commentListView;
  private View noDataView;

  private CommentReplyAdapter mAdapter;

  private List<MomentReplyComment> commentList = new ArrayList<>();
  /**
   * The page last requested; a refresh sets it back to 1.
   */
  private int curPage = 1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_comment_reply);

    initView();
    initLoadMore();
    resetBadge();
  }

  private void initView() {
    toolbarId = R.id.main_toolbar;
    toolbarTitleId = R.id.toolbar_title;
    initToolbar(R.string.moment_notice);

    noDataView = findViewById(R.id.my_comment_no_data);
    refreshLayout = findViewById(R.id.moment_comment_layout);
    commentListView = findViewById(R.id.moment_comment_list);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    commentListView.setLayoutManager(linearLayoutManager);
    mAdapter = new CommentReplyAdapter();
    commentListView.setAdapter(mAdapter);
  }

  private void initLoadMore() {
    refreshLayout.setOnRefreshListener(refreshLayout -> loadData(true));
    refreshLayout.setOnLoadMoreListener(refreshLayout -> loadData(false));
    // autoRefresh shows the refresh header and fires the refresh listener, so the first page loads
    // through loadData(true) about 100 ms after creation.
    refreshLayout.postDelayed(() -> {
      refreshLayout.autoRefresh();
    }, 100);
  }

  private void loadData(boolean isRefresh) {
    // Kept so a failed request can restore the counter. Example: on page 2, load-more sets curPage
    // to 3; if that fails, onFail puts it back to 2.
    final int prevPage = curPage;
    curPage = isRefresh ? 1 : (curPage + 1);
    RequestParams requestParams = new RequestParams();
    requestParams.put("token", SessionManager.getSessionId());
    requestParams.put("per_page", 15);
    requestParams.put("page", curPage);
    NetworkService.getInstance().submitRequest("moment/msg_list", requestParams, new NetworkService.OnJsonHttpResponseCallBack() {
      @Override
      public void onFail(JSONObject jsonObject) {
        ToastUtil.showShort(R.string.load_moment_failed);
        stopRefreshState(false, false);
        curPage = prevPage;
        showResult();
      }

      @Override
      public void onSuccess(JSONObject jsonObject) {
        // Rows are added in the order the array lists them, after any rows kept from earlier
        // pages.
        JSONArray msgJSONArray = jsonObject.optJSONArray("msg");
        // A successful refresh replaces the rows, even when it returns no items.
        if (isRefresh) {
          commentList.clear();
        }
        if (!CommonUtil.empty(msgJSONArray)) {
          for (int i = 0; i < msgJSONArray.length(); i++) {
            JSONObject itemObj = msgJSONArray.optJSONObject(i);
            MomentReplyComment comment = new MomentReplyComment();
            comment.initData(itemObj);
            commentList.add(comment);
          }
        }
        showResult();

        // An empty or missing array counts as the end of the data and steps curPage back. Example:
        // a load-more for page 3 with no items leaves curPage at 2. A refresh with no items leaves
        // it at 0, so the next load-more asks for page 1.
        final boolean hasMore = msgJSONArray != null && msgJSONArray.length() > 0;
        if (!hasMore) {
          curPage -= 1;
        }
        stopRefreshState(true, !hasMore);
      }

      @Override
      public void onCancel() {

      }

      // Declared inside the callback so it can read isRefresh and end whichever gesture started
      // the load. For load-more, 100 is the delay in milliseconds before the footer closes, and
      // isNoMoreData tells the layout that no more pages follow.
      private void stopRefreshState(boolean success, boolean isNoMoreData) {
        if (isRefresh) {
          refreshLayout.finishRefresh(success);
        } else {
          refreshLayout.finishLoadMore(100, success, isNoMoreData);
        }
      }
    });
  }

  private void showResult() {
    mAdapter.notifyDataSetChanged();
    // The no-data view shows whenever the list is empty, whether after an empty refresh or after a
    // failed first load.
    noDataView.setVisibility(commentList.size() == 0 ? View.VISIBLE : View.GONE);
  }

  private void resetBadge() {
    // Clears the cached new-moment count before resetting the user badge through CommonUtil.
    UserInfoHolder.getInstance().getBadge().setNewMomentCount(0);
    CommonUtil.resetUserBadge(this, 7, null);
  }

  private class CommentReplyAdapter extends RecyclerView.Adapter<CommentReplyViewHolder> {
    @NonNull
    @Override
    public CommentReplyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(MyCommentReplyActivity.this).inflate(R.layout.layout_moment_reply_item, null);
      return new CommentReplyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CommentReplyViewHolder holder, int position) {
      MomentReplyComment comment = commentList.get(position);
      holder.nicknameView.setText(getSenderTitle(comment.getSenderNick()));
      // createTime is treated as seconds; the long literal 1000L keeps the product in long.
      // Example: 1,700,000,000 s becomes 1,700,000,000,000 ms, far beyond the int range.
      holder.timeView.setText(DateTimeUtil.utcTimeFormat(comment.getCreateTime() * 1000L, DateTimeUtil.stdPartSdf));
      holder.contentView.setText(comment.getContent());
      Glide.with(MyCommentReplyActivity.this).load(PhotoUtils.getMediaUrl(comment.getSenderAvatar(), 1, comment.getSenderId())).circleCrop().placeholder(R.drawable.empty_avatar).into(holder.avatarView);
      // The profile opens from a People built out of the comment's sender fields, not from a
      // fetched profile.
      holder.avatarView.setOnClickListener(v -> CommonUtil.openUserDetails(MyCommentReplyActivity.this, null, new People(comment.getSenderId(), comment.getSenderNick(), comment.getSenderAvatar(), 1)));
      // Show the moment's first photo, or its text when it has none
      if (CommonUtil.empty(comment.getMoment().getMomentImageList())) {
        holder.myMomentImageView.setVisibility(View.GONE);
        holder.myMomentContentView.setVisibility(View.VISIBLE);
        holder.myMomentContentView.setText(comment.getMoment().getContent());
      } else {
        holder.myMomentImageView.setVisibility(View.VISIBLE);
        holder.myMomentContentView.setVisibility(View.GONE);
        // Only the first image of the moment is loaded, rounded by RoundCornerTransform(5), with
        // empty_image shown until it arrives.
        String mediaUrl = PhotoUtils.getMediaUrl(comment.getMoment().getMomentImageList().get(0), 8, comment.getMoment().getSenderId());
        Glide.with(MyCommentReplyActivity.this).load(mediaUrl).apply(RequestOptions.bitmapTransform(new RoundCornerTransform(5))).placeholder(R.drawable.empty_image).into(holder.myMomentImageView);
      }
    }

    @Override
    public int getItemCount() {
      return commentList.size();
    }

    /**
     * Formats replied_you with the sender's name and bolds the first senderName.length()
     * characters, which covers the name when the formatted text starts with it.
     */
    private SpannableStringBuilder getSenderTitle(String senderName) {
      SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(getString(R.string.replied_you, senderName));
      // TypefaceSpan(Typeface) exists only from API 28, so on older devices the title shows
      // without bold.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        spannableStringBuilder.setSpan(new TypefaceSpan(Typeface.DEFAULT_BOLD), 0, senderName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      return spannableStringBuilder;
    }
  }

  private static class CommentReplyViewHolder extends RecyclerView.ViewHolder {
    ImageView avatarView;
    TextView nicknameView;
    TextView contentView;
    ImageView myMomentImageView;
    TextView myMomentContentView;
    TextView timeView;

    public CommentReplyViewHolder(@NonNull View itemView) {
      super(itemView);
      avatarView = itemView.findViewById(R.id.moment_sender_avatar);
      nicknameView = itemView.findViewById(R.id.moment_sender_name);
      contentView = itemView.findViewById(R.id.moment_comment_content);
      myMomentImageView = itemView.findViewById(R.id.user_moment_main_photo);
      myMomentContentView = itemView.findViewById(R.id.user_moment_content);
      timeView = itemView.findViewById(R.id.moment_create_time);
    }
  }
}
