package com.dradefen.cougard.presentation.activity;

import android.os.Bundle;

import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.tool.UiViewHelper;

/**
 * The first screen for a user with no session: the ways on to sign-up and log-in.
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiViewHelper.setFullTransparentStatusBar(this);
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.welcome_sign_up).setOnClickListener(v -> startNextActivity(this, SignUpActivity.class));
        findViewById(R.id.welcome_log_in).setOnClickListener(v -> startNextActivity(this, LoginActivity.class));
    }
}
