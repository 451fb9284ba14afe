/*
 * Hosts the forgotten-password screens as fragments in the fragment_forget_pwd container, starting
 * with ForgetPwdSendEmailFragment, and sets an orange status bar. The public email and verifyCode
 * fields are not set here and stay open to any code holding this activity.
 */
package com.dradefen.cougard.presentation.activity;

import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.fragment.ForgetPwdSendEmailFragment;
import com.githang.statusbar.StatusBarCompat;

public class ForgetPasswordActivity extends BaseActivity {
    public String email;
    public String verifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#E89656"));
        setContentView(R.layout.activity_forget_pwd);
        // Adds the first fragment only on a fresh start, because after recreation the fragment
        // manager restores its fragments and a second add would stack a duplicate.
        if (savedInstanceState == null) {
            initView();
        }
    }

    private void initView() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_right);
        transaction.add(R.id.fragment_forget_pwd, new ForgetPwdSendEmailFragment());
        transaction.commit();
    }
}
