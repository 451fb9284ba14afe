/*
 * Runs the account step of sign-up: local checks on the e-mail and password, then a server e-mail
 * check whose success copies both values into the shared RegData and switches to the fragment
 * steps. RegData in UserInfoHolder is the state shared with the later steps, and it refills the
 * inputs when the screen is created again. Which step is showing depends only on the visibility of
 * the two step views, which showAccountStep keeps opposite and which onBackPressed reads.
 */
package com.dradefen.cougard.presentation.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.RegData;
import com.dradefen.cougard.network.ErrorCode;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.view.textinput.ExtendEditText;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.UiViewHelper;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Sign-up. The first step, on this screen, takes the e-mail and password and has the server check
 * the e-mail; the next steps are the fragments of the nav_sign_up graph (SignUpProfileFragment
 * onwards), whose last one creates the account.
 */
public class SignUpActivity extends BaseActivity {

    /**
     * Exactly one of these two views is visible after any showAccountStep call; onBackPressed
     * treats a visible stepsView as being inside the fragment steps.
     */
    private View accountStepView;
    private View stepsView;
    private ExtendEditText emailInput;
    private ExtendEditText passwordInput;

    private Fragment activeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        accountStepView = findViewById(R.id.sign_up_account_step);
        stepsView = findViewById(R.id.sign_up_steps);
        emailInput = findViewById(R.id.sign_up_email_input);
        passwordInput = findViewById(R.id.sign_up_password_input);
        findViewById(R.id.sign_up_next_button).setOnClickListener(v -> {
            if (checkValues()) {
                checkEmail();
            }
        });

        // Values stored by an earlier successful e-mail check come back here, so a recreated
        // screen keeps what was typed and accepted.
        RegData regData = UserInfoHolder.getInstance().getRegData();
        if (!CommonUtil.empty(regData.email)) {
            emailInput.setText(regData.email);
        }
        if (!CommonUtil.empty(regData.password)) {
            passwordInput.setText(regData.password);
        }
    }

    /**
     * Back from the first fragment step returns to the e-mail step; otherwise the graph goes back
     * a step, or the screen closes.
     */
    @Override
    public void onBackPressed() {
        NavDestination destination = getNavController().getCurrentDestination();
        // Both conditions are needed: the destination alone stays on signUpProfileFragment while
        // the account step is showing, and without the visibility check back would never leave the
        // screen from there.
        if (stepsView.getVisibility() == View.VISIBLE && destination != null
                && destination.getId() == R.id.signUpProfileFragment) {
            showAccountStep(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The fragment-swapping steps (SignUpFragment, SignUpSecondFragment) report themselves here when
     * they start.
     */
    public void setActiveFragment(Fragment fragment) {
        activeFragment = fragment;
    }

    private NavController getNavController() {
        // Assumes sign_up_nav_host in activity_sign_up holds a NavHostFragment; if none is found,
        // getNavController throws a NullPointerException.
        NavHostFragment navHost = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.sign_up_nav_host);
        return navHost.getNavController();
    }

    private boolean checkValues() {
        emailInput.setErrorText("");
        passwordInput.setErrorText("");
        if (CommonUtil.empty(emailInput.getText())) {
            emailInput.setErrorText(R.string.email_empty);
            return false;
        }
        if (!CommonUtil.isEmail(emailInput.getText().trim())) {
            emailInput.setErrorText(R.string.email_format_error);
            return false;
        }
        // The password is measured untrimmed, unlike the e-mail, so spaces count and 6 to 16
        // characters inclusive pass.
        if (passwordInput.getText().length() < 6) {
            passwordInput.setErrorText(R.string.password_less_6_char);
            return false;
        }
        if (passwordInput.getText().length() > 16) {
            passwordInput.setErrorText(R.string.password_more_16_char);
            return false;
        }
        return true;
    }

    private void checkEmail() {
        RequestParams params = new RequestParams();
        params.put("email", emailInput.getText().trim());
        NetworkService.getInstance().submitRequest(this, "me/check_email", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                RegData regData = UserInfoHolder.getInstance().getRegData();
                // RegData is written only once the server accepts the e-mail, with the e-mail
                // trimmed and the password exactly as typed.
                regData.email = emailInput.getText().trim();
                regData.password = passwordInput.getText();
                showAccountStep(false);
            }

            @Override
            public void onFail(JSONObject response) {
                // A null response or a missing error_code both become 0 before the message lookup.
                int errorCode = response != null ? response.optInt("error_code", 0) : 0;
                // Only these two codes are shown inline under the e-mail field; every other code
                // goes to the general error display.
                if (errorCode == ErrorCode.ErrorCode_104 || errorCode == ErrorCode.ErrorCode_995) {
                    emailInput.setErrorText(ErrorCode.getErrorMessageResource(errorCode));
                } else {
                    showErrorMessage(TAG, ErrorCode.getErrorMessageResource(errorCode), response);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void showAccountStep(boolean show) {
        accountStepView.setVisibility(show ? View.VISIBLE : View.GONE);
        stepsView.setVisibility(show ? View.GONE : View.VISIBLE);
        // The keyboard is hidden on both switches, forward to the fragments and back to the
        // account step.
        UiViewHelper.hideSoftKeyboard(this);
    }
}
