/*
 * Collects a feedback message, a required registration email, an optional contact email and up to
 * three screenshots, then posts them as one multipart request. A click on a screenshot slot
 * records its index in curPhotoIndex and opens the gallery picker. The picker's result arrives
 * through onActivityResult, and PickerCallback turns it into a file path for showImage. showImage
 * draws the image into that slot and stores the path at the same index in screenshotList. On send,
 * checkInput must pass before sendFeedback compresses and attaches each stored file.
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

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class ContactUsActivity extends BaseActivity implements View.OnClickListener {
  private EditText contentInput, emailView, regEmailView;
  private TextView contentCountView;
  /**
   * Slot index 0, 1 or 2 of the screenshot being picked, set before the gallery opens and read
   * when the result comes back.
   */
  private int curPhotoIndex;
  /**
   * Paths by slot: index i holds the image shown in slot i, so the upload keys follow slot order.
   */
  private List<String> screenshotList = new ArrayList<>();
  private ImagePickerEx imagePicker = new ImagePickerEx();
  private PickerCallback pickerCallback = new PickerCallback();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_contact_us);

    // Picked images are used as chosen, with no crop step.
    imagePicker.setCropImage(false);
    initView();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Forwarding lets EasyPermissions match the result to the request code and call back into this
    // activity.
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The picker handles its own request codes and reports picks through pickerCallback.
    imagePicker.onActivityResult(this, requestCode, resultCode, data);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.contact_us_back:
        onBackPressed();
        break;
      case R.id.contact_us_screenshot_1:
        curPhotoIndex = 0;
        selectPhoto();
        break;
      case R.id.contact_us_screenshot_2:
        curPhotoIndex = 1;
        selectPhoto();
        break;
      case R.id.contact_us_screenshot_3:
        curPhotoIndex = 2;
        selectPhoto();
        break;
      case R.id.contact_us_send_btn:
        if (checkInput()) {
          sendFeedback();
        }
        break;
    }
  }

  private void initView() {
    contentInput = findViewById(R.id.contact_us_content_input);
    contentCountView = findViewById(R.id.contact_us_content_count);
    emailView = findViewById(R.id.contact_us_email);
    regEmailView = findViewById(R.id.contact_us_reg_email);
    // The counter starts at zero so it is visible before any typing.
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
        // Recomputed after each edit from the full text length, so pasting or deleting keeps the
        // count exact.
        contentCountView.setText(getString(R.string.char_limit_300, s.length()));
      }
    });

    findViewById(R.id.contact_us_screenshot_1).setOnClickListener(this);
    findViewById(R.id.contact_us_screenshot_2).setOnClickListener(this);
    findViewById(R.id.contact_us_screenshot_3).setOnClickListener(this);
    findViewById(R.id.contact_us_back).setOnClickListener(this);
    findViewById(R.id.contact_us_send_btn).setOnClickListener(this);
  }

  /**
   * Ties this method to permission request code 1003, the code EasyPermissions uses to find it.
   */
  @AfterPermissionGranted(1003)
  private void selectPhoto() {
    imagePicker.startGallery(this, pickerCallback);
  }

  private void showImage(String path) {
    ImageView showImageView = null;
    // Filling slot 0 or 1 shows the frame of the next slot; slot 2 has none after it.
    switch (curPhotoIndex) {
      case 0:
        showImageView = findViewById(R.id.contact_us_screenshot_1);
        findViewById(R.id.contact_us_screenshot_2_fr).setVisibility(View.VISIBLE);
        break;
      case 1:
        showImageView = findViewById(R.id.contact_us_screenshot_2);
        findViewById(R.id.contact_us_screenshot_3_fr).setVisibility(View.VISIBLE);
        break;
      case 2:
        showImageView = findViewById(R.id.contact_us_screenshot_3);
        break;
    }

    if (showImageView != null) {
      Glide.with(this)
          .load(FileUtils.getFilePath(path))
          .diskCacheStrategy(DiskCacheStrategy.NONE)
          .skipMemoryCache(true)
          .apply(RequestOptions.bitmapTransform(new RoundCornerTransform(2.0F)))
          .placeholder(R.drawable.empty_image)
          .into(showImageView);
    }

    // Re-picking a slot replaces its path, while a new slot appends. With two paths stored,
    // picking slot 1 again sets index 1, and picking slot 2 adds at index 2.
    if (curPhotoIndex >= screenshotList.size()) {
      screenshotList.add(path);
    } else {
      screenshotList.set(curPhotoIndex, path);
    }
  }

  private boolean checkInput() {
    // Only the registration email and the content are required; the other email may be blank.
    if (CommonUtil.empty(regEmailView.getText().toString().trim())) {
      DialogFactory.showErrorDialog(this, R.string.reg_email_empty);
      return false;
    }
    if (CommonUtil.empty(contentInput.getText().toString().trim())) {
      DialogFactory.showErrorDialog(this, R.string.feedback_content_empty);
      return false;
    }
    return true;
  }

  private class PickerCallback extends ConfigPickCallback {
    @Override
    public void onPickImage(Uri imageUri) {
      // The index prefix gives each slot its own file name, such as "1upload_img.jpg" for slot 1,
      // so picks for different slots do not share a file.
      String path = PhotoUtils.parseImageUri(ContactUsActivity.this, imageUri, curPhotoIndex + "upload_img.jpg");

      showImage(path);
    }
  }

  private void sendFeedback() {
    RequestParams params = new RequestParams();
    // Content is sent as typed, while both emails are trimmed.
    params.put("content", contentInput.getText().toString());
    params.put("email", emailView.getText().toString().trim());
    params.put("reg_email", regEmailView.getText().toString().trim());

    File file;
    List<String> keyList = new ArrayList<>();

    // Any screenshot whose compression or attachment throws is left out, and its key is not
    // listed.
    for (int i = 0; i < screenshotList.size(); i++) {
      try {
        file = new File(screenshotList.get(i));
        BitmapUtil.compressBitmapFileForUpload(file);
        // Keys use the list index, so slot 0's file goes as "srcFile_0".
        String key = "srcFile_" + i;
        params.put(key, file);
        keyList.add(key);
      } catch (Exception e) {
      }
    }
    // screen_shots names the attached file parts, such as "srcFile_0,srcFile_2" if index 1 failed,
    // and is sent only when at least one file made it.
    if (keyList.size() > 0) {
      params.put("screen_shots", StringUtils.toStringBuilder(keyList, ",").toString());
    }

    NetworkService.getInstance().submitRequest(this, "settings/contact", params, new NetworkService.OnJsonHttpResponseCallBack() {
      @Override
      public void onSuccess(JSONObject content) {
        ToastUtil.showLong(R.string.feedback_sent);
        // Success closes the form. Failure only shows a toast, so the user can edit and send
        // again.
        ContactUsActivity.this.finish();
        setNextActivityTransition(8);
      }

      @Override
      public void onFail(JSONObject content) {
        ToastUtil.showLong(R.string.feedback_sent_fail);
      }

      @Override
      public void onCancel() {

      }
    });
  }
}
