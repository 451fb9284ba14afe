/*
 * Label texts become TextView children built by createLabel. setLabels gives each child a click
 * listener bound to its index; setStaticLabels gives none and applies a fixed style. The selection
 * set is changed by taps through onLabelClick or replaced by setSelectedList, and renderSelection
 * repaints only the clickable children from it, so static labels keep their look. onMeasure and
 * onLayout run the same wrapping walk over the children, starting a new row when the next label
 * would cross the inner width, with one spacing between labels and between rows.
 */
package com.dradefen.cougard.presentation.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradefen.cougard.tool.CommonUtil;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Labels laid out in rows that wrap at the view's width. setLabels makes them selectable by tap
 * (one at a time in radio mode, otherwise up to the maximum count); setStaticLabels only shows
 * them. Selections are label indexes, starting at 0.
 */
public class WrappedLabelLayout extends ViewGroup {

    private static final int SELECTED_COLOR = Color.parseColor("#F2215C");
    private static final int BORDER_COLOR = Color.parseColor("#D9D9D9");
    private static final int TEXT_COLOR = Color.parseColor("#666666");
    private static final int STATIC_BG_COLOR = Color.parseColor("#F2F2F2");

    /**
     * Gap between labels in a row and between rows: 8 dp converted to pixels.
     */
    private final int spacing;
    /**
     * A TreeSet keeps the indexes sorted and without duplicates.
     */
    private final Set<Integer> selectedList = new TreeSet<>();
    private boolean radioMode;
    /**
     * Only applies outside radio mode; the default means no limit.
     */
    private int maxSelectedCount = Integer.MAX_VALUE;
    private OnSelectedListener onSelectedListener;

    public WrappedLabelLayout(Context context) {
        this(context, null);
    }

    public WrappedLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = CommonUtil.dip2px(context, 8);
    }

    public void setRadioMode(boolean radioMode) {
        this.radioMode = radioMode;
    }

    public void setMaxSelectedCount(int maxSelectedCount) {
        this.maxSelectedCount = maxSelectedCount;
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.onSelectedListener = listener;
    }

    /**
     * Returns the live set, not a copy: changing it changes the selection, but nothing is
     * repainted until the next tap or setSelectedList.
     */
    public Set<Integer> getSelectedList() {
        return selectedList;
    }

    /**
     * Indexes without a matching label stay in the set but colour nothing.
     */
    public void setSelectedList(Set<Integer> selected) {
        selectedList.clear();
        if (selected != null) {
            selectedList.addAll(selected);
        }
        renderSelection();
    }

    /**
     * The selection is not cleared, so indexes picked before still show as selected when a label
     * with that index exists.
     */
    public void setLabels(String[] labels) {
        removeAllViews();
        for (int i = 0; i < labels.length; i++) {
            TextView label = createLabel(labels[i]);
            final int index = i;
            // Having a click listener is also what marks a label as selectable for
            // renderSelection.
            label.setOnClickListener(v -> onLabelClick(index));
            addView(label);
        }
        renderSelection();
    }

    public void setStaticLabels(List<String> labels) {
        setStaticLabels(labels.toArray(new String[0]));
    }

    /**
     * No listeners and no repaint, so these labels stay outside the selection logic.
     */
    public void setStaticLabels(String[] labels) {
        removeAllViews();
        for (String text : labels) {
            TextView label = createLabel(text);
            label.setTextColor(Color.parseColor("#333333"));
            label.setBackground(labelBackground(STATIC_BG_COLOR, STATIC_BG_COLOR));
            addView(label);
        }
    }

    /**
     * In radio mode a tap always leaves just that index, even on the label already selected;
     * otherwise a tap toggles, and adding past maxSelectedCount returns with no repaint and no
     * callback. For example, with a maximum of 2 and {0, 3} selected, a tap on 5 does nothing and
     * a tap on 3 leaves {0}.
     */
    private void onLabelClick(int index) {
        if (radioMode) {
            selectedList.clear();
            selectedList.add(index);
        } else if (selectedList.contains(index)) {
            selectedList.remove(index);
        } else if (selectedList.size() < maxSelectedCount) {
            selectedList.add(index);
        } else {
            return;
        }
        renderSelection();
        // The listener is called after the repaint and gets no data; it has to read
        // getSelectedList.
        if (onSelectedListener != null) {
            onSelectedListener.onSelected();
        }
    }

    private void renderSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView label = (TextView) getChildAt(i);
            // Static labels have no click listener and are skipped, so they keep their own
            // colours.
            if (!label.hasOnClickListeners()) {
                continue;
            }
            boolean selected = selectedList.contains(i);
            label.setTextColor(selected ? Color.WHITE : TEXT_COLOR);
            // Selected labels use the same colour for fill and border, which makes a solid pill;
            // the others get a transparent fill with only a border.
            label.setBackground(selected ? labelBackground(SELECTED_COLOR, SELECTED_COLOR)
                    : labelBackground(Color.TRANSPARENT, BORDER_COLOR));
        }
    }

    private TextView createLabel(String text) {
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setSingleLine(true);
        int h = CommonUtil.dip2px(getContext(), 14);
        int v = CommonUtil.dip2px(getContext(), 6);
        label.setPadding(h, v, h, v);
        return label;
    }

    /**
     * Pill shape with 16 dp corners and a 1 dp border.
     */
    private GradientDrawable labelBackground(int fillColor, int borderColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(CommonUtil.dip2px(getContext(), 16));
        drawable.setColor(fillColor);
        drawable.setStroke(CommonUtil.dip2px(getContext(), 1), borderColor);
        return drawable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified width puts no limit on a row.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int lineLimit = maxWidth - getPaddingLeft() - getPaddingRight();
        // Each label may be at most the inner width, so a single long label is narrowed to fit
        // instead of running past the edge.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, lineLimit), MeasureSpec.AT_MOST);
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            // A label that does not fit opens a new row, but never on an empty row, so every row
            // holds at least one label. With an inner width of 300 and spacing of 24, labels of
            // 120 and 140 fill 284; a third label of 100 would need 408 and wraps.
            if (lineWidth > 0 && lineWidth + spacing + w > lineLimit) {
                totalHeight += lineHeight + spacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? spacing : 0) + w;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        // Adds the height of the last row, which the loop never closes.
        totalHeight += lineHeight;
        setMeasuredDimension(
                resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the same break test as onMeasure, applied here to the laid-out width.
        int lineLimit = getWidth() - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            if (x > getPaddingLeft() && x + w > lineLimit) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + child.getMeasuredHeight());
            // Spacing is added after every label; on a full row this overshoot only affects the
            // wrap test for the next label.
            x += w + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }

    public interface OnSelectedListener {
        void onSelected();
    }
}
