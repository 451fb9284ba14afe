/*
 * Replaces emoji characters typed into an EditText with image spans. On each filter call it first
 * removes existing EmojiSpans from start to the end of the text. It then scans only the text from
 * start onward and sets a span for each emoji that has a matching drawable.
 */
package com.dradefen.cougard.presentation.view.emoji;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.widget.EditText;

import com.sj.emoji.EmojiDisplay;
import com.sj.emoji.EmojiSpan;

import java.util.regex.Matcher;

import sj.keyboard.interfaces.EmoticonFilter;
import sj.keyboard.utils.EmoticonsKeyboardUtils;

public class EmojiFilter extends EmoticonFilter {

    private int emojiSize = -1;

    @Override
    public void filter(EditText editText, CharSequence text, int start, int before,
                          int count) {
        // Font height is read once and cached; if it is still -1 here, the branch below falls back
        // to the drawable's intrinsic size.
        emojiSize = emojiSize==-1?EmoticonsKeyboardUtils.getFontHeight(editText):emojiSize;
        clearSpan(editText.getText(), start,text.toString().length());
        //start 是指要开始在哪里加入新的span
        Matcher matcher = EmojiDisplay.getMatcher(text.toString().substring(start,text.toString().length()));
        if(null==matcher){
            return;
        }
        while(matcher.find()) {
            int codePoint = Character.codePointAt(matcher.group(), 0);
            String hexUnicode = Integer.toHexString(codePoint);
            // The drawable name comes from the first code point in hex, e.g. code point 0x1f600
            // gives emoji_0x1f600; an emoji with no drawable stays plain text.
            Drawable drawable = getDrawable(editText.getContext(),"emoji_0x"+hexUnicode);
            if(drawable!= null) {
                int emojiWidth;
                int emojiHeight;
                if(emojiSize == -1){
                    emojiWidth = drawable.getIntrinsicWidth();
                    emojiHeight = drawable.getIntrinsicHeight();
                }else{
                    emojiWidth = emojiHeight = emojiSize;
                }
                drawable.setBounds(0, 0,emojiWidth,emojiHeight);
                EmojiSpan imageSpan = new EmojiSpan(drawable);
                // Offsets are shifted by start because the matcher ran on the substring, e.g. a
                // match at 0..2 with start 5 covers 5..7.
                editText.getText().setSpan(imageSpan, matcher.start()+start, matcher.end()+start,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE );
            }

        }
    }

    private void clearSpan(Spannable body, int start,int end){
        // An empty range needs no span lookup.
        if(start==end){
            return;
        }
        EmojiSpan[] spans = body.getSpans(start, end, EmojiSpan.class);
        for (int i=0;i<spans.length;i++) {
            body.removeSpan(spans[i]);
        }
    }

}
