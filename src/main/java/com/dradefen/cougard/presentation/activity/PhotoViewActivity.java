/*
 * Shows one image full screen from the image_url extra and closes on a tap on the photo or on the
 * back button. ButterKnife wires the views and click handlers in onCreate, and they are released
 * in onDestroy.
 */
package com.dradefen.cougard.presentation.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.FileUtils;
import com.github.chrisbanes.photoview.PhotoView;

public class PhotoViewActivity extends BaseActivity {
    @BindView(R.id.photo_view_photo)
    PhotoView photoView;

    private Unbinder unbinder;
    private String imageUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            imageUrl = intent.getStringExtra("image_url");
        }
        envColor = Color.BLACK;
        super.onCreate(savedInstanceState);

        getWindow().setNavigationBarColor(Color.BLACK);

        setContentView(R.layout.activity_photo_view);

        // bind must follow setContentView, because it looks up views in the layout just set.
        unbinder = ButterKnife.bind(this);

        initView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the view references and click listeners held by the binding.
        unbinder.unbind();
    }

    @OnClick(R.id.photo_view_photo)
    void onImageClick(View view) {
        onBackPressed();
    }

    @OnClick(R.id.back_btn)
    void onBack() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Both click handlers end here, so the same closing transition applies to each.
        setNextActivityTransition(11);
    }

    private void initView() {
        if (!CommonUtil.empty(imageUrl)) {
            String url = imageUrl.contains("://") ? imageUrl : FileUtils.getFilePath(imageUrl);

            Glide.with(this)
                    .load(url)
                    .fitCenter()
                    .placeholder(R.drawable.empty_image)
                    .into(photoView);
        }
    }
}
