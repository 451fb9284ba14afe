/*
 * Signs the user in with e-mail and password against me/sign_in and, on success, stores the
 * session and the profile, registers the device and replaces the task with the home screen. Input
 * is validated before each request. An intent carrying both credentials runs the same doLogin path
 * at once, with errors shown in the same fields and messages as a manual attempt.
 */
package com.dradefen.cougard.presentation.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.Profile;
import com.dradefen.cougard.network.ErrorCode;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.notification.DeviceTokenManager;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.view.textinput.ExtendEditText;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.MD5Util;
import com.dradefen.cougard.tool.ProfileHelper;
import com.dradefen.cougard.tool.UiViewHelper;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Log in with e-mail and password. Started with "email" and "password" extras (after a sign-up
 * that could not finish), it fills them in and signs in at once.
 */
public class LoginActivity extends BaseActivity {

    private ExtendEditText emailInput;
    private ExtendEditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        emailInput = findViewById(R.id.login_email_input);
        passwordInput = findViewById(R.id.login_password_input);
        findViewById(R.id.login_button).setOnClickListener(v -> doLogin());
        // Forgot password keeps this screen in the back stack, while sign-up finishes it.
        findViewById(R.id.login_forget_pwd).setOnClickListener(v -> startNextActivity(this, ForgetPasswordActivity.class));
        findViewById(R.id.login_sign_up).setOnClickListener(v -> {
            startNextActivity(this, SignUpActivity.class);
            finish();
        });

        String email = getIntent().getStringExtra("email");
        String password = getIntent().getStringExtra("password");
        // Auto sign-in needs both extras non-empty; with either missing, the screen waits for the
        // user.
        if (!CommonUtil.empty(email) && !CommonUtil.empty(password)) {
            emailInput.setText(email);
            passwordInput.setText(password);
            doLogin();
        }
    }

    private boolean checkValues() {
        // Errors from the previous attempt are cleared first, so only the first failing check
        // below shows a message.
        emailInput.setErrorText("");
        passwordInput.setErrorText("");
        if (CommonUtil.empty(emailInput.getText())) {
            emailInput.setErrorText(R.string.email_empty);
            return false;
        }
        // The format check is made on the trimmed e-mail, the same value that is sent.
        if (!CommonUtil.isEmail(emailInput.getText().trim())) {
            emailInput.setErrorText(R.string.email_format_error);
            return false;
        }
        // The password is checked only for emptiness and is not trimmed.
        if (CommonUtil.empty(passwordInput.getText())) {
            passwordInput.setErrorText(R.string.password_empty);
            return false;
        }
        return true;
    }

    private void doLogin() {
        if (!checkValues()) {
            return;
        }
        final String email = emailInput.getText().trim();
        // The password is taken exactly as typed and is sent only after MD5Util.getMD5_32 has
        // transformed it.
        final String password = passwordInput.getText();
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("password", MD5Util.getMD5_32(password));
        // The activity is passed to submitRequest along with the path.
        NetworkService.getInstance().submitRequest(this, "me/sign_in", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                String token = response.optString("token", "");
                JSONObject user = response.optJSONObject("user");
                // Both a non-empty token and a user object are required; otherwise the response is
                // shown as an error even though the request succeeded.
                if (!CommonUtil.empty(token) && user != null) {
                    onLoggedIn(email, password, token, user);
                } else {
                    UiViewHelper.showErrorMessage(LoginActivity.this, response);
                }
            }

            @Override
            public void onFail(JSONObject response) {
                // A null response gives error code 0, which is still looked up for a message.
                int errorCode = response != null ? response.optInt("error_code", 0) : 0;
                showErrorMessage(TAG, ErrorCode.getErrorMessageResource(errorCode), response);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void onLoggedIn(String email, String password, String token, JSONObject user) {
        // Set first because DeviceTokenManager.sendToken, called below, reads the session id as
        // its token.
        SessionManager.setSessionId(token);
        // The auth manager receives the e-mail and the password as typed, not the transformed one.
        CougarDApp.getAuthenManager().saveAuthToken(email, password);
        Profile profile = new Profile();
        ProfileHelper.initProfile(profile, user);
        // The profile is built from the user object and saved before onAuthenticated runs.
        UserInfoHolder.getInstance().saveProfile(profile);
        CougarDApp.getAuthenManager().onAuthenticated();
        DeviceTokenManager.sendToken(this);

        Intent intent = new Intent(this, HomeActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity of the task, so back from the
        // home screen cannot return to login.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startNextActivity(intent);
        // This activity is finished as well, right after the home screen is started.
        finish();
    }
}
