/*
 * Builds a list dialog body from the dialog_plus_list layout. createView inflates it through
 * ViewHolder and keeps the list, done and cancel views. setAdapter, setSelectMode,
 * setOnClickListener and makeSelectItemVisible all use those views, so createView must run before
 * any of them.
 */
package com.dradefen.cougard.presentation.view.dialog.plus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.view.adapter.SelectableAdapter;

/**
 * A list under a bar with cancel and done buttons. Done is shown only in multi-select mode
 * (mode 2); row taps go to the {@link OnHolderListener}.
 */
public class ListHolder extends ViewHolder {
    /**
     * Only this value shows done; setSelectMode hides it for every other mode.
     */
    private static final int MULTIPLE_SELECT_MODE = 2;

    private ListView listView;
    private View doneView;
    private View cancelView;
    private SelectableAdapter adapter;
    private OnHolderListener itemClickListener;

    public ListHolder() {
        super(R.layout.dialog_plus_list);
    }

    @Override
    View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = super.createView(inflater, parent);
        listView = view.findViewById(R.id.dialog_plus_list);
        doneView = view.findViewById(R.id.dialog_done);
        cancelView = view.findViewById(R.id.dialog_cancel);
        // The listener field is read on each tap, so it can be set before or after createView.
        // With none set, taps are ignored.
        listView.setOnItemClickListener((adapterView, itemView, position, id) -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(adapterView, itemView, position);
            }
        });
        return view;
    }

    public void setAdapter(SelectableAdapter adapter) {
        this.adapter = adapter;
        // The adapter is kept so that makeSelectItemVisible can ask it for the selected row later.
        listView.setAdapter(adapter);
    }

    public void setSelectMode(int mode) {
        doneView.setVisibility(mode == MULTIPLE_SELECT_MODE ? View.VISIBLE : View.GONE);
    }

    /**
     * Listens to the done and cancel buttons.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        // Both buttons share one listener, which receives the clicked view and must tell done from
        // cancel by it.
        doneView.setOnClickListener(listener);
        cancelView.setOnClickListener(listener);
    }

    public void setOnItemClickListener(OnHolderListener listener) {
        this.itemClickListener = listener;
    }

    public void makeSelectItemVisible() {
        // Scrolls to the adapter's visible selected index. setAdapter must have run first, because
        // the adapter field is read here.
        listView.setSelection(adapter.getVisibleSelectedIndex());
    }
}
