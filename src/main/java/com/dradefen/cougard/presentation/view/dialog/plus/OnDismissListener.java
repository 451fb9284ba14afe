/*
 * Callback interface whose onDismiss receives the DialogPlus concerned.
 */
package com.dradefen.cougard.presentation.view.dialog.plus;

public interface OnDismissListener {
    void onDismiss(DialogPlus dialog);
}
