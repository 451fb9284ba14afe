/*
 * Lists strings with a checked or unchecked icon per row, driven by a list of selected indices
 * stored 1-based. Selection comes only through setSelectedIndexList, and setSelectedIndex does
 * nothing here. getVisibleSelectedIndex reports the first stored index, or 0 when none are stored.
 */
package com.dradefen.cougard.presentation.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradefen.cougard.R;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectAdapter extends SelectableAdapter {
    private Context mContext;
    private List<String> valueList;
    /**
     * Holds 1-based row numbers, so the value 1 marks row 0.
     */
    private List<Integer> selectedIndexList = new ArrayList<>();

    public MultiSelectAdapter(Context context, List<String> valueList) {
        mContext = context;
        this.valueList = valueList;
    }

    @Override
    public int getVisibleSelectedIndex() {
        // Returns the stored 1-based value unchanged: for [3, 5] it returns 3. With the 1-based
        // storage, 0 stands for no selection.
        if (selectedIndexList.size() > 0) {
            return selectedIndexList.get(0);
        } else {
            return 0;
        }
    }

    @Override
    public void setSelectedIndex(int selectedIndex) {}

    @Override
    public void setSelectedIndexList(List<Integer> selectedIndexList) {
        // Clearing and copying keeps the caller's list separate from this one. No refresh is
        // triggered, so the caller must notify the adapter before rows change.
        this.selectedIndexList.clear();
        this.selectedIndexList.addAll(selectedIndexList);
    }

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
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.layout_multiple_select_list_item, null);
        TextView label = itemView.findViewById(R.id.multi_select_node_label);
        label.setText(valueList.get(position));
        ImageView indicatorView = itemView.findViewById(R.id.multi_select_node_checked);
        // Selected indices are stored 1-based
        int resId = selectedIndexList.contains(position + 1) ? R.drawable.checked : R.drawable.unchecked;
        // With stored indices [1, 3], rows 0 and 2 get the checked icon and all other rows get the
        // unchecked one.
        indicatorView.setImageResource(resId);
        return itemView;
    }
}
