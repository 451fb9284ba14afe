/*
 * Shows one FAQ question and its answer, both passed as extras, with a back control. When the
 * "delAccount" extra is 1, it also shows a keep button and a delete-account button. The delete
 * button asks for confirmation, then sends the session token to the server. On success it logs the
 * user out and closes the screen. On failure or cancel nothing happens, and the screen stays open.
 */
package com.dradefen.cougard.presentation.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.activity.base.ToolbarActivity;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class FaqAnswerActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_faq_answer);
        initToolBar();
        initAnswer();
        initDelAccountIfNeed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setNextActivityTransition(10);
    }

    private void initToolBar() {
        findViewById(R.id.faq_back).setOnClickListener(v -> onBackPressed());
    }

    private void initAnswer() {
        String question = getIntent().getStringExtra("question");
        String answer = getIntent().getStringExtra("answer");
        ((TextView) findViewById(R.id.faq_question)).setText(question);
        ((TextView) findViewById(R.id.faq_answer)).setText(answer);
    }

    private void initDelAccountIfNeed() {
        // A missing extra reads as 0, so the delete controls stay in their layout state.
        int delAccount = getIntent().getIntExtra("delAccount", 0);
        if (delAccount == 1) {
            View faq_keep = findViewById(R.id.faq_keep);
            faq_keep.setVisibility(View.VISIBLE);
            // "Keep" simply backs out, using the same transition as the back key.
            faq_keep.setOnClickListener(v -> onBackPressed());
            View faq_delete_account = findViewById(R.id.faq_delete_account);
            faq_delete_account.setVisibility(View.VISIBLE);
            // Only the dialog's delete button calls deleteAccount. Cancel has an empty handler, so
            // the dialog just closes.
            faq_delete_account.setOnClickListener(v ->
                    DialogFactory.showCustomAlertDialog(FaqAnswerActivity.this,
                            getResources().getString(R.string.delete_account),
                            getResources().getString(R.string.sure_delete_account),
                            R.string.delete,
                            (dialog, which) -> deleteAccount(),
                            R.string.cancel,
                            (dialog, which) -> { })
            );
        }
    }

    private void deleteAccount() {
        RequestParams params = new RequestParams();
        // The request is authenticated only by the current session id sent as "token".
        params.put("token", SessionManager.getSessionId());
        NetworkService.getInstance().submitRequest(this, "me/remove_account", params,
                new NetworkService.OnJsonHttpResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject responseObject) {
                        // Logout runs before finish, so the session is ended before the screen
                        // closes. onFail and onCancel leave the user on this screen with no
                        // message.
                        CougarDApp.getAuthenManager().onLogout(false, false);
                        FaqAnswerActivity.this.finish();
                    }

                    @Override
                    public void onFail(JSONObject responseObject) {
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }
}
