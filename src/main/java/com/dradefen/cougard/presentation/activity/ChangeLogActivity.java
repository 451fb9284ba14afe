/*
 * Displays the change-log layout; its one addition to BaseActivity is passing 10 to
 * setNextActivityTransition after the default back handling.
 */
package com.dradefen.cougard.presentation.activity;

import android.os.Bundle;

import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;

public class ChangeLogActivity extends BaseActivity {
    @Override 
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_log);
    }

    @Override 
    public void onBackPressed() {
        super.onBackPressed();
        setNextActivityTransition(10);
    }
}
