/*
 * Base for list adapters that show a selection, so a caller can pass one index or a list of
 * indices through a single type.
 */
package com.dradefen.cougard.presentation.view.adapter;

import android.widget.BaseAdapter;

import java.util.List;

public abstract class SelectableAdapter extends BaseAdapter {
    public abstract void setSelectedIndex(int selectedIndex);
    public abstract void setSelectedIndexList(List<Integer> selectedIndexList);
    public abstract int getVisibleSelectedIndex();
}
