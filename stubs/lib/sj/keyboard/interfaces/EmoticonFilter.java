package sj.keyboard.interfaces;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

/**
 * Stand-in for XhsEmoticonsKeyboard's EmoticonFilter (library not served here): a filter that
 * EmoticonsEditText runs on every text change, typically to put image spans over emoticon text.
 */
public abstract class EmoticonFilter {

    public abstract void filter(EditText editText, CharSequence text, int start, int lengthBefore, int lengthAfter);

    /** The app drawable with this resource name, or null when there is none. */
    public static Drawable getDrawable(Context context, String name) {
        int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return resId == 0 ? null : ContextCompat.getDrawable(context, resId);
    }
}
