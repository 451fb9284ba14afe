/*
 * Ties ChatActivity's message list, chat keyboard, top-bar avatar, nickname and profile text,
 * feedback frame and bottom tip to its layout. It also sends clicks on the more-option, back and
 * feedback views to the matching activity methods. The constructor binds all of these in one pass
 * and throws if any required view is missing. Unbind reverses this once, nulling the activity
 * fields and removing the three listeners held in the view7f fields.
 */
package com.dradefen.cougard.presentation.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.view.ChatKeyboard;

public class ChatActivity_ViewBinding implements Unbinder {
    private ChatActivity target;
    private View view7f0901ac;
    private View view7f0901ae;
    private View view7f0901af;

    /**
     * Binds against the decor view, so setContentView has to come first.
     */
    public ChatActivity_ViewBinding(ChatActivity chatActivity) {
        this(chatActivity, chatActivity.getWindow().getDecorView());
    }

    public ChatActivity_ViewBinding(final ChatActivity activity, View source) {
        this.target = activity;
        // The more-option view is both stored on the activity and made clickable; this one lookup
        // supplies both uses.
        View view = Utils.findRequiredView(source, R.id.chat_more_option, "field 'moreOptionView' and method 'onMoreOption'");
        activity.moreOptionView = view;
        this.view7f0901ae = view;
        view.setOnClickListener(new DebouncingOnClickListener() { 
            @Override 
            public void doClick(View v) {
                activity.onMoreOption();
            }
        });
        activity.messageListView = Utils.findRequiredViewAsType(source, R.id.chat_message_list, "field 'messageListView'", RecyclerView.class);
        activity.chatKeyboard = Utils.findRequiredViewAsType(source, R.id.chat_message_keyboard, "field 'chatKeyboard'", ChatKeyboard.class);
        activity.topAvatarView = Utils.findRequiredViewAsType(source, R.id.chat_top_avatar, "field 'topAvatarView'", ImageView.class);
        activity.topNickView = Utils.findRequiredViewAsType(source, R.id.chat_top_nick, "field 'topNickView'", TextView.class);
        // The chat_top_loc view is stored in topProfileView; the activity reads it through that
        // field name, not through the id.
        activity.topProfileView = Utils.findRequiredViewAsType(source, R.id.chat_top_loc, "field 'topProfileView'", TextView.class);
        activity.feedbackFrame = Utils.findRequiredView(source, R.id.chat_feedback_fr, "field 'feedbackFrame'");
        activity.bottomTipView = Utils.findRequiredView(source, R.id.chat_bottom_tip, "field 'bottomTipView'");
        // The back and feedback views are click-only and have no activity field, so only this
        // binding keeps them, for unbind.
        View view2 = Utils.findRequiredView(source, R.id.chat_back, "method 'onBack'");
        this.view7f0901ac = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() { 
            @Override 
            public void doClick(View v) {
                activity.onBack();
            }
        });
        View view3 = Utils.findRequiredView(source, R.id.chat_feedback_btn, "method 'onFeedback'");
        this.view7f0901af = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() { 
            @Override 
            public void doClick(View v) {
                activity.onFeedback();
            }
        });
    }

    @Override 
    public void unbind() {
        ChatActivity activity = this.target;
        // Throws on a repeat call because the first call set target to null.
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        activity.moreOptionView = null;
        activity.messageListView = null;
        activity.chatKeyboard = null;
        activity.topAvatarView = null;
        activity.topNickView = null;
        activity.topProfileView = null;
        activity.feedbackFrame = null;
        activity.bottomTipView = null;
        // Listener removal order does not matter; each stored view is detached and then forgotten
        // on its own.
        this.view7f0901ae.setOnClickListener(null);
        this.view7f0901ae = null;
        this.view7f0901ac.setOnClickListener(null);
        this.view7f0901ac = null;
        this.view7f0901af.setOnClickListener(null);
        this.view7f0901af = null;
    }
}
