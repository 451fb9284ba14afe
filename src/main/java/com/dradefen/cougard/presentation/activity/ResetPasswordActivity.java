/*
 * Lets a signed-in user change their password by entering the old password, a new one and a
 * confirmation. ButterKnife binds the views and annotated handlers in onCreate, and the binding is
 * released in onDestroy. Each text change recolours the reset button. Tapping the button runs
 * verifyInputs and then posts MD5 hashes of the old and new passwords, with the session token, to
 * "settings/change_pwd". On success the stored credentials are updated with the new password and
 * the screen closes.
 */
package com.dradefen.cougard.presentation.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.MD5Util;
import com.dradefen.cougard.tool.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity {

    /**
     * Passed to showErrorMessage when the server rejects the change.
     */
    private final String TAG = "ResetPassword";

    @BindView(R.id.old_password_input)
    EditText oldPasswordInput;

    @BindView(R.id.old_password_input_x)
    ImageView oldPasswordInputX;

    @BindView(R.id.new_password_input)
    EditText newPasswordInput;

    @BindView(R.id.new_password_input_x)
    ImageView newPasswordInputX;

    @BindView(R.id.confirm_password_input)
    EditText confirmPasswordInput;

    @BindView(R.id.confirm_password_input_x)
    ImageView confirmPasswordInputX;

    @BindView(R.id.password_reset_button)
    TextView resetButton;

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);
        // Binding must follow setContentView, because the bound views have to be in the layout
        // already. The returned Unbinder is kept for onDestroy.
        unbinder = ButterKnife.bind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding detaches the listeners and clears the bound fields. The null check skips it
        // when no binding was stored.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setNextActivityTransition(10);
    }

    @OnClick(R.id.password_reset_back)
    void onBack() {
        onBackPressed();
    }

    @OnFocusChange(R.id.old_password_input)
    void onOldPasswordInputFocus(View v, boolean hasFocus) {
        // The clear icon is shown only while its field has focus.
        oldPasswordInputX.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
    }

    @OnTextChanged(R.id.old_password_input)
    void onOldPasswordChange(CharSequence text) {
        // A change in any of the three fields re-evaluates the button look, since that look
        // depends on all three.
        renderResetButton();
    }

    @OnClick(R.id.old_password_input_x)
    void onClearOldPassword() {
        oldPasswordInput.setText("");
    }

    @OnFocusChange(R.id.new_password_input)
    void onNewPasswordInputFocus(View v, boolean hasFocus) {
        newPasswordInputX.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
    }

    @OnTextChanged(R.id.new_password_input)
    void onNewPasswordChange(CharSequence text) {
        renderResetButton();
    }

    @OnClick(R.id.new_password_input_x)
    void onClearNewPassword() {
        newPasswordInput.setText("");
    }

    @OnFocusChange(R.id.confirm_password_input)
    void onConfirmPasswordInputFocus(View v, boolean hasFocus) {
        confirmPasswordInputX.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
    }

    @OnTextChanged(R.id.confirm_password_input)
    void onConfirmPasswordChange(CharSequence text) {
        renderResetButton();
    }

    @OnClick(R.id.confirm_password_input_x)
    void onClearConfirmPassword() {
        confirmPasswordInput.setText("");
    }

    @OnClick(R.id.password_reset_button)
    void onReset() {
        doReset();
    }

    private void doReset() {
        if (verifyInputs()) {

            // The passwords leave the device only as hashes: old and new both pass through
            // MD5Util.getMD5_32 before going into the request.
            final String password = MD5Util.getMD5_32(newPasswordInput.getText().toString());

            RequestParams params = new RequestParams();
            params.put("token", SessionManager.getSessionId());
            params.put("old_pwd", MD5Util.getMD5_32((oldPasswordInput.getText().toString())));
            params.put("new_pwd", password);

            NetworkService.getInstance().submitRequest(this, "settings/change_pwd", params,
                    new NetworkService.OnJsonHttpResponseCallBack() {

                        @Override
                        public void onSuccess(JSONObject response) {
                            ToastUtil.showLong(R.string.password_reset);
                            // The new password is read from the field again here and passed as
                            // plain text, not the hash, to be saved with the stored credentials.
                            resetSuccess(newPasswordInput.getText().toString());
                        }

                        @Override
                        public void onFail(JSONObject response) {
                            showErrorMessage(TAG, "Reset password failed", response);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }
    }

    private void resetSuccess(String password) {
        // Keeps the email from the current auth token and replaces only the password.
        CougarDApp.getAuthenManager().saveAuthToken(CougarDApp.getAuthenManager().getAuthToken().getEmail(), password);
        finish();
        setNextActivityTransition(10);
    }

    private boolean verifyInputs() {
        // Checks run in order and stop at the first failure, each with its own dialog: first any
        // empty field, then the new password's length, then a mismatch with the confirmation.
        if (CommonUtil.empty(newPasswordInput.getText().toString())
                || CommonUtil.empty(confirmPasswordInput.getText().toString()) || CommonUtil.empty(oldPasswordInput.getText().toString())) {
            DialogFactory.showErrorDialog(this, R.string.password_empty);
            return false;
        }

        // The accepted range is 6 to 16 inclusive, as measured by CommonUtil.strlen, so 5 or 17
        // fails while 6 and 16 pass. Only the new password is length-checked.
        if (CommonUtil.strlen(newPasswordInput.getText().toString()) < 6 || CommonUtil.strlen(newPasswordInput.getText().toString()) > 16) {
            DialogFactory.showErrorDialog(this, R.string.wrong_password);
            return false;
        }

        // The comparison is exact and case-sensitive.
        if (!newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
            DialogFactory.showErrorDialog(this, R.string.password_need_same);
            return false;
        }

        return true;
    }

    private void renderResetButton() {
        // The enabled look needs all three fields to be non-empty. It does not check length or
        // match, which verifyInputs does on tap, and the button stays clickable either way.
        boolean enable = !CommonUtil.empty(newPasswordInput.getText().toString())
                && !CommonUtil.empty(confirmPasswordInput.getText().toString()) && !CommonUtil.empty(oldPasswordInput.getText().toString());
        resetButton.setBackgroundResource(enable ? R.drawable.layout_border_gradiet_c25 : R.drawable.layout_border_gray2_c28);
    }
}
