/*
 * Shows the about screen: a version line built from the installed version name, a back button, and
 * buttons leading to the change log and the privacy page, all using the base activity's
 * transitions.
 */
package com.dradefen.cougard.presentation.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.tool.CommonUtil;

/**
 * About: the app's name and version, with the change log and the privacy policy.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView versionView = findViewById(R.id.about_version);
        // version_xxx is a format string that receives the version name as its argument.
        versionView.setText(getString(R.string.version_xxx, CommonUtil.getAppVersionName(this)));

        findViewById(R.id.about_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.about_change_log).setOnClickListener(v ->
                startNextActivity(this, ChangeLogActivity.class, 1));
        findViewById(R.id.about_privacy).setOnClickListener(v ->
                startNextActivity(this, RawHtmlActivity.class, 1));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so that the closing transition applies to leaving this
        // screen.
        setNextActivityTransition(10);
    }
}
