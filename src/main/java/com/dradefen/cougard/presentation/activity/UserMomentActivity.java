/*
 * Hosts a moments list. On first creation it sets the layout and toolbar, then adds a
 * UserMomentFragment built from the user id and gender in the launching intent, with the signed-in
 * profile as the fallback.
 */
package com.dradefen.cougard.presentation.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.presentation.activity.base.ToolbarActivity;
import com.dradefen.cougard.presentation.fragment.UserMomentFragment;

public class UserMomentActivity extends ToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_moment);
        setupToolbar();
        // A missing "gender" extra falls back to the signed-in profile's gender.
        // A recreated screen keeps the fragment restored from saved state.
        if (savedInstanceState == null) {
            // The fallback gender is read from the profile even when the extra is present, because
            // Java evaluates the default argument before getIntExtra runs.
            initView(getIntent().getStringExtra("user_id"), getIntent().getIntExtra("gender", UserInfoHolder.getInstance().getProfile().getGender()));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setNextActivityTransition(10);
    }

    private void setupToolbar() {
        toolbarId = R.id.main_toolbar;
        toolbarTitleId = R.id.toolbar_title;
        this.initToolbar(R.string.my_moments);
    }

    /**
     * A null user id is replaced by the signed-in profile's own id. The fragment goes into
     * moment_user_content through a single add-and-commit transaction.
     */
    private void initView(String s,int gender){
        UserMomentFragment fragment = UserMomentFragment.newInstance(s == null ? UserInfoHolder.getInstance().getProfile().getId() : s, gender);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.moment_user_content, fragment);
        transaction.commit();
    }
}
