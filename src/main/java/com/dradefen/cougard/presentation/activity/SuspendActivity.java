/*
 * Shows the suspend layout and binds a single tap target that opens the contact-us screen; the
 * binding is released in onDestroy.
 */
package com.dradefen.cougard.presentation.activity;

import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;

public class SuspendActivity extends BaseActivity {

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_suspend);
        unbinder = ButterKnife.bind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before onCreate reached the bind call.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @OnClick(R.id.sus_contact_us)
    void onContactUs() {
        startNextActivity(this, ContactUsActivity.class, 1);
    }
}
