/*
 * Makes the status bar transparent and sets its text color before inflating the verification
 * layout, and applies a screen transition when back is pressed.
 */
package com.dradefen.cougard.presentation.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.tool.UiViewHelper;

public class VerificationActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiViewHelper.setFullTransparentStatusBar(this);
        UiViewHelper.setStatusBarTextColor(this, true);
        setContentView(R.layout.activity_verification);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set after super.onBackPressed has already handled the back press for
        // this screen.
        setNextActivityTransition(10);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
