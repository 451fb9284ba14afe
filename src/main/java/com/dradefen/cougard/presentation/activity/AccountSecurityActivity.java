/*
 * Shows the signed-in account's e-mail, read from the stored auth token, and opens the password
 * reset screen; back closes the screen with the base activity's transition.
 */
package com.dradefen.cougard.presentation.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dradefen.cougard.AuthenManager;
import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;

/**
 * Account and security: shows the account's e-mail and leads to the change-password screen.
 */
public class AccountSecurityActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);

        AuthenManager.AuthToken token = CougarDApp.getAuthenManager().getAuthToken();
        TextView emailView = findViewById(R.id.account_security_email);
        // With no stored token the e-mail field keeps whatever text the layout gives it.
        if (token != null) {
            emailView.setText(token.getEmail());
        }

        findViewById(R.id.account_security_back).setOnClickListener(v -> onBackPressed());
        // Forward navigation uses transition 1, the same as the links on the about screen.
        findViewById(R.id.account_security_password).setOnClickListener(v ->
                startNextActivity(this, ResetPasswordActivity.class, 1));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same order as the other screens: super.onBackPressed first, then transition 10 for
        // leaving.
        setNextActivityTransition(10);
    }
}
