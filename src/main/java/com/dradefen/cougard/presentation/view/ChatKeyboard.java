/*
 * Builds a vertical chat input bar from a layout, then adds a FuncLayout below it holding two
 * panels: an emoji pager under FUNC_EMOJI and a ChatFuncView under FUNC_APPS. The emoji and more
 * buttons toggle these panels through toggleFuncView, which swaps between panel and soft keyboard
 * and keeps the emoji button's icon in step. Touching the text field or calling reset closes the
 * panels and restores the emoji icon. The voice/text switch shows either the text field or the
 * hold-to-talk button, which reports press and release to the RecordListener.
 */
package com.dradefen.cougard.presentation.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.view.emoji.EmojiFilter;
import com.dradefen.cougard.presentation.view.emoji.EmojiHelper;
import com.dradefen.cougard.presentation.view.message.ChatFuncView;

import sj.keyboard.utils.EmoticonsKeyboardUtils;
import sj.keyboard.widget.FuncLayout;

/**
 * Chat input bar: a voice/text switch, the text field (or the hold-to-talk button), an emoji
 * button and a "more" button. Under it a panel opens in place of the soft keyboard, holding the
 * emoji pages or the chat functions (ChatFuncView).
 */
public class ChatKeyboard extends LinearLayout implements View.OnClickListener {
    /**
     * Keys of the two panels in funcLayout; toggleFuncView and getCurrentFuncKey compare against
     * them.
     */
    private static final int FUNC_EMOJI = -1;
    private static final int FUNC_APPS = -2;
    /**
     * Emoji panel height in dp; toggleFuncView sets the FuncLayout height again each time a panel
     * is toggled, using ChatFuncView.FUNC_HEIGHT for the more panel.
     */
    private static final int EMOJI_HEIGHT = 200;

    private EmojiEditText inputView;
    private View voiceButton;
    private ImageView voiceOrTextButton;
    private ImageView emojiButton;
    private FuncLayout funcLayout;
    private ChatFuncView funcView;
    /**
     * May be null, in which case touches on the talk button only change its pressed state.
     */
    private RecordListener recordListener;

    public ChatKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_chat_keyboard, this);

        inputView = findViewById(R.id.chat_kb_input);
        voiceButton = findViewById(R.id.chat_kb_voice);
        voiceOrTextButton = findViewById(R.id.chat_kb_voice_or_text);
        emojiButton = findViewById(R.id.chat_kb_emoji);
        voiceOrTextButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        findViewById(R.id.chat_kb_more).setOnClickListener(this);

        inputView.addEmoticonFilter(new EmojiFilter());
        // Touching the text field brings the soft keyboard back in place of an open panel.
        inputView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // funcLayout is created later in this constructor, but this listener only runs on
                // a touch, after construction has finished.
                funcLayout.hideAllFuncView();
                emojiButton.setImageResource(R.drawable.ic_emoji);
            }
            // Returning false leaves the touch to the text field, so focus, cursor placement and
            // the soft keyboard still work.
            return false;
        });
        initVoiceButton();
        initFuncLayout(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initVoiceButton() {
        voiceButton.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Pressed state is set by hand because this listener consumes every event.
                    v.setPressed(true);
                    if (recordListener != null) {
                        recordListener.onRecordStart();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                // CANCEL also ends recording, so a gesture taken over by a parent still stops it.
                case MotionEvent.ACTION_CANCEL:
                    v.setPressed(false);
                    if (recordListener != null) {
                        recordListener.onRecordEnd();
                    }
                    break;
                default:
                    break;
            }
            // Consuming ACTION_DOWN is what lets the view receive the matching ACTION_UP or
            // ACTION_CANCEL.
            return true;
        });
    }

    private void initFuncLayout(Context context) {
        ViewPager emojiPager = new ViewPager(context);
        // The emoji click listener is bound to inputView, so picked emojis go into the text field.
        emojiPager.setAdapter(EmojiHelper.getCommonAdapter(context,
                EmojiHelper.getCommonEmoticonClickListener(inputView)));
        funcView = new ChatFuncView(context);

        funcLayout = new FuncLayout(context);
        // Added after the inflated bar, so in this vertical layout the panel sits below it; it
        // starts at the emoji height.
        addView(funcLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                EmoticonsKeyboardUtils.dip2px(context, EMOJI_HEIGHT)));
        funcLayout.addFuncView(FUNC_EMOJI, emojiPager);
        funcLayout.addFuncView(FUNC_APPS, funcView);
    }

    public EmojiEditText getInputView() {
        return inputView;
    }

    public void setRecordListener(RecordListener listener) {
        this.recordListener = listener;
    }

    public void setFuncListener(ChatFuncView.FuncListener listener) {
        funcView.setFuncListener(listener);
    }

    public void addOnFuncKeyBoardListener(FuncLayout.OnFuncKeyBoardListener listener) {
        funcLayout.addOnKeyBoardListener(listener);
    }

    /**
     * Closes the soft keyboard and any open panel.
     */
    public void reset() {
        EmoticonsKeyboardUtils.closeSoftKeyboard(getContext());
        funcLayout.hideAllFuncView();
        emojiButton.setImageResource(R.drawable.ic_emoji);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_kb_voice_or_text:
                // The talk button's visibility is the only record of which mode is showing.
                if (voiceButton.getVisibility() == VISIBLE) {
                    showText();
                } else {
                    showVoice();
                }
                break;
            case R.id.chat_kb_emoji:
                toggleFuncView(FUNC_EMOJI, EMOJI_HEIGHT);
                break;
            case R.id.chat_kb_more:
                toggleFuncView(FUNC_APPS, ChatFuncView.FUNC_HEIGHT);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the panel of this key at the given height in dp, in text mode and without the soft
     * keyboard; a second tap closes it and brings the soft keyboard back.
     */
    private void toggleFuncView(int key, int heightDp) {
        // Switching to text first means a panel opened from voice mode brings the text field back.
        showText();
        funcLayout.updateHeight(EmoticonsKeyboardUtils.dip2px(getContext(), heightDp));
        // A true result is handled as the panel now being open, so the soft keyboard closes;
        // otherwise the field takes focus and the soft keyboard is shown.
        if (funcLayout.toggleFuncView(key)) {
            EmoticonsKeyboardUtils.closeSoftKeyboard(getContext());
        } else {
            inputView.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(inputView, 0);
            }
        }
        // The emoji button shows a keyboard icon only while the emoji panel is open, and the emoji
        // icon otherwise, including while the more panel is open.
        emojiButton.setImageResource(funcLayout.getCurrentFuncKey() == FUNC_EMOJI
                ? R.drawable.ic_keyboard : R.drawable.ic_emoji);
    }

    private void showText() {
        inputView.setVisibility(VISIBLE);
        voiceButton.setVisibility(GONE);
        voiceOrTextButton.setImageResource(R.drawable.voice_icon_b);
    }

    private void showVoice() {
        // reset closes the soft keyboard and any panel, so neither stays open over the talk
        // button.
        reset();
        inputView.setVisibility(GONE);
        voiceButton.setVisibility(VISIBLE);
        voiceOrTextButton.setImageResource(R.drawable.ic_keyboard);
    }

    public interface RecordListener {
        void onRecordStart();

        void onRecordEnd();
    }
}
