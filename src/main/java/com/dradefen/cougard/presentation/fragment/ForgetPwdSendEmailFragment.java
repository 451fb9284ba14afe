/*
 * Validates the typed e-mail and asks the server, at "me/forgot_pwd", to send a password-reset
 * mail. The send button runs checkValues and calls sendEmail only when it passes. The request
 * callback then either stores the address in the host ForgetPasswordActivity, toasts it and calls
 * finishAndBack, or shows an error dialog for the returned error code. The host must be a
 * ForgetPasswordActivity, since onSuccess casts to it.
 */
package com.dradefen.cougard.presentation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dradefen.cougard.R;
import com.dradefen.cougard.network.ErrorCode;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.activity.ForgetPasswordActivity;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;
import com.dradefen.cougard.presentation.view.textinput.ExtendEditText;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * First step of the forgotten-password flow: asks the server to send a reset mail to the
 * account's e-mail.
 */
public class ForgetPwdSendEmailFragment extends Fragment {

    private ExtendEditText emailInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_forget_pwd_send_email, container, false);
        emailInput = root.findViewById(R.id.forget_pwd_email_input);
        root.findViewById(R.id.forget_pwd_send_button).setOnClickListener(v -> {
            if (checkValues()) {
                sendEmail();
            }
        });
        return root;
    }

    private boolean checkValues() {
        // Clears an earlier error so a corrected entry doesn't keep showing it.
        emailInput.setErrorText("");
        if (CommonUtil.empty(emailInput.getText())) {
            emailInput.setErrorText(R.string.email_empty);
            return false;
        }
        // The format check uses the trimmed text, the same value sendEmail sends.
        if (!CommonUtil.isEmail(emailInput.getText().trim())) {
            emailInput.setErrorText(R.string.email_format_error);
            return false;
        }
        return true;
    }

    private void sendEmail() {
        final String email = emailInput.getText().trim();
        RequestParams params = new RequestParams();
        params.put("email", email);
        NetworkService.getInstance().submitRequest(getActivity(), "me/forgot_pwd", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                // The response can arrive after the fragment is detached, when getActivity returns
                // null; both callbacks then do nothing.
                ForgetPasswordActivity activity = (ForgetPasswordActivity) getActivity();
                if (activity == null) {
                    return;
                }
                activity.email = email;
                ToastUtil.showLong(getString(R.string.forget_pwd_email_sent, email));
                activity.finishAndBack();
            }

            @Override
            public void onFail(JSONObject response) {
                if (getActivity() == null) {
                    return;
                }
                // A null response, or one without error_code, falls back to code 0 before the
                // message resource is looked up.
                int errorCode = response != null ? response.optInt("error_code", 0) : 0;
                DialogFactory.showErrorDialog(getActivity(), ErrorCode.getErrorMessageResource(errorCode));
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
