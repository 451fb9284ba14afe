/*
 * Customises the library's chat keyboard: it inflates its own input bar, sets up the chat edit
 * text with a cached font and an emoji filter, switches between text and voice input, and swaps
 * the send button image as the text becomes empty or non-empty. It registers itself as the edit
 * text's TextWatcher, and only afterTextChanged acts on the text.
 */
package com.dradefen.cougard.presentation.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.view.emoji.EmojiFilter;
import com.dradefen.cougard.tool.FontCache;

import sj.keyboard.XhsEmoticonsKeyBoard;
import sj.keyboard.utils.EmoticonsKeyboardUtils;

public class EmotionKeyboard extends XhsEmoticonsKeyBoard implements TextWatcher {
    public final int APPS_HEIGHT = 100;

    public EmotionKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void inflateKeyboardBar() {
        mInflater.inflate(R.layout.layout_send_emoji_message, this);
    }

    @Override
    protected void initEditView() {
        // Makes the edit text focusable on first touch, then returns false so the touch still
        // reaches the edit text's normal handling.
        mEtChat.setOnTouchListener((v, event) -> {
            if (!mEtChat.isFocused()) {
                mEtChat.setFocusable(true);
                mEtChat.setFocusableInTouchMode(true);
            }
            return false;
        });

        /**editText 的文字监听。切换发送按钮的背景*/
        mEtChat.addTextChangedListener(this);

        mEtChat.setTypeface(FontCache.getTypeface("bustr_normal.ttf", getContext()));
        mEtChat.addEmoticonFilter(new EmojiFilter());
    }

    @Override
    public void reset() {
        // Closes the soft keyboard and hides every function panel; showVoice relies on this before
        // hiding the edit text.
        EmoticonsKeyboardUtils.closeSoftKeyboard(getContext());
        mLyKvml.hideAllFuncView();
    }


    /**
     * 点击表情
     */
    @Override
    public void onFuncChange(int key) {
        mBtnFace.setImageResource(R.drawable.ic_emoji);
        checkVoice();
    }

    @Override
    public void OnSoftClose() {
        super.OnSoftClose();
        if (mLyKvml.getCurrentFuncKey() == -2) {
           setFuncViewHeight(EmoticonsKeyboardUtils.dip2px(getContext(),APPS_HEIGHT));
        }
    }

    @Override
    protected void showText() {
        mEtChat.setVisibility(View.VISIBLE);
        mBtnFace.setVisibility(View.VISIBLE);
        mBtnVoice.setVisibility(View.GONE);
    }

    @Override
    protected void showVoice() {
        reset();
        mEtChat.setVisibility(View.GONE);
        mBtnVoice.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_face:
                toggleFuncView(-1);
                break;
            case R.id.btn_voice_or_text:
                // The voice button is only visible in voice mode, so a click switches to the other
                // mode.
                if (mBtnVoice.isShown()) {
                    showText();
                } else {
                    showVoice();
                }
                checkVoice();
                break;
        }
    }

    public ImageView getSendButton() {
        return mBtnMultimedia;
    }




    @Override
    protected void checkVoice() {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit: empty text shows the plain send image and any text shows the
        // selected one.
        mBtnMultimedia.setImageResource(s.length() > 0 ? R.drawable.btn_send_sel: R.drawable.btn_send);
    }
}
