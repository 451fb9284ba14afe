package sj.keyboard.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import sj.keyboard.utils.EmoticonsKeyboardUtils;

/**
 * Stand-in for XhsEmoticonsKeyboard's EmoticonsToolBarView (library not served here): the row of
 * icon buttons under the emoticon pages.
 */
public class EmoticonsToolBarView extends LinearLayout {

    public EmoticonsToolBarView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /** Adds an icon button at the right end (isRight) or the left end; tag is kept as the button's tag. */
    public void addFixedToolItemView(boolean isRight, int iconResId, Object tag, View.OnClickListener onClickListener) {
        int size = EmoticonsKeyboardUtils.dip2px(getContext(), 40);
        int padding = EmoticonsKeyboardUtils.dip2px(getContext(), 8);
        ImageView item = new ImageView(getContext());
        item.setImageResource(iconResId);
        item.setPadding(padding, padding, padding, padding);
        item.setTag(tag);
        item.setOnClickListener(onClickListener);
        addView(item, isRight ? getChildCount() : 0, new LayoutParams(size, size));
    }
}
