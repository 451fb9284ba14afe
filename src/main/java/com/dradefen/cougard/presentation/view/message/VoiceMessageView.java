/*
 * Renders a voice chat bubble and controls its playback. renderContentView and renderLockedContent
 * both build the bubble through renderVoice and differ only in what a tap does. Playback state
 * lives in the hosting ChatActivity: its current-voice slot names the view that is playing.
 * playOrStop stops that view before claiming the slot, and the AudioHelper callbacks switch the
 * icon between animation and still frame and free the slot.
 */
package com.dradefen.cougard.presentation.view.message;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradefen.cougard.R;
import com.dradefen.cougard.bean.ChatMessage;
import com.dradefen.cougard.event.RatingAdsEvent;
import com.dradefen.cougard.media.AudioHelper;
import com.dradefen.cougard.presentation.activity.ChatActivity;
import com.dradefen.cougard.tool.ToastUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Voice message: a bubble with a play animation and the length in seconds. A tap plays the voice
 * (uploaded as media type 6) with the chat page's AudioHelper, or stops it when it plays. Only one
 * voice plays at a time. The locked variant cannot be played.
 */
public class VoiceMessageView extends BaseMessageView {
    private static final int VOICE_MEDIA_TYPE = 6;

    /**
     * Replaced on each renderVoice call, so showPlaying and showStopped act on the icon of the
     * latest render.
     */
    private ImageView voiceIcon;

    public VoiceMessageView(Context context) {
        super(context);
    }

    public VoiceMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void renderContentView(ChatMessage message, boolean own) {
        View view = renderVoice(message, own);
        // The lambda captures this message, so each render binds the tap to the message it showed.
        view.setOnClickListener(v -> playOrStop(message));
    }

    @Override
    protected void renderLockedContent(ChatMessage message) {
        // A locked bubble always uses the other-party colors and background. A tap posts
        // RatingAdsEvent on the default EventBus instead of playing.
        View view = renderVoice(message, false);
        view.setOnClickListener(v -> EventBus.getDefault().post(new RatingAdsEvent()));
    }

    private View renderVoice(ChatMessage message, boolean own) {
        // Inflated without a parent; contentView supplies the layout when the view is added.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_voice_message, null);
        voiceIcon = view.findViewById(R.id.chat_voice_icon);
        TextView lengthView = view.findViewById(R.id.chat_voice_length);
        // The length text passes getMediaTimeLength as the argument of the voice_s string.
        lengthView.setText(getResources().getString(R.string.voice_s, String.valueOf(message.getMediaTimeLength())));
        lengthView.setTextColor(getResources().getColor(own ? R.color.white : R.color.black_222222));

        // Clearing first keeps a re-render from stacking bubbles in contentView.
        contentView.removeAllViews();
        contentView.addView(view);
        contentView.setBackgroundResource(own ? R.drawable.layout_own_msg_bg : R.drawable.layout_user_msg_bg);
        setContentPadding();
        return view;
    }

    private void playOrStop(ChatMessage message) {
        // Assumes the view sits in a ChatActivity; any other context throws ClassCastException
        // here.
        ChatActivity activity = (ChatActivity) getContext();
        AudioHelper audioHelper = activity.getAudioHelper();
        VoiceMessageView playingView = activity.getCurPlayVoiceView();
        // The slot is cleared before stopping, so a stop callback from the old view finds the slot
        // empty or taken and leaves it alone.
        if (playingView != null) {
            activity.setCurPlayVoiceView(null);
            audioHelper.stopVoicePlaying(null);
            playingView.showStopped();
            // A tap on the playing voice only stops it.
            if (playingView == this) {
                return;
            }
        }

        // Also reached for a tap on a different bubble, so playback switches. The slot is claimed
        // before playVoice, so a tap that comes before onStart still finds this view playing.
        activity.setCurPlayVoiceView(this);
        audioHelper.playVoice(message.getMessage(), message.getSender(), VOICE_MEDIA_TYPE, new AudioHelper.OnAudioPlayListener() {
            @Override
            public void onStart() {
                showPlaying();
            }

            @Override
            public void onStop() {
                finishPlaying(activity);
            }

            @Override
            public void onError() {
                finishPlaying(activity);
                // An error resets the icon and slot like a normal stop, then tells the user.
                ToastUtil.showLong(R.string.voice_play_error);
            }
        });
    }

    private void finishPlaying(ChatActivity activity) {
        showStopped();
        // Frees the slot only if this view still holds it, so a late stop from a replaced voice
        // cannot clear the view that replaced it.
        if (activity.getCurPlayVoiceView() == this) {
            activity.setCurPlayVoiceView(null);
        }
    }

    private void showPlaying() {
        // The drawable is loaded fresh on each call. It animates only if it is an
        // AnimationDrawable; otherwise it shows as a still image.
        Drawable drawable = getResources().getDrawable(R.drawable.audio_play_mov);
        voiceIcon.setImageDrawable(drawable);
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    private void showStopped() {
        // The still first frame marks the stopped state.
        voiceIcon.setImageResource(R.drawable.audio_play_00001);
    }
}
