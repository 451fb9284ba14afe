/*
 * Builds an emoji keyboard and draws emoji inside text. getCommonAdapter makes pager pages, each a
 * 7-column GridView backed by an EmojiPageAdapter over one slice of EMOJI_CODES plus a trailing
 * delete cell. A cell tap sends the emoji string, or null for delete, to an EmoticonClickListener
 * such as the one from getCommonEmoticonClickListener, which edits an EditText.
 * spannableEmoticonFilter works the other way: it finds emoji in a string and covers each with its
 * drawable. Both paths look drawables up by the same emoji_0x name.
 */
package com.dradefen.cougard.presentation.view.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.sj.emoji.EmojiDisplay;
import com.sj.emoji.EmojiParse;
import com.sj.emoji.EmojiSpan;

import java.util.regex.Matcher;

import sj.keyboard.interfaces.EmoticonFilter;
import sj.keyboard.utils.EmoticonsKeyboardUtils;

/**
 * Emoji pages for the emoticon keyboards, and emoji drawing in plain text views. Every emoji
 * offered has a drawable named emoji_0x plus its code point in lowercase hex.
 */
public class EmojiHelper {
    /**
     * Twenty code points, offered in this order. Each is looked up by its hex form, e.g. 0x1f600
     * gives emoji_0x1f600.
     */
    private static final int[] EMOJI_CODES = {
            0x1f600, 0x1f602, 0x1f604, 0x1f609, 0x1f60a, 0x1f60d, 0x1f618, 0x1f61d, 0x1f60e, 0x1f633,
            0x1f622, 0x1f62d, 0x1f621, 0x1f914, 0x1f44d, 0x1f44f, 0x1f64f, 0x1f339, 0x1f525, 0x2764};
    /**
     * With 7 columns and 3 rows a page has 21 cells: 20 emoji plus delete, so the current 20 codes
     * fill exactly one page.
     */
    private static final int COLUMNS = 7;
    // One cell of each page is the delete key.
    private static final int PAGE_SIZE = COLUMNS * 3 - 1;

    public interface EmoticonClickListener {
        /**
         * @param emoji the emoji text, or null for the delete key
         */
        void onEmoticonClick(String emoji);
    }

    /**
     * Inserts the clicked emoji at the cursor of the edit text; the delete key removes the
     * character before the cursor, as the soft keyboard would.
     */
    public static EmoticonClickListener getCommonEmoticonClickListener(final EditText editText) {
        return emoji -> {
            if (emoji == null) {
                // The down and up pair makes the EditText handle delete as a full key press.
                editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            } else {
                Editable text = editText.getText();
                // A selection index is -1 when the field has none, so clamping to 0 inserts at the
                // start. min and max put a backward selection in order, e.g. start 5 and end 2
                // replace the range 2..5 with the emoji.
                int start = Math.max(editText.getSelectionStart(), 0);
                int end = Math.max(editText.getSelectionEnd(), 0);
                text.replace(Math.min(start, end), Math.max(start, end), emoji);
            }
        };
    }

    /**
     * Pages of emoji grids, each ending with the delete key.
     */
    public static PagerAdapter getCommonAdapter(final Context context, final EmoticonClickListener listener) {
        return new PagerAdapter() {
            @Override
            public int getCount() {
                // Ceiling division: 20 codes give (20 + 19) / 20 = 1 page, and 21 codes would give
                // 2.
                return (EMOJI_CODES.length + PAGE_SIZE - 1) / PAGE_SIZE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the grid itself as the page key, so identity matches it.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                GridView gridView = new GridView(context);
                gridView.setNumColumns(COLUMNS);
                // Page n starts at code index n * PAGE_SIZE, e.g. page 1 at index 20.
                gridView.setAdapter(new EmojiPageAdapter(context, position * PAGE_SIZE, listener));
                container.addView(gridView);
                return gridView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };
    }

    /**
     * Sets the text on the view, with every emoji that has a drawable drawn as that drawable at the
     * height of a line.
     */
    public static void spannableEmoticonFilter(TextView textView, String content) {
        // Null content clears the view instead of building spans.
        if (content == null) {
            textView.setText(null);
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        // Drawables are sized to the view's font height so that emoji fit within a line.
        int size = EmoticonsKeyboardUtils.getFontHeight(textView);
        Matcher matcher = EmojiDisplay.getMatcher(content);
        while (matcher.find()) {
            // Only the first code point of a match names the drawable, so a match of several code
            // points maps to the drawable of its first.
            int codePoint = Character.codePointAt(matcher.group(), 0);
            Drawable drawable = EmoticonFilter.getDrawable(textView.getContext(), "emoji_0x" + Integer.toHexString(codePoint));
            // Matches without a drawable stay as plain text.
            if (drawable != null) {
                drawable.setBounds(0, 0, size, size);
                builder.setSpan(new EmojiSpan(drawable), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(builder);
    }

    /**
     * One page of cells: count emoji followed by the delete cell.
     */
    private static class EmojiPageAdapter extends BaseAdapter {
        private final Context context;
        private final int first;
        private final int count;
        private final EmoticonClickListener listener;

        EmojiPageAdapter(Context context, int first, EmoticonClickListener listener) {
            this.context = context;
            this.first = first;
            // The last page may be short. With 30 codes, page 1 would start at 20 and hold min(20,
            // 10) = 10.
            this.count = Math.min(PAGE_SIZE, EMOJI_CODES.length - first);
            this.listener = listener;
        }

        @Override
        public int getCount() {
            // One extra cell for delete, always in the last position.
            return count + 1;
        }

        @Override
        public Object getItem(int position) {
            // Positions past the emoji return null, which marks the delete cell for getView and
            // for the click.
            return position < count ? EmojiParse.fromCodePoint(EMOJI_CODES[first + position]) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = new ImageView(context);
            // Cells are 44dp tall with 8dp padding, converted to pixels for the display.
            int size = EmoticonsKeyboardUtils.dip2px(context, 44);
            int padding = EmoticonsKeyboardUtils.dip2px(context, 8);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Captured by the click lambda, so the delete cell reports null to the listener.
            final String emoji = (String) getItem(position);
            if (emoji == null) {
                imageView.setImageResource(android.R.drawable.ic_input_delete);
            } else {
                // Builds the same emoji_0x name that spannableEmoticonFilter uses, from this
                // cell's code point.
                imageView.setImageDrawable(EmoticonFilter.getDrawable(context,
                        "emoji_0x" + Integer.toHexString(EMOJI_CODES[first + position])));
            }
            imageView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onEmoticonClick(emoji);
                }
            });
            return imageView;
        }
    }
}
