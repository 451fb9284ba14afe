/*
 * Edit text that recovers from ArrayIndexOutOfBoundsException thrown while measuring, setting
 * gravity or setting text by retrying with the text as a plain String, which drops any spans.
 * Every text change is passed through the registered EmoticonFilter list, and back-key releases
 * and later size changes are forwarded to listeners typed by the library's EmoticonsEditText
 * interfaces.
 */
package com.dradefen.cougard.presentation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.interfaces.EmoticonFilter;
import sj.keyboard.widget.EmoticonsEditText;

public class EmojiEditText extends AppCompatEditText {
    private List<EmoticonFilter> mFilterList = new ArrayList<>();

    public EmojiEditText(Context context) {
        this(context, null);
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (ArrayIndexOutOfBoundsException e) {
            // Reset the text and measure again when the editor throws
            setText(getText().toString());
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh is 0 on the first layout, so only resizes after that reach the listener.
        if(oldh > 0 && onSizeChangedListener != null){
            onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    public void setGravity(int gravity) {
        try {
            super.setGravity(gravity);
        } catch (ArrayIndexOutOfBoundsException e) {
            setText(getText().toString());
            super.setGravity(gravity);
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        try {
            super.setText(text, type);
        } catch (ArrayIndexOutOfBoundsException e) {
            // Passing a String comes back into this override through TextView's
            // setText(CharSequence), this time with text that carries no spans.
            setText(text.toString());
        }
    }

    @Override
    protected final void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        // The null check matters because the superclass constructor runs before mFilterList is
        // initialised, and any text change it causes arrives here while the field is still null.
        if (mFilterList != null) {
            for (EmoticonFilter filter : mFilterList) {
                // Filters run in the order they were added and receive this view, so they can
                // change its text.
                filter.filter(this, text, start, before, after);
            }
        }

    }

    // Notify the back-key listener when back is released while the IME is shown
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
            Log.i("ChatKB", "Back is pressed");
            if (onBackKeyClickListener != null) {
                onBackKeyClickListener.onBackKeyClick();
            }
        }
        // Returning false lets the back key go on to the input method and the rest of the view
        // hierarchy.
        return false;
    }

    /**
     * The same filter can be added twice and will then run twice; removedEmoticonFilter drops one
     * occurrence at a time.
     */
    public void addEmoticonFilter(EmoticonFilter filter) {
        mFilterList.add(filter);
    }

    public void removedEmoticonFilter(EmoticonFilter filter) {
        mFilterList.remove(filter);
    }

    EmoticonsEditText.OnBackKeyClickListener onBackKeyClickListener;
    public void setOnBackKeyClickListener(EmoticonsEditText.OnBackKeyClickListener onBackKeyClickListener) {
        this.onBackKeyClickListener = onBackKeyClickListener;
    }

    public interface OnBackKeyClickListener {
        void onBackKeyClick();
    }

    EmoticonsEditText.OnSizeChangedListener onSizeChangedListener;
    public void setOnSizeChangedListener(EmoticonsEditText.OnSizeChangedListener onSizeChangedListener) {
        this.onSizeChangedListener = onSizeChangedListener;
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
