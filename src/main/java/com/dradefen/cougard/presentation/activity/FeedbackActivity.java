/*
 * Collects either a new feedback entry or a reply to an existing one, with up to three
 * screenshots, and posts it to the server. The "id" intent extra picks the mode: when it is empty
 * the screen offers four categories and sends to "feedback/new", otherwise it hides them and sends
 * to "feedback/reply" with that id. Tapping a screenshot slot stores its index in curPhotoIndex
 * before the gallery opens, and PickerCallback reads that index when the picked image comes back.
 * sendFeedback builds multipart params from the text, the category label and the saved screenshot
 * paths, then posts an event and closes the screen on success.
 */
package com.dradefen.cougard.presentation.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.event.FeedbackPostEvent;
import com.dradefen.cougard.event.FeedbackReplyEvent;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.glide.RoundCornerTransform;
import com.dradefen.cougard.presentation.photo.ConfigPickCallback;
import com.dradefen.cougard.presentation.photo.ImagePickerEx;
import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;
import com.dradefen.cougard.tool.BitmapUtil;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.FileUtils;
import com.dradefen.cougard.tool.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private EditText contentInput;
    private TextView contentCountView;

    /**
     * String resource id of the selected category. It decides which button renderTypeViews
     * highlights, and its text is sent as the label. onCreate sets it to the functional-problem
     * category, and reply mode keeps that value even though the buttons are hidden.
     */
    private int typeRes;
    private TextView funcTypeView;
    private TextView prodTypeView;
    private TextView accountTypeView;
    private TextView otherTypeView;

    /**
     * Local file paths of the picked screenshots, kept in slot order. Example: filling slot 0 and
     * then slot 1 gives [a, b]; picking slot 0 again replaces its entry, giving [c, b].
     */
    private List<String> screenshotList = new ArrayList<>();
    private ImagePickerEx imagePicker = new ImagePickerEx();
    /**
     * Index of the screenshot slot being filled. onClick sets it before the gallery opens, and
     * PickerCallback and showImage read it when the result returns.
     */
    private int curPhotoIndex;
    private PickerCallback pickerCallback = new PickerCallback();
    /**
     * Empty means a new feedback entry; otherwise the id of the item being replied to.
     */
    private String feedbackId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        typeRes = R.string.functional_problem;
        imagePicker.setCropImage(false);
        feedbackId = getIntent().getStringExtra("id");
        initView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions dispatches the result and re-invokes any method annotated with a
        // matching @AfterPermissionGranted request code, such as selectPhoto with 1003.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker needs the gallery result forwarded here so it can call pickerCallback.
        imagePicker.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_back:
                onBackPressed();
                break;
            case R.id.feedback_done:
                // Nothing is sent unless checkInput passes.
                if (checkInput()) {
                    sendFeedback();
                }
                break;
            case R.id.feedback_screenshot_1:
                // The index is set before the gallery opens because the picked image arrives
                // later, through PickerCallback.
                curPhotoIndex = 0;
                selectPhoto();
                break;
            case R.id.feedback_screenshot_2:
                curPhotoIndex = 1;
                selectPhoto();
                break;
            case R.id.feedback_screenshot_3:
                curPhotoIndex = 2;
                selectPhoto();
                break;

            case R.id.feedback_type_func:
                // Each category click updates typeRes and then repaints all four buttons.
                typeRes = R.string.functional_problem;
                renderTypeViews();
                break;
            case R.id.feedback_type_prod:
                typeRes = R.string.product_suggestion;
                renderTypeViews();
                break;
            case R.id.feedback_type_account:
                typeRes = R.string.account_issue;
                renderTypeViews();
                break;
            case R.id.feedback_type_other:
                typeRes = R.string.other_problem;
                renderTypeViews();
                break;
        }
    }

    private void initView() {

        TextView topTitle = findViewById(R.id.feedback_top_title);
        // The title and the input hint both switch on whether a feedback id was passed in.
        topTitle.setText(CommonUtil.empty(feedbackId) ? R.string.feedback : R.string.reply);

        if (!CommonUtil.empty(feedbackId)) {
            // Reply mode hides the category picker and the content heading.
            findViewById(R.id.feedback_type_title).setVisibility(View.GONE);
            findViewById(R.id.feedback_type_1).setVisibility(View.GONE);
            findViewById(R.id.feedback_type_2).setVisibility(View.GONE);
            findViewById(R.id.feedback_content_title).setVisibility(View.GONE);
        }

        contentInput = findViewById(R.id.feedback_content_input);
        contentInput.setHint(CommonUtil.empty(feedbackId) ? R.string.enter_a_suggestion : R.string.enter_a_reply);

        contentCountView = findViewById(R.id.feedback_content_count);

        funcTypeView = findViewById(R.id.feedback_type_func);
        prodTypeView = findViewById(R.id.feedback_type_prod);
        accountTypeView = findViewById(R.id.feedback_type_account);
        otherTypeView = findViewById(R.id.feedback_type_other);

        funcTypeView.setOnClickListener(this);
        prodTypeView.setOnClickListener(this);
        accountTypeView.setOnClickListener(this);
        otherTypeView.setOnClickListener(this);

        // The counter starts at 0, and afterTextChanged rewrites it with the full text length
        // after every edit. It only displays the count.
        contentCountView.setText(getString(R.string.char_limit_300, 0));
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                contentCountView.setText(getString(R.string.char_limit_300, s.length()));
            }
        });

        findViewById(R.id.feedback_screenshot_1).setOnClickListener(this);
        findViewById(R.id.feedback_screenshot_2).setOnClickListener(this);
        findViewById(R.id.feedback_screenshot_3).setOnClickListener(this);
        findViewById(R.id.feedback_back).setOnClickListener(this);
        findViewById(R.id.feedback_done).setOnClickListener(this);

        renderTypeViews();
    }

    /**
     * Highlights the button whose category matches typeRes and resets the other three. Because
     * typeRes holds one value, only one button is highlighted at a time.
     */
    private void renderTypeViews() {
        funcTypeView.setBackgroundResource(typeRes == R.string.functional_problem ?
                R.drawable.layout_border_reply_bc2_w :
                R.drawable.layout_border_white_c2);
        funcTypeView.setTextColor(getResources().getColor (typeRes == R.string.functional_problem ?
                R.color.reply :
                R.color.black_333333));

        prodTypeView.setBackgroundResource(typeRes == R.string.product_suggestion ?
                R.drawable.layout_border_reply_bc2_w :
                R.drawable.layout_border_white_c2);
        prodTypeView.setTextColor(getResources().getColor (typeRes == R.string.product_suggestion ?
                R.color.reply :
                R.color.black_333333));

        accountTypeView.setBackgroundResource(typeRes == R.string.account_issue ?
                R.drawable.layout_border_reply_bc2_w :
                R.drawable.layout_border_white_c2);
        accountTypeView.setTextColor(getResources().getColor (typeRes == R.string.account_issue ?
                R.color.reply :
                R.color.black_333333));

        otherTypeView.setBackgroundResource(typeRes == R.string.other_problem ?
                R.drawable.layout_border_reply_bc2_w :
                R.drawable.layout_border_white_c2);
        otherTypeView.setTextColor(getResources().getColor (typeRes == R.string.other_problem ?
                R.color.reply :
                R.color.black_333333));
    }

    /**
     * Request code 1003 lets EasyPermissions call this method again once that permission request
     * is granted.
     */
    @AfterPermissionGranted(1003)
    private void selectPhoto() {
        imagePicker.startGallery(this, pickerCallback);
    }

    /**
     * Shows the picked image in slot curPhotoIndex and reveals the frame of the next slot, so
     * slots fill left to right. Slot 2 reveals nothing because it is the last.
     */
    private void showImage(String photoPath) {
        ImageView iv = null;
        switch (curPhotoIndex) {
            case 0:
                iv = findViewById(R.id.feedback_screenshot_1);
                findViewById(R.id.feedback_screenshot_2_fr).setVisibility(View.VISIBLE);
                break;
            case 1:
                iv = findViewById(R.id.feedback_screenshot_2);
                findViewById(R.id.feedback_screenshot_3_fr).setVisibility(View.VISIBLE);
                break;
            case 2:
                iv = findViewById(R.id.feedback_screenshot_3);
                break;
        }

        if (iv != null) {
            // Disk and memory caching are turned off so each load reads the current contents of
            // the local file.
            Glide.with(this)
                    .load(FileUtils.getFilePath(photoPath))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .apply(RequestOptions.bitmapTransform(new RoundCornerTransform(2)))
                    .placeholder(R.drawable.empty_image)
                    .into(iv);
        }

        // A new slot appends its path and a re-picked slot overwrites its entry. Appending is
        // correct because a slot only becomes visible after the slot before it is filled.
        if (curPhotoIndex >= screenshotList.size()) {
            screenshotList.add(photoPath);
        } else {
            screenshotList.set(curPhotoIndex, photoPath);
        }
    }

    private boolean checkInput() {
        // The text is trimmed only for the emptiness check; sendFeedback sends it untrimmed.
        String content = contentInput.getText().toString().trim();
        if (CommonUtil.empty(content)) {
            DialogFactory.showErrorDialog(this, R.string.feedback_content_empty);
            return false;
        }

        return true;
    }

    private void sendFeedback() {
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("content", contentInput.getText().toString());
        // The server receives the category's display text, not its resource id.
        params.put("lables", getString(typeRes));

        List<String> imgList = new ArrayList<>();
        // Each screenshot is compressed and attached under its own part name, "srcFile_" plus its
        // index. If one throws, it is skipped and the others keep their indexes. Example: if the
        // second file fails, the parts are srcFile_0 and srcFile_2.
        for (int i = 0; i < screenshotList.size(); i++) {
            try {
                File srcFile = new File(screenshotList.get(i));
                BitmapUtil.compressBitmapFileForUpload(srcFile);
                String key = "srcFile_" + i;
                params.put(key, srcFile);
                imgList.add(key);
            } catch (Exception e) {
                continue;
            }
        }
        // Comma-separated list of the part names actually attached, for example
        // "srcFile_0,srcFile_2". It is omitted when no screenshot was attached.
        if (imgList.size() > 0) {
            params.put("screen_shots", StringUtils.toStringBuilder(imgList, ",").toString());
        }

        if (!CommonUtil.empty(feedbackId)) {
            params.put("item_id", feedbackId);
        }

        NetworkService.getInstance().submitRequest(this, CommonUtil.empty(feedbackId) ? "feedback/new" : "feedback/reply", params, new NetworkService.OnJsonHttpResponseCallBack() {

            @Override
            public void onSuccess(JSONObject responseBody) {
                ToastUtil.showLong(R.string.feedback_sent);
                // FeedbackDetailActivity reloads its reply thread when it receives the
                // FeedbackReplyEvent posted here.
                EventBus.getDefault().post(CommonUtil.empty(feedbackId) ? new FeedbackPostEvent() : new FeedbackReplyEvent());

                if (CommonUtil.empty(feedbackId)) {
                    // Only new entries record the send time, under the "feedback_time" key in the
                    // "flags" preferences.
                    CougarDApp.getSharedPreferenceUtils().updatePreference("flags", "feedback_time", System.currentTimeMillis());
                }

                finish();
                // Uses the same transition code 8 as FeedbackDetailActivity's back action.
                setNextActivityTransition(8);
            }

            @Override
            public void onFail(JSONObject errorResponse) {
                // On failure the screen stays open with the input and screenshots kept, so the
                // user can send again.
                ToastUtil.showLong(R.string.feedback_sent_fail);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Turns the picked Uri into a local path named after the slot, for example "1upload_img.jpg"
     * for slot 1, and hands it to showImage.
     */
    private class PickerCallback extends ConfigPickCallback {

        @Override
        public void onPickImage(Uri imageUri) {
            String localPath = PhotoUtils.parseImageUri(FeedbackActivity.this, imageUri, curPhotoIndex + "upload_img.jpg");
            showImage(localPath);
        }
    }

}
