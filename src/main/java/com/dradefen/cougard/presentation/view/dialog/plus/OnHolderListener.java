package com.dradefen.cougard.presentation.view.dialog.plus;

import android.widget.AdapterView;
import android.view.View;

/**
 * Row taps of a {@link ListHolder}.
 */
public interface OnHolderListener {
    void onItemClick(AdapterView<?> parent, View view, int position);
}
