/*
 * Wraps a bottom-anchored DialogPlus that lists strings in single-select or multi-select mode,
 * chosen by which constructor is used. Both constructors copy the values into a list, build the
 * matching adapter with its starting selection, create the dialog around a ListHolder and register
 * this object for the holder's button clicks. The done button is forwarded to the caller's
 * listener, while cancel goes through dismiss, which also notifies the dismiss listener. Listeners
 * can be set at any time before a click, because they are read only when the click arrives.
 */
package com.dradefen.cougard.presentation.view.dialog;

import android.content.Context;
import android.view.View;

import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.view.adapter.MultiSelectAdapter;
import com.dradefen.cougard.presentation.view.adapter.SelectableAdapter;
import com.dradefen.cougard.presentation.view.adapter.SingleSelectAdapter;
import com.dradefen.cougard.presentation.view.dialog.plus.DialogPlus;
import com.dradefen.cougard.presentation.view.dialog.plus.ListHolder;
import com.dradefen.cougard.presentation.view.dialog.plus.OnClickListener;
import com.dradefen.cougard.presentation.view.dialog.plus.OnDismissListener;
import com.dradefen.cougard.presentation.view.dialog.plus.OnHolderListener;

import java.util.ArrayList;
import java.util.List;

public class ListDialog implements View.OnClickListener {

    public static final int SINGLE_SELECT_MODE = 1;
    public static final int MULTIPLE_SELECT_MODE = 2;

    private DialogPlus dialog;
    private ListHolder listHolder;
    private List<String> valueList = new ArrayList<>();
    private OnDismissListener dismissListener;
    private OnClickListener doneClickListener;
    private SelectableAdapter adapter;

    public ListDialog(Context context, String[] values, int index) {
        initValueList(values);
        adapter = new SingleSelectAdapter(context, valueList);
        adapter.setSelectedIndex(index);
        listHolder = new ListHolder();
        // Single-select dialogs are cancelable; the multi-select constructor below creates a
        // non-cancelable one.
        dialog = new DialogPlus.Builder(context)
                .setContentHolder(listHolder)
                .setGravity(DialogPlus.Gravity.BOTTOM)
                .setBackgroundColorResourceId(android.R.color.white)
                .setCancelable(true)
                .create();
        listHolder.setAdapter(adapter);
        listHolder.setSelectMode(SINGLE_SELECT_MODE);
        listHolder.setOnClickListener(this);
    }

    public ListDialog(Context context, String[] values, List<Integer> indexList) {
        initValueList(values);
        adapter = new MultiSelectAdapter(context, valueList);
        adapter.setSelectedIndexList(indexList);
        listHolder = new ListHolder();
        dialog = new DialogPlus.Builder(context)
                .setContentHolder(listHolder)
                .setGravity(DialogPlus.Gravity.BOTTOM)
                .setBackgroundColorResourceId(android.R.color.white)
                .setCancelable(false)
                .create();
        listHolder.setAdapter(adapter);
        listHolder.setSelectMode(MULTIPLE_SELECT_MODE);
        listHolder.setOnClickListener(this);
    }

    /**
     * notifyDataSetChanged redraws every row so the new selection marks appear in the list.
     */
    public void setSelectedIndexList(List<Integer> indexList) {
        if (adapter == null) {
            return;
        }
        adapter.setSelectedIndexList(indexList);
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickLister(OnHolderListener listener) {
        listHolder.setOnItemClickListener(listener);
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.doneClickListener = listener;
    }

    private void initValueList(String[] values) {
        // Copies the array element by element; later changes to the caller's array don't reach the
        // list.
        for (int i = 0; i < values.length; i++) {
            valueList.add(values[i]);
        }
    }

    public void show() {
        dialog.show();
    }

    /**
     * The dismiss listener is called only from here, after the dialog closes. Closing the
     * DialogPlus by any other route doesn't reach that listener.
     */
    public void dismiss() {
        dialog.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    public void makeSelectItemVisible() {
        listHolder.makeSelectItemVisible();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Done doesn't close the dialog; the caller's listener receives the DialogPlus and
            // decides whether to dismiss it.
            case R.id.dialog_done:
                if (doneClickListener != null) {
                    doneClickListener.onClick(dialog, v);
                }
                break;
            case R.id.dialog_cancel:
                dismiss();
                break;
        }
    }
}
