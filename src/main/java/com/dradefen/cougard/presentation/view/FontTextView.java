/*
 * Text view that applies a font through FontCache: the first attribute of the FontTextView
 * styleable names the font, ".ttf" is appended, and the cached typeface is set.
 */
package com.dradefen.cougard.presentation.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dradefen.cougard.R;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.FontCache;

public class FontTextView extends TextView {

    public FontTextView(Context context) {
        super(context);
        applyCustomFont(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        // Views created from code without attributes keep the default typeface; in XML, a font
        // name that CommonUtil.empty reports as empty falls back to cougard_nor.
        if (attrs != null) {

            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FontTextView, 0, 0);
            String fontName = typedArray.getString(0);
            setCustomFont(CommonUtil.empty(fontName) ? "cougard_nor" : fontName);
            typedArray.recycle();
        }

    }

    public void setCustomFont(String font) {
        setTypeface(FontCache.getTypeface(font + ".ttf", getContext()));
    }

}
