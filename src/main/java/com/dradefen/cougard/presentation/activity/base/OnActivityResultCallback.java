package com.dradefen.cougard.presentation.activity.base;

import android.content.Intent;

/**
 * Receives a result that came back RESULT_OK to a BaseActivity for the request code it was
 * registered under.
 */
public interface OnActivityResultCallback {
    void onActivityResult(int requestCode, Intent data);
}
