package com.sj.emoji;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Stand-in for XhsEmoticonsKeyboard's EmojiSpan (library not served here): an image span that draws
 * an emoji drawable in place of the emoji characters.
 */
public class EmojiSpan extends ImageSpan {

    public EmojiSpan(Drawable drawable) {
        super(drawable);
    }
}
