/*
 * Click callback that receives both the DialogPlus and the clicked view.
 */
package com.dradefen.cougard.presentation.view.dialog.plus;

import android.view.View;

public interface OnClickListener {
    void onClick(DialogPlus dialog, View view);
}
