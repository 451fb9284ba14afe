/*
 * Lists strings and shows a check marker only on the row whose 0-based position equals
 * selectedIndex. setSelectedIndexList does nothing here. getVisibleSelectedIndex returns the same
 * index that was set.
 */
package com.dradefen.cougard.presentation.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradefen.cougard.R;

import java.util.List;

public class SingleSelectAdapter extends SelectableAdapter {
    private Context mContext;
    /**
     * A 0-based position, unlike the 1-based values in MultiSelectAdapter. It defaults to 0, so
     * row 0 shows the marker until another index is set.
     */
    private int selectedIndex;
    private List<String> valueList;

    public SingleSelectAdapter(Context context, List<String> valueList) {
        mContext = context;
        this.valueList = valueList;
    }

    @Override
    public int getVisibleSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void setSelectedIndex(int selectedIndex) {
        // Does not refresh the list, so the caller must notify the adapter for the marker to move.
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void setSelectedIndexList(List<Integer> selectedIndexList) {}

    @Override
    public int getCount() {
        return valueList.size();
    }

    @Override
    public Object getItem(int position) {
        return valueList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.layout_single_select_list_item, null);
        TextView label = itemView.findViewById(R.id.single_select_node_label);
        label.setText(valueList.get(position));
        View checkedLabel = itemView.findViewById(R.id.single_select_node_checked);
        // An index outside 0 to count minus 1, such as -1, matches no row, so every marker stays
        // hidden.
        int visibility = selectedIndex == position ? View.VISIBLE : View.GONE;
        checkedLabel.setVisibility(visibility);
        return itemView;
    }
}
