/*
 * Binds a MatchSuccessActivity's view fields to views found by id under a source view, and wires
 * six click handlers that call the activity's methods. The constructor looks up each required
 * view, casts it where the activity holds a typed field, and sets a DebouncingOnClickListener on
 * each clickable view. Each clickable view is also kept in a private field so that unbind can
 * later detach its listener. unbind works once: it drops the target, nulls the activity's fields,
 * then removes every listener.
 */
package com.dradefen.cougard.presentation.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.view.AutoHeightEventLayout;
import com.dradefen.cougard.presentation.view.LineIndicator;
import com.dradefen.cougard.presentation.view.SimpleViewPager;

public class MatchSuccessActivity_ViewBinding implements Unbinder {
  /**
   * Stays non-null until unbind; null is the marker that the check in unbind uses to refuse a
   * second call.
   */
  private MatchSuccessActivity target;

  /**
   * Each kept view is the one a listener was set on in the constructor, so unbind can clear that
   * listener without a second lookup.
   */
  private View view7f0902c5;

  private View view7f0902c6;

  private View view7f0902c7;

  private View view7f0902c8;

  private View view7f090120;

  private View view7f0902ca;

  public MatchSuccessActivity_ViewBinding(MatchSuccessActivity target) {
    // Searches the window's decor view, so ids are resolved across the whole window; the
    // activity's content must already be set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public MatchSuccessActivity_ViewBinding(final MatchSuccessActivity target, View source) {
    this.target = target;

    View view;
    target.mainFrame = Utils.findRequiredViewAsType(source, R.id.main_frame, "field 'mainFrame'", AutoHeightEventLayout.class);
    // The description string names both the field and the click method, so a missing id reports
    // every use of that view.
    view = Utils.findRequiredView(source, R.id.hi_message_emoji_1, "field 'emojiView1' and method 'onEmoji1Click'");
    target.emojiView1 = Utils.castView(view, R.id.hi_message_emoji_1, "field 'emojiView1'", ImageView.class);
    view7f0902c5 = view;
    // The anonymous listener captures target, which is why unbind must remove it as well as null
    // the fields.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onEmoji1Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.hi_message_emoji_2, "field 'emojiView2' and method 'onEmoji2Click'");
    target.emojiView2 = Utils.castView(view, R.id.hi_message_emoji_2, "field 'emojiView2'", ImageView.class);
    view7f0902c6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onEmoji2Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.hi_message_emoji_3, "field 'emojiView3' and method 'onEmoji3Click'");
    target.emojiView3 = Utils.castView(view, R.id.hi_message_emoji_3, "field 'emojiView3'", ImageView.class);
    view7f0902c7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onEmoji3Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.hi_message_emoji_4, "field 'emojiView4' and method 'onEmoji4Click'");
    target.emojiView4 = Utils.castView(view, R.id.hi_message_emoji_4, "field 'emojiView4'", ImageView.class);
    view7f0902c8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onEmoji4Click();
      }
    });
    target.hiMessageInputView = Utils.findRequiredViewAsType(source, R.id.hi_message_input, "field 'hiMessageInputView'", EditText.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.avatar_pager, "field 'viewPager'", SimpleViewPager.class);
    target.pageIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'pageIndicator'", LineIndicator.class);
    // The close and send buttons have no activity field, only a handler, so this class holds the
    // only reference kept for them.
    view = Utils.findRequiredView(source, R.id.close_btn, "method 'onClose'");
    view7f090120 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.hi_message_send_btn, "method 'onSend'");
    view7f0902ca = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSend();
      }
    });
  }

  @Override
  public void unbind() {
    MatchSuccessActivity target = this.target;
    // A repeated unbind throws instead of dereferencing the already-nulled views below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainFrame = null;
    target.emojiView1 = null;
    target.emojiView2 = null;
    target.emojiView3 = null;
    target.emojiView4 = null;
    target.hiMessageInputView = null;
    target.viewPager = null;
    target.pageIndicator = null;

    // Removing the listeners breaks the view-to-listener-to-activity reference chain after unbind.
    view7f0902c5.setOnClickListener(null);
    view7f0902c5 = null;
    view7f0902c6.setOnClickListener(null);
    view7f0902c6 = null;
    view7f0902c7.setOnClickListener(null);
    view7f0902c7 = null;
    view7f0902c8.setOnClickListener(null);
    view7f0902c8 = null;
    view7f090120.setOnClickListener(null);
    view7f090120 = null;
    view7f0902ca.setOnClickListener(null);
    view7f0902ca = null;
  }
}
