/*
 * Full-screen swipeable viewer for a list of images passed in the intent, opened at a chosen
 * index, with a delete button shown only in manage mode. onCreate reads the extras and closes at
 * once when there are no images. initView builds a pager whose pages each load one image with
 * Glide while a spinner shows. Deleting moves the current path from imageList to removedImageList
 * and rebuilds the pages. onBackPressed returns removedImageList to the caller as the "result"
 * extra with RESULT_OK.
 */
package com.dradefen.cougard.presentation.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.dradefen.cougard.presentation.view.CircleIndicator;
import com.dradefen.cougard.presentation.view.SimpleViewPager;
import com.dradefen.cougard.presentation.view.circularprogress.CircularProgressDrawable;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.FileUtils;
import com.dradefen.cougard.tool.ToastUtil;
import com.dradefen.cougard.tool.UiViewHelper;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;

public class PhotoPagerActivity extends BaseActivity implements View.OnClickListener {
    private SimpleViewPager viewPager;
    private PagerAdapter adapter;
    private CircleIndicator indicator;
    /**
     * Paths still shown. deleteImage removes entries, so page positions shift after each delete.
     */
    private ArrayList<String> imageList;
    /**
     * Paths deleted in this session, in deletion order, handed back in onBackPressed.
     */
    private ArrayList<String> removedImageList = new ArrayList<>();
    private String ownerId;
    private int startIndex = 0;
    private boolean manageMode = false;
    /**
     * Chooses how bare image names are turned into URLs; defaults to 1 when the extra is absent.
     */
    private int imageType;
    private ImageView deleteButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // requestFeature has to be called before any content is added, so this block runs
            // before super.onCreate and setContentView.
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

            Transition fade = new Fade();
            fade.setDuration(100);
            getWindow().setEnterTransition(fade);
            getWindow().setExitTransition(fade);
        }

        Intent intent = getIntent();
        if (intent != null) {
            imageList = (ArrayList<String>) intent.getSerializableExtra("images");
            startIndex = intent.getIntExtra("start_index", 0);
            ownerId = intent.getStringExtra("uid");
            imageType = intent.getIntExtra("type", 1);
            manageMode = intent.getBooleanExtra("manageMode", false);
        }
        // super.onCreate is still called on this early-exit path because Android requires every
        // onCreate to call through to it.
        if (CommonUtil.empty(imageList)) {
            ToastUtil.showShort("Album is empty.");
            finishAndBack();
            super.onCreate(savedInstanceState);
            return;
        }

        super.onCreate(savedInstanceState);
        UiViewHelper.setFullTransparentStatusBar(this);
        UiViewHelper.setStatusBarTextColor(this, false);

        setContentView(R.layout.activity_album_manage);

        initView();
    }

    private void initView() {
        viewPager = findViewById(R.id.image_browse_pager);
        indicator = findViewById(R.id.image_browse_indicator);
        deleteButton = findViewById(R.id.image_browse_delete);
        deleteButton.setOnClickListener(this);

        deleteButton.setVisibility(manageMode ? View.VISIBLE : View.GONE);

        setTransitionName(startIndex);

        viewPager.setViewPagerScrollerDuraTion(300);
        // Keeps every page alive at once, so swiping back never reloads an image; for 5 images the
        // limit is 4.
        viewPager.setOffscreenPageLimit(imageList.size() - 1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the pager's transition name matched to the visible page, so a
                // shared-element return pairs with the photo now shown.
                setTransitionName(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        adapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return imageList.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Example: "a/b.jpg" is loaded through FileUtils.getFilePath, while "b.jpg" with
                // type 1 goes through PhotoUtils.getMediaUrl with ownerId.
                String imagePath = imageList.get(position);
                View view = LayoutInflater.from(PhotoPagerActivity.this).inflate(R.layout.layout_photo_view, null);
                if (imagePath != null) {
                    PhotoView photoView = view.findViewById(R.id.photo_view_image);
                    photoView.setTag(imagePath);
                    final ImageView loadingImage = view.findViewById(R.id.photo_view_loading);
                    // Local paths contain a slash; type 99 marks feedback photos
                    String imgUrl = imagePath.contains("/")
                            ? FileUtils.getFilePath(imagePath)
                            : imageType == 99
                            ? PhotoUtils.getFeedbackImageUrl(imagePath)
                            : PhotoUtils.getMediaUrl(imagePath, imageType, ownerId);
                    CircularProgressDrawable progressDrawable = new CircularProgressDrawable(getColor(R.color.white), CommonUtil.dip2px(4));
                    loadingImage.setImageDrawable(progressDrawable);
                    progressDrawable.start();
                    Glide.with(PhotoPagerActivity.this)
                            .load(imgUrl)
                            .fitCenter()
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    loadingImage.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    loadingImage.setVisibility(View.GONE);
                                    return false;
                                }
                            })
                            .into(photoView);
                    container.addView(view);
                    // A tap on the photo closes the viewer the same way as Back, so the deleted
                    // list is still returned.
                    photoView.setOnPhotoTapListener((view1, x, y) -> {
                        onBackPressed();
                    });

                }
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page.
                // deleteImage relies on this so the remaining images move into the freed
                // positions.
                return POSITION_NONE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        viewPager.setAdapter(adapter);
        // Called after setAdapter, so the start index refers to a page that exists.
        viewPager.setCurrentItem(startIndex);
        // A single image gets no dot indicator.
        if (imageList.size() > 1) {
            indicator.setViewPager(viewPager);
        }
    }

    private void setTransitionName(int position) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewPager.setTransitionName("photo#" + position);
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set even when nothing was deleted; in that case the list is empty.
        Intent intent = new Intent();
        intent.putExtra("result", removedImageList);
        setResult(RESULT_OK, intent);
        finishAndBack();
        setNextActivityTransition(7);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_browse_delete:
                DialogFactory.showCustomAlertDialog(this,
                        getResources().getString(R.string.delete),
                        getResources().getString(R.string.sure_delete_photo),
                        R.string.delete, (dialog, which) -> {
                            // Deletes the page that is current when Delete is confirmed; Cancel
                            // does nothing.
                            deleteImage(viewPager.getCurrentItem());
                        }, R.string.cancel, (dialog, which) -> {
                        });
                break;
        }
    }

    private void deleteImage(int pos) {
        // Example: deleting index 1 of [a, b, c] leaves [a, c] and adds b to removedImageList, so
        // page 1 now shows c.
        String imagePath = imageList.remove(pos);
        removedImageList.add(imagePath);
        adapter.notifyDataSetChanged();
        // Deleting the last image closes the viewer and returns the list. Otherwise the indicator
        // is rebound so its dot count matches the new size.
        if (imageList.size() == 0) {
            onBackPressed();
        } else {
            indicator.setViewPager(viewPager);
        }
    }
}
