package com.dradefen.cougard.presentation.activity.base;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dradefen.cougard.R;

/**
 * A screen with its own Toolbar as the action bar: a back icon, the title in a TextView of the
 * toolbar, and an optional menu on the right. Subclasses set toolbarId, toolbarTitleId and
 * rightMenuId, then call initToolbar.
 */
public class ToolbarActivity extends BaseActivity {

    protected int toolbarId = 0;
    protected int toolbarTitleId = 0;
    protected int rightMenuId = 0;
    protected Toolbar mToolbar;

    protected void initToolbar(int titleResId) {
        initToolbar(getString(titleResId));
    }

    protected void initToolbar(String title) {
        mToolbar = findViewById(toolbarId);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        mToolbar.setNavigationIcon(R.drawable.back_black);
        mToolbar.setNavigationOnClickListener(v -> doBackNavigation());
        if (toolbarTitleId != 0) {
            TextView titleView = mToolbar.findViewById(toolbarTitleId);
            if (titleView != null) {
                titleView.setText(title);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (rightMenuId != 0) {
            getMenuInflater().inflate(rightMenuId, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            doBackNavigation();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void doBackNavigation() {
        onBackPressed();
    }
}
