/*
 * Builds, in the constructor, a vertical layout holding an EditText and a red 12sp TextView below
 * it that starts hidden. The public methods forward to the inner field, so callers read text and
 * attach watchers or touch handling through this wrapper. setErrorText shows or hides the lower
 * line.
 */
package com.dradefen.cougard.presentation.view.textinput;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Input field with an error line under it. The inner EditText takes android:hint and
 * android:inputType from the layout.
 */
public class ExtendEditText extends LinearLayout {

    /**
     * getText(0) and getInt(1) below read hint and inputType by their position in this array.
     */
    private static final int[] INPUT_ATTRS = {android.R.attr.hint, android.R.attr.inputType};

    private final EditText editText;
    private final TextView errorView;

    public ExtendEditText(Context context) {
        // With null attrs there is no hint, and the input type stays at the EditText default.
        this(context, null);
    }

    public ExtendEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        editText = new EditText(context);
        editText.setSingleLine(true);
        TypedArray a = context.obtainStyledAttributes(attrs, INPUT_ATTRS);
        editText.setHint(a.getText(0));
        // TYPE_NULL stands for a layout with no inputType; in that case the EditText keeps its own
        // default.
        int inputType = a.getInt(1, InputType.TYPE_NULL);
        if (inputType != InputType.TYPE_NULL) {
            editText.setInputType(inputType);
        }
        // Recycled after both values are read; the array must not be used afterwards.
        a.recycle();
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        errorView = new TextView(context);
        errorView.setTextColor(Color.RED);
        errorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Stays hidden until setErrorText receives a non-empty message.
        errorView.setVisibility(View.GONE);
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    /**
     * Shows the message under the field; an empty message hides the line.
     */
    public void setErrorText(String error) {
        errorView.setText(error);
        // TextUtils.isEmpty is true for null as well, so a null message also hides the line.
        errorView.setVisibility(TextUtils.isEmpty(error) ? View.GONE : View.VISIBLE);
    }

    public void setErrorText(int resId) {
        setErrorText(getContext().getString(resId));
    }

    public void setTextChangeListener(TextWatcher watcher) {
        // Each call adds another watcher, and earlier ones keep firing.
        editText.addTextChangedListener(watcher);
    }

    public void setInnerOnTouchListener(View.OnTouchListener listener) {
        // Touches go to the inner field, not to this layout.
        editText.setOnTouchListener(listener);
    }
}
