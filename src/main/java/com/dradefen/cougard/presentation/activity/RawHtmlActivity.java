/*
 * Shows an HTML raw resource as styled text. The resource id comes from the "htmlRes" extra and
 * defaults to the privacy policy; the resource is read into a string and passed through
 * Html.fromHtml into one TextView.
 */
package com.dradefen.cougard.presentation.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.activity.base.ToolbarActivity;
import com.dradefen.cougard.tool.CommonUtil;

public class RawHtmlActivity extends ToolbarActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_text_view);

        int targetHtml = getIntent().getIntExtra("htmlRes",
                R.raw.privacy_policy);

        toolbarId = R.id.main_toolbar;
        toolbarTitleId = R.id.toolbar_title;
        // The title is the privacy-policy string whichever resource is shown.
        initToolbar(R.string.privacy_policy);

        TextView showText = (TextView) findViewById(R.id.text_show);

        Resources res = getResources();
        showText.setText(Html.fromHtml(CommonUtil.inputStream2String(
                res.openRawResource(targetHtml))));
    }
}
