/*
 * Lets the user file a report against another user, made of a free-text description plus up to
 * three gallery photos, and sends it to the "msg/report" endpoint. Tapping one of three image
 * slots stores that slot's index in curPhotoIndex and opens the gallery through imagePicker. The
 * pick result is forwarded from onActivityResult to PickerCallback, which turns the Uri into a
 * file path and hands it to showImage. showImage fills the slot, reveals the next one and records
 * the path in imageList. sendReport later reads imageList and attaches each path as a file.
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
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.activity.base.ToolbarActivity;
import com.dradefen.cougard.presentation.glide.RoundCornerTransform;
import com.dradefen.cougard.presentation.photo.ConfigPickCallback;
import com.dradefen.cougard.presentation.photo.ImagePickerEx;
import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;
import com.dradefen.cougard.tool.BitmapUtil;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.FileUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class ReportAbuseActivity extends ToolbarActivity implements View.OnClickListener{

    private ImagePickerEx imagePicker;
    private PickerCallback pickerCallback = new PickerCallback();

    /**
     * Slot chosen by the last tap: 0, 1 or 2. It is set before the gallery opens and read again
     * when the pick result arrives, so showImage and the file name in PickerCallback both refer to
     * the slot that was tapped.
     */
    private int curPhotoIndex;
    /**
     * Paths of picked images. New entries are appended rather than inserted at curPhotoIndex, so a
     * list index matches its slot only when slots are filled in order.
     */
    private List<String> imageList = new ArrayList<>();
    private String reportUserId;
    private int type;

    private EditText contentInput;
    private TextView contentCountView;
    private View submitButton;

    {
        // Created in the instance initializer, so it exists before onCreate runs and before any
        // activity result can be forwarded to it.
        imagePicker = new ImagePickerEx();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_abuse);
        reportUserId = getIntent().getStringExtra("user_id");
        // Report type sent to the server. It defaults to 1 when the starting intent has no "type"
        // extra.
        type = getIntent().getIntExtra("type", 1);

        // The toolbar title is the report reason passed in by the caller.
        setToolbar(getIntent().getStringExtra("reason"));
        initView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what lets the @AfterPermissionGranted method below run
        // again once the request is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker needs this result to deliver the chosen image to pickerCallback; without this
        // call onPickImage never fires.
        imagePicker.onActivityResult(this, requestCode, resultCode, data);
    }

    private void setToolbar(String title) {
        toolbarId = R.id.main_toolbar;
        toolbarTitleId = R.id.toolbar_title;
        initToolbar(title);
    }

    private void initView(){
        findViewById(R.id.report_image_1).setOnClickListener(this);
        findViewById(R.id.report_image_2).setOnClickListener(this);
        findViewById(R.id.report_image_3).setOnClickListener(this);

        submitButton = findViewById(R.id.report_submit);
        submitButton.setOnClickListener(this);

        contentInput = findViewById(R.id.report_content_input);
        contentCountView = findViewById(R.id.report_content_count);
        // The counter starts at 0 and is reformatted after each edit with the current length; for
        // example, typing "abc" formats the string with 3.
        contentCountView.setText(getString(R.string.char_limit_500, 0));
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the submit button's look always follows whether the
                // text is empty.
                renderSubmitButton();
                contentCountView.setText(getString(R.string.char_limit_500, s.length()));
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.report_image_1:
                curPhotoIndex = 0;
                selectPhoto();
                break;
            case R.id.report_image_2:
                curPhotoIndex = 1;
                selectPhoto();
                break;
            case R.id.report_image_3:
                curPhotoIndex = 2;
                selectPhoto();
                break;
            case R.id.report_submit:
                sendReport();
                break;
        }
    }

    /**
     * Code 1003 ties this method to EasyPermissions: when a permission request with that code is
     * granted, the library calls it again, which opens the gallery for the slot still held in
     * curPhotoIndex.
     */
    @AfterPermissionGranted(1003)
    private void selectPhoto() {
        imagePicker.startGallery(this, pickerCallback);
    }

    private void showImage(String sourcePath) {
        ImageView imageView = null;
        // Filling a slot reveals the frame of the next one: slot 0 shows frame 2, slot 1 shows
        // frame 3, and slot 2 reveals nothing.
        switch (curPhotoIndex) {
            case 0:
                imageView = (ImageView) findViewById(R.id.report_image_1);
                findViewById(R.id.report_image_fr_2).setVisibility(View.VISIBLE);
                break;
            case 1:
                imageView = (ImageView) findViewById(R.id.report_image_2);
                findViewById(R.id.report_image_fr_3).setVisibility(View.VISIBLE);
                break;
            case 2:
                imageView = (ImageView) findViewById(R.id.report_image_3);
                break;
        }

        // Both the memory and disk caches are skipped, so each load reads the file at this path as
        // it is now.
        if (imageView != null) {
            String path = FileUtils.getFilePath(sourcePath);
            Glide.with(this).load(path)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                    .apply(RequestOptions.bitmapTransform(new RoundCornerTransform(1f)))
                    .placeholder(R.drawable.empty_image).into(imageView);
        }

        // Worked case: with an empty list, picking slot 0 appends at index 0. Picking slot 0 again
        // then replaces that entry instead of adding a second one.
        if (curPhotoIndex >= imageList.size()) {
            imageList.add(sourcePath);
        } else {
            imageList.set(curPhotoIndex, sourcePath);
        }
    }

    private void renderSubmitButton() {
        // Only the background changes. The button stays clickable, so sendReport can still run
        // when the content is empty.
        submitButton.setBackgroundResource(CommonUtil.empty(contentInput.getText().toString()) ?
                R.drawable.layout_border_gray2_c20 : R.drawable.layout_border_reply_c20);
    }

    private void sendReport() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("token", SessionManager.getSessionId());
        requestParams.put("report_uid", reportUserId);
        requestParams.put("type", type);
        requestParams.put("content", contentInput.getText().toString());
        // Names of the multipart parts that hold the photos, in list order.
        List<String> photoKeys = new ArrayList<>();

        for (int i = 0; i < imageList.size(); i++) {
            try {
                // Each picked file goes through compressBitmapFileForUpload before it is attached.
                // Any exception while compressing or attaching shows the failure dialog and
                // returns, so no request is sent with only some of the photos.
                File file = new File(imageList.get(i));
                BitmapUtil.compressBitmapFileForUpload(file);

                String key = "imageFile_" + i;
                requestParams.put(key, file);
                photoKeys.add(key);
            } catch (Exception e) {
                DialogFactory.showErrorDialog(this, R.string.report_failed);
                return;
            }
        }

        // The server also gets the part names as one comma-joined string; for example, two photos
        // give "imageFile_0,imageFile_1". With no photos this field is left out.
        if (photoKeys.size() > 0) {
            StringBuilder builder = StringUtils.toStringBuilder(photoKeys, ",");
            requestParams.put("photo", builder.toString());
        }

        NetworkService.getInstance().submitRequest(this, "msg/report", requestParams, new NetworkService.OnJsonHttpResponseCallBack() {

            @Override
            public void onSuccess(JSONObject json) {
                // The alert's OK button closes the screen through onBackPressed.
                DialogFactory.showCustomAlertDialog(ReportAbuseActivity.this, getString(R.string.report_ok), getString(R.string.report_tip),
                        R.string.ok, (dialog, which) -> ReportAbuseActivity.this.onBackPressed(), 0, null);
            }

            @Override
            public void onFail(JSONObject json) {
                DialogFactory.showErrorDialog(ReportAbuseActivity.this, R.string.report_failed);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Receives the gallery pick. The file name is prefixed with the slot index; for example, slot
     * 1 gives "1upload_img.jpg".
     */
    private class PickerCallback extends ConfigPickCallback {

        @Override
        public void onPickImage(Uri imageUri) {
            String sourcePath = PhotoUtils.parseImageUri(ReportAbuseActivity.this, imageUri, curPhotoIndex + "upload_img.jpg");
            showImage(sourcePath);
        }
    }
}
