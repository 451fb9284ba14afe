/*
 * Binds the comment screen's views and click handlers onto a MomentCommentActivity, and later
 * undoes that binding. The constructor finds each view by id under a root view and stores it in
 * the activity's fields. It keeps the three clickable views so unbind can detach their listeners,
 * and each click calls a method on the activity. After one unbind the activity's view fields are
 * null, and a second unbind throws.
 */
package com.dradefen.cougard.presentation.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.view.EmotionKeyboard;
import com.dradefen.cougard.presentation.view.MomentView;

public class MomentCommentActivity_ViewBinding implements Unbinder {
  private MomentCommentActivity target;

  private View view7f0903c8;

  private View view7f0903c2;

  private View view7f0903ca;

  @UiThread
  public MomentCommentActivity_ViewBinding(MomentCommentActivity target) {
    // With the window's decor view as the root, ids anywhere in the activity's layout can be
    // found, so the content view must already be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MomentCommentActivity_ViewBinding(final MomentCommentActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is not of the given class;
    // the quoted text names the field in that error.
    target.momentView = Utils.findRequiredViewAsType(source, R.id.moment_comment_moment_detail, "field 'momentView'", MomentView.class);
    target.emotionKeyboard = Utils.findRequiredViewAsType(source, R.id.moment_comment_emoji_bar, "field 'emotionKeyboard'", EmotionKeyboard.class);
    target.toolbarNickView = Utils.findRequiredViewAsType(source, R.id.moment_comment_toolbar_nick, "field 'toolbarNickView'", TextView.class);
    target.likerListView = Utils.findRequiredViewAsType(source, R.id.moment_likes_grid, "field 'likerListView'", RecyclerView.class);
    target.commentListView = Utils.findRequiredViewAsType(source, R.id.moment_comments_list, "field 'commentListView'", RecyclerView.class);
    // The load-more view is both stored on the activity and given a click handler, which is why
    // its description names a field and a method.
    view = Utils.findRequiredView(source, R.id.moment_comment_load_more, "field 'commentLoadMore' and method 'onLoadMoreComments'");
    target.commentLoadMore = view;
    view7f0903c8 = view;
    // DebouncingOnClickListener ignores clicks that follow another too closely, so a fast double
    // tap starts one load, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoadMoreComments();
      }
    });
    view = Utils.findRequiredView(source, R.id.moment_comment_close, "method 'onBack'");
    view7f0903c2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.moment_comment_more_option, "method 'onMoreAction'");
    view7f0903ca = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreAction();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MomentCommentActivity target = this.target;
    // Because target is cleared first, a second call fails here with a clear message instead of on
    // the already-null view fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.momentView = null;
    target.emotionKeyboard = null;
    target.toolbarNickView = null;
    target.likerListView = null;
    target.commentListView = null;
    target.commentLoadMore = null;

    // Removing each listener drops the view's reference to the anonymous handler, and with it to
    // the activity.
    view7f0903c8.setOnClickListener(null);
    view7f0903c8 = null;
    view7f0903c2.setOnClickListener(null);
    view7f0903c2 = null;
    view7f0903ca.setOnClickListener(null);
    view7f0903ca = null;
  }
}
