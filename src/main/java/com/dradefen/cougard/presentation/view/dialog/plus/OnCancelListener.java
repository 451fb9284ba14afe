/*
 * Callback interface whose onCancel receives the DialogPlus concerned.
 */
package com.dradefen.cougard.presentation.view.dialog.plus;

public interface OnCancelListener {
    void onCancel(DialogPlus dialog);
}
