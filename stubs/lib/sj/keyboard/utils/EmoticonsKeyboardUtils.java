package sj.keyboard.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Paint;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Stand-in for XhsEmoticonsKeyboard's EmoticonsKeyboardUtils (library not served here): soft
 * keyboard, unit and font-size helpers.
 */
public class EmoticonsKeyboardUtils {

    /** Hides the soft keyboard of the activity behind the context, if there is one. */
    public static void closeSoftKeyboard(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        View focus = activity.getCurrentFocus();
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Height in pixels of one line of the view's text. */
    public static int getFontHeight(TextView textView) {
        Paint.FontMetrics metrics = textView.getPaint().getFontMetrics();
        return (int) Math.ceil(metrics.descent - metrics.ascent);
    }
}
