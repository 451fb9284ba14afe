/*
 * Holds its own copy of the location nodes and shows each node's name in a stock single-line list
 * row. A row is highlighted in color and bold when its id equals the id of the node passed in as
 * selected. resetValueList swaps the rows and notifies the list, and the selected node stays the
 * same for the adapter's life.
 */
package com.dradefen.cougard.presentation.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradefen.cougard.bean.LocationNode;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of countries, states or cities by name; the node given as the current choice is
 * shown highlighted.
 */
public class LocationAdapter extends BaseAdapter {

    private static final int SELECTED_COLOR = Color.parseColor("#F2215C");
    private static final int TEXT_COLOR = Color.parseColor("#333333");

    private final Context context;
    /**
     * The list is a private copy, so changes the caller makes to the list it passed in later do
     * not change the rows.
     */
    private final List<LocationNode> valueList = new ArrayList<>();
    /**
     * The highlighted node is compared by id, not by reference. A null node or null id highlights
     * nothing.
     */
    private final LocationNode selected;

    public LocationAdapter(Context context, List<LocationNode> valueList, LocationNode selected) {
        this.context = context;
        this.selected = selected;
        if (valueList != null) {
            this.valueList.addAll(valueList);
        }
    }

    /**
     * Replaces the rows with a new list.
     */
    public void resetValueList(List<LocationNode> list) {
        valueList.clear();
        if (list != null) {
            valueList.addAll(list);
        }
        notifyDataSetChanged();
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
        // Ids are row positions, so they change when the list is reset.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The stock simple_list_item_1 row is a single TextView, so the cast holds for newly
        // inflated rows and for recycled ones.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        LocationNode node = valueList.get(position);
        view.setText(node.name);
        boolean isSelected = selected != null && selected.id != null && selected.id.equals(node.id);
        // Color and typeface are set on every call, not only for the selected row, because a
        // recycled row may still carry another row's highlight.
        view.setTextColor(isSelected ? SELECTED_COLOR : TEXT_COLOR);
        view.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
        return view;
    }
}
