/*
 * Runs the screen for writing and posting a moment: text with a live character counter, either up
 * to six photos or one video taken through CameraCaptureActivity, and an optional place name.
 * mediaList drives both the grid adapter and the upload. A READY_UPLOAD placeholder in that list
 * stands for the add cell, and addMedia and the delete buttons keep it last while there is room.
 * Pressing post checks the input and requires ten minutes since the last successful post. It then
 * builds a multipart request and finishes with the outcome in the result intent. The address comes
 * either from the location manager callback or from MomentLocationActivity.
 */
package com.dradefen.cougard.presentation.activity;

import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.location.LocalLocationManager;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.glide.RoundCornerTransform;
import com.dradefen.cougard.presentation.view.ScrollGridView;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;
import com.dradefen.cougard.presentation.view.dialog.LoadingDialog;
import com.dradefen.cougard.tool.BitmapUtil;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.FileUtils;
import com.dradefen.cougard.tool.FlurryEvents;
import com.dradefen.cougard.tool.FontCache;
import com.dradefen.cougard.tool.ToastUtil;
import com.dradefen.cougard.tool.UiViewHelper;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class CreateMomentActivity extends BaseActivity implements LocalLocationManager.AddressCallBack{
    private static final String TAG = "CreateMoment";
    /**
     * PHOTO_FILE_PREFIX names the capture file handed to the camera screen, while PHOTO_FILE
     * prefixes the request part names in postMoment.
     */
    private static final String PHOTO_FILE_PREFIX = "moment_image_";
    private static final String PHOTO_FILE = "moment_image";
    private static final String VIDEO_FILE = "video_file";
    /**
     * Sentinel entry in mediaList that is drawn as the add-media cell instead of a file. Every
     * check compares with equals, so a path equal to this string would be treated as the add cell.
     */
    private static final String READY_UPLOAD = "ready_upload";
    /**
     * Used only in the counter text here; this class does not cut the input to this length.
     */
    private static final int MAX_WORD_COUNT = 200;
    private static final int MAX_IMAGE_UPLOAD = 6;
    private MomentImageAdapter mAdapter;
    private LoadingDialog mLoadingDialog;

    @BindView(R.id.moment_create_content) EditText contentInput;
    @BindView(R.id.moment_media_grid) ScrollGridView imageGridView;
    @BindView(R.id.moment_create_location) TextView locationView;
    @BindView(R.id.moment_create_word_num) TextView wordNumView;

    private String location;
    /**
     * Holds file paths for the grid and upload. When the placeholder is present it is kept as the
     * last entry.
     */
    private List<String> mediaList = new ArrayList<>();
    private int curPhotoIndex = 0;
    private int lastFileId = 0;
    private Address currentAddress;
    // 1 = images, 2 = video
    private int curMediaType = 1;
    /**
     * Dimensions reported by the camera result, 0 when absent. They shape the video cell and are
     * sent as v_width and v_height.
     */
    private int postVideoWidth;
    private int postVideoHeight;

    private Unbinder unbinder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_moment);

        unbinder = ButterKnife.bind(this);

        // Seeds the placeholder so the grid starts with a single add cell.
        mediaList.add(READY_UPLOAD);
        initPostCity();
        initView();

        // Shows the one-time review tip one second after creation.
        contentInput.postDelayed(this::showReviewTip, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        resumeLoadingDialogIfNeed();
    }

    @OnClick(R.id.moment_create_location_frame)
    void onLocationClick() {
        Intent intent = new Intent(this, MomentLocationActivity.class);
        intent.putExtra("value", currentAddress);
        // Request code 5002 is handled in onActivityResult. currentAddress may still be null here
        // if no address has arrived yet.
        startNextActivityForResult(intent, 5002, 1);
    }

    @OnClick(R.id.moment_close)
    void onClose() {
        onBackPressed();
    }

    @OnClick(R.id.post_btn)
    void onPost() {
        // Short-circuits, so the rate-limit dialog appears only once content and media pass.
        if (!checkMomentInfo() || !checkLastMomentPostTime()) return;
        postMoment();
    }

    @OnTextChanged(R.id.moment_create_content)
    void onContentChange(CharSequence content) {
        // Reads the field instead of the callback argument, giving text such as "37/200".
        wordNumView.setText(contentInput.getText().length() + "/" + MAX_WORD_COUNT);
    }

    private void initPostCity() {
        // The result comes back later through onAddressReceived.
        CougarDApp.getLocationManager().callGetAddressTask(this);
    }

    private void initView() {
        contentInput.setTypeface(FontCache.getTypeface("cougard_nor.ttf", this));
        mAdapter = new MomentImageAdapter();
        imageGridView.setAdapter(mAdapter);
        mLoadingDialog = new LoadingDialog(this);
    }

    @OnItemClick(R.id.moment_media_grid)
    void onMediaItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        String media = mediaList.get(pos);
        if (READY_UPLOAD.equals(media)) {
            UiViewHelper.hideSoftKeyboard(this);
            Intent intent = new Intent(this, CameraCaptureActivity.class);
            intent.putExtra("file", getPhotoFileName(System.currentTimeMillis()));
            intent.putExtra("mode", pos > 0 ? 1 : 0);
            startNextActivityForResult(intent, 4003, 1);
        } else {
            if (curMediaType == 2) {
                if (media.contains("video_rec.mp4")) {
                    CustomVideoPreviewActivity.startActivity(this, media);
                } else {
                    VideoPreviewActivity.startActivity(this, media);
                }
            } else {
                CommonUtil.openPhotoBrowser(this, media);
            }
        }
    }

    @Override
    public void onAddressReceived(List<Address> addressList) {
        if (!CommonUtil.empty(addressList)) {
            currentAddress = addressList.get(0);
            if (locationView != null) {
                setLocation(currentAddress);
            }
        }
    }

    /**
     * Needs a locality plus a feature name or thoroughfare, and prefers the feature name. For
     * example, feature "Central Park" with locality "New York" gives "Central Park, New York", and
     * thoroughfare "Main St" with no feature gives "Main St, Springfield". Anything else yields an
     * empty string, which postMoment then leaves out.
     */
    private void setLocation(Address address) {
        if (address != null && (!CommonUtil.empty(address.getThoroughfare()) || !CommonUtil.empty(address.getFeatureName())) && !CommonUtil.empty(address.getLocality())) {
            location = (!CommonUtil.empty(address.getFeatureName()) ? address.getFeatureName() : address.getThoroughfare()) + ", " + address.getLocality();
        } else {
            location = "";
        }
        locationView.setText(location);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions with this activity as the receiver of its
        // callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results change nothing, so the current media and address stay.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case 4003:
                // Type defaults to 1 (images) and dimensions to 0. These are set before addMedia
                // because addMedia picks its capacity from curMediaType.
                curMediaType = data.getIntExtra("type", 1);
                postVideoWidth = data.getIntExtra("width", 0);
                postVideoHeight = data.getIntExtra("height", 0);
                Log.i(TAG, "Get media: " + data.getStringExtra("file"));
                addMedia(data.getStringExtra("file"));
                break;
            case 5002:
                // Null when the extra is missing, in which case setLocation clears the shown text.
                currentAddress = data.getParcelableExtra("result");
                setLocation(currentAddress);
            default:
                break;
        }
    }

    /**
     * Both are required: non-blank text, checked first, and at least one media entry besides the
     * placeholder.
     */
    private boolean checkMomentInfo() {
        String content = contentInput.getEditableText().toString().trim();
        if (CommonUtil.empty(content)) {
            UiViewHelper.showInputErrorMessage(this, getResources().getString(R.string.moment_content_empty), contentInput);
            return false;
        }
        if (getUploadImageList().size() == 0) {
            UiViewHelper.showInputErrorMessage(this, getResources().getString(R.string.content_or_image_empty), null);
            return false;
        }
        return true;
    }
    private boolean checkLastMomentPostTime() {
        long lastPostTime = CougarDApp.getSharedPreferenceUtils().getLongData("flags", "last_post_moment_time");
        // The window is 10 * 60 * 1000 = 600000 ms. The timestamp is written only in onSuccess, so
        // a failed post does not start it.
        if (System.currentTimeMillis() - lastPostTime < 10 * 60 * 1000) {
            DialogFactory.showCustomAlertDialog(this, getString(R.string.alert), getString(R.string.moment_post_limit_tip), R.string.ok, null, 0, null);
            return false;
        }
        return true;
    }
    private void postMoment() {
        // Sent untrimmed, although the check above trims.
        String content = contentInput.getEditableText().toString();
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("content", content);
        if (!CommonUtil.empty(location)) {
            params.put("location", location);
        }
        Location currentLocation = CougarDApp.getLocationManager().getLocation();
        if (currentLocation != null) {
            // lx carries longitude and ly latitude, as decimal strings.
            params.add("lx", Double.valueOf(currentLocation.getLongitude()).toString());
            params.add("ly", Double.valueOf(currentLocation.getLatitude()).toString());
        }
        List<String> filelist = getUploadImageList();
        if (curMediaType == 1) {

            if (filelist.size() > 0) {
                List<String> idList = new ArrayList<>();
                for (int i = 0; i < filelist.size(); i++) {
                    String file = filelist.get(i);
                    if (file == null) {
                        continue;
                    }
                    File toUpload = new File(file);
                    BitmapUtil.compressBitmapFileForUpload(toUpload);
                    // Part names follow the list index, so three photos become moment_image0,
                    // moment_image1 and moment_image2. The "photo" field joins those names with
                    // commas.
                    String photoId = PHOTO_FILE + i;
                    idList.add(photoId);
                    try {
                        params.put(photoId, toUpload);
                    } catch (IOException e) {
                        Log.e(TAG, "Load moment image file failed.", e);
                    }
                }
                params.put("photo", StringUtils.toStringBuilder(idList, ",").toString());
            }
        } else {
            // A video is attached only when exactly one entry exists. "video" names the part that
            // holds the file, and each dimension is sent only when nonzero.
            if (filelist.size() == 1) {
                String file = filelist.get(0);
                File toUpload = new File(file);
                params.put("video", VIDEO_FILE);
                if (postVideoWidth != 0) {
                    params.put("v_width", postVideoWidth);
                }
                if (postVideoHeight != 0) {
                    params.put("v_height", postVideoHeight);
                }
                try {
                    params.put(VIDEO_FILE, toUpload);
                } catch (IOException e) {
                    Log.e(TAG, "Load moment video file failed.", e);
                }
            }
        }
        // On success it shows a toast, logs the event and stores the post time. Success and
        // failure both end with afterPost, while a cancel leaves the screen open.
        NetworkService.getInstance().submitRequest(this, "moment/post", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                ToastUtil.showShort(R.string.post_moment_success);
                FlurryEvents.logEvent(CreateMomentActivity.this, "Moment_post", "type", "success");
                CougarDApp.getSharedPreferenceUtils().updatePreference("flags", "last_post_moment_time", System.currentTimeMillis());
                afterPost(true);
            }

            @Override
            public void onFail(JSONObject response) {
                showErrorMessage(TAG, R.string.post_moment_error, response);
                afterPost(false);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * The flag is set to 1 after the first showing, so later visits skip the tip while that
     * preference is kept.
     */
    private void showReviewTip() {
        int flag = CougarDApp.getSharedPreferenceUtils().getIntData("flags", "show_review_tip");
        if (flag != 1) {
            DialogFactory.showMomentReviewTip(this, null);
            CougarDApp.getSharedPreferenceUtils().updatePreference("flags", "show_review_tip", 1);
        }
    }

    /**
     * Returns RESULT_OK in both cases; the caller tells them apart by the boolean "result" extra.
     */
    private void afterPost(boolean success) {
        Intent data = new Intent();
        data.putExtra("result", success);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Capacity is 1 for video and 6 for images. Traced for images: [READY] becomes [a, READY].
     * With five photos, [a..e, READY] becomes six photos and no placeholder, which hides the add
     * cell. For video, [READY] becomes [v], with no placeholder.
     */
    private void addMedia(String video) {
        int maxCount = curMediaType == 2 ? 1 : MAX_IMAGE_UPLOAD;
        if (mediaList.size() > 0 && READY_UPLOAD.equals(mediaList.get(mediaList.size() - 1))) {
            mediaList.remove(mediaList.size() - 1);
        }

        if (mediaList.size() < maxCount) {
            mediaList.add(video);
            if (mediaList.size() < maxCount) {
                mediaList.add(READY_UPLOAD);
            }
        }
        mAdapter.notifyDataSetChanged();
    }


    private String getPhotoFileName(long id) {
        return PHOTO_FILE_PREFIX + id + ".jpg";
    }

    /**
     * Works on a copy, so mediaList keeps its placeholder. remove drops the first matching entry
     * only.
     */
    private ArrayList<String> getUploadImageList() {
        ArrayList<String> imageList = new ArrayList<>(mediaList);
        imageList.remove(READY_UPLOAD);
        return imageList;
    }

    /**
     * Runs on every start. It finds the first DialogFragment whose dialog is a LoadingDialog and
     * reinitialises its animation view.
     */
    private void resumeLoadingDialogIfNeed() {
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (!(f instanceof DialogFragment)) continue;
            Dialog dialog = ((DialogFragment) f).getDialog();
            if (dialog instanceof  LoadingDialog) {
                ((LoadingDialog) dialog).initAnimationView();
                break;
            }
        }
    }

    /**
     * Reads mediaList directly and inflates a fresh cell on every call without reusing
     * convertView, so notifyDataSetChanged redraws every cell from the current list.
     */
    private class MomentImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mediaList.size();
        }

        @Override
        public Object getItem(int position) {
            return mediaList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Three square cells per row after a 42dp margin. On a 1080 px screen at density 3:
            // (1080 - 126) / 3 = 318 px.
            final int imageSize = (UiViewHelper.getScreenWidth(CreateMomentActivity.this) - CommonUtil.dip2px(CreateMomentActivity.this, 42)) / 3;
            View v = LayoutInflater.from(CreateMomentActivity.this).inflate(R.layout.layout_moment_media_item, null);
            ImageView image = v.findViewById(R.id.media_img);
            String video = mediaList.get(position);
            if (curMediaType == 1 || READY_UPLOAD.equals(video)) {
                v.setLayoutParams(new RelativeLayout.LayoutParams(imageSize, imageSize));
            } else {
                int imageWidth;
                if (postVideoWidth > postVideoHeight) {
                    // Landscape video takes two thirds of the screen width; other videos take
                    // 170dp. Height keeps the aspect ratio: a 1920x1080 video on a 1080 px screen
                    // gets 720 wide and 1080 * 720 / 1920 = 405 high. Unknown dimensions give a
                    // square.
                    imageWidth = (int) (UiViewHelper.getScreenWidth(CreateMomentActivity.this) * 2 * 1.f / 3);
                } else {
                    imageWidth = CommonUtil.dip2px(CreateMomentActivity.this, 170);
                }
                int imageHeight = postVideoWidth > 0 && postVideoHeight > 0 ? (int) (postVideoHeight * imageWidth * 1.f / postVideoWidth) : imageWidth;
                v.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageHeight));
            }

            image.setTag(position);

            if (READY_UPLOAD.equals(video)) {
                image.setImageResource(R.drawable.bg_add_media);
            } else {
                // Disk and memory caching are both off, so each redraw decodes the file again.
                // Corners are rounded by RoundCornerTransform(4).
                Glide.with(CreateMomentActivity.this).load(FileUtils.getFilePath(video))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .apply(RequestOptions.bitmapTransform(new RoundCornerTransform(4)))
                        .placeholder(R.drawable.empty_image).into(image);
            }

            v.findViewById(R.id.play_icon).setVisibility(curMediaType == 2 && !READY_UPLOAD.equals(video) ? View.VISIBLE : View.GONE);

            View deleteBtn = v.findViewById(R.id.del_btn);
            deleteBtn.setVisibility(READY_UPLOAD.equals(video) ? View.GONE : View.VISIBLE);
            // position is fixed at draw time, which holds because every change redraws all cells.
            // For video, the entry is replaced by the placeholder. For images, the index and
            // placeholder are checked first, and the placeholder is restored when below six, so
            // six photos minus one gives five plus the add cell.
            deleteBtn.setOnClickListener(view -> {
                if (curMediaType == 2) {
                    mediaList.remove(position);
                    mediaList.add(READY_UPLOAD);
                    mAdapter.notifyDataSetChanged();
                } else {
                    if (mediaList.size() > position && !READY_UPLOAD.equals(mediaList.get(position))) {
                        mediaList.remove(position);
                        if (mediaList.size() < MAX_IMAGE_UPLOAD && !mediaList.contains(READY_UPLOAD)) {
                            mediaList.add(READY_UPLOAD);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
            return v;
        }
    }
}
