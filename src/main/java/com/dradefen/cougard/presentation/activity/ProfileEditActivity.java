/*
 * Screen where the signed-in user edits their own profile, working on a clone of the profile held
 * by UserInfoHolder and rendering every section from that clone. Field edits go through
 * ProfileItemEditActivity, which returns a changed profile in onActivityResult; those edits are
 * sent in one me/update_profile request only when the screen closes and the clone differs from the
 * held profile. Photos take a separate path: the picker, then PickerCallback, then uploadImage or
 * removeImage. Each one is applied at once to both the held profile and the clone, then the album
 * grid is rebuilt. The voice intro is recorded in a dialog that updates the held profile, and its
 * callback copies the result into the clone.
 */
package com.dradefen.cougard.presentation.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.People;
import com.dradefen.cougard.bean.Profile;
import com.dradefen.cougard.event.ProfileChangedEvent;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.glide.RoundCornerTransform;
import com.dradefen.cougard.presentation.photo.ConfigPickCallback;
import com.dradefen.cougard.presentation.photo.ImagePickerEx;
import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.dradefen.cougard.presentation.view.WrappedLabelLayout;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;
import com.dradefen.cougard.presentation.view.dialog.PopupMenuFactory;
import com.dradefen.cougard.presentation.view.dialog.VoiceIntroDialog;
import com.dradefen.cougard.presentation.view.dialog.plus.DialogPlus;
import com.dradefen.cougard.tool.BitmapUtil;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.Dictionary;
import com.dradefen.cougard.tool.FlurryEvents;
import com.dradefen.cougard.tool.ProfileHelper;
import com.dradefen.cougard.tool.ToastUtil;
import com.google.mlkit.vision.common.InputImage;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class ProfileEditActivity extends BaseActivity {
    private static final String TAG = "ProfileEditActivity";

    /**
     * Sentinel value that fills empty album slots; the adapter compares paths against it to decide
     * whether a cell shows a picture or an empty add target.
     */
    private static final String NO_DATA = "hint_data";
    /**
     * Doubles as the "type" value sent to me/upload_img and as the marker that makes
     * PickerCallback run face detection before uploading.
     */
    private static final int TYPE_AVATAR = 1;
    private static final int TYPE_ALBUM = 2;
    /**
     * Used both as the name given to the parsed local image file and as the multipart key under
     * which the file is attached to the upload.
     */
    private static final String PHOTO_FILE = "photo_file";

    @BindView(R.id.profile_ratio_pb)
    ProgressBar profileComplView;
    @BindView(R.id.profile_compl_title)
    TextView profileTitleComplView;

    @BindView(R.id.profile_album)
    GridView albumGridView;

    @BindView(R.id.profile_voice_length)
    TextView voiceLengthView;
    @BindView(R.id.profile_voice_button)
    View addVoiceIntroButton;
    @BindView(R.id.profile_voice_play)
    View playVoiceIntroButton;

    @BindView(R.id.profile_about_add_icon)
    View aboutMeAddIcon;
    @BindView(R.id.profile_about_text)
    TextView aboutMeView;

    @BindView(R.id.profile_height_text)
    TextView heightView;
    @BindView(R.id.profile_figure_text)
    TextView figureView;
    @BindView(R.id.profile_work_text)
    TextView workView;
    @BindView(R.id.profile_position_text)
    TextView positionView;
    @BindView(R.id.profile_income_text)
    TextView incomeView;
    @BindView(R.id.profile_relation_text)
    TextView relationView;
    @BindView(R.id.profile_intention_text)
    TextView intentionView;
    @BindView(R.id.profile_partner_hobby_text)
    TextView matchHobbyView;
    @BindView(R.id.profile_partner_personal_text)
    TextView matchPersonalView;
    @BindView(R.id.profile_smoke_text)
    TextView smokeView;
    @BindView(R.id.profile_drink_text)
    TextView drinkView;

    @BindView(R.id.profile_nick_text)
    TextView nickView;
    @BindView(R.id.profile_birthday_text)
    TextView birthdayView;
    @BindView(R.id.profile_gender_text)
    TextView genderView;
    @BindView(R.id.profile_location_text)
    TextView locationView;

    @BindView(R.id.profile_hobby_grid)
    WrappedLabelLayout hobbiesView;

    private AlbumEditAdapter albumAdapter;
    /**
     * Backs the album grid: index 0 is the head image, followed by the public photos, then NO_DATA
     * padding; see setAlbumEditList.
     */
    private List<String> albumEditList = new ArrayList<>();
    /**
     * Working copy that all renderers read and that is compared against the held profile on close;
     * it is replaced wholesale when ProfileItemEditActivity returns a result.
     */
    private Profile profileEdit;
    private DialogPlus photoPopMenu;
    private Unbinder unbinder;
    private ImagePickerEx imagePicker = new ImagePickerEx();

    private PickerCallback pickerCallback = new PickerCallback();
    /**
     * Set by an album cell click before the picker opens and read later in PickerCallback, so it
     * decides whether the cropped image goes the avatar or album route.
     */
    private int curUploadType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        unbinder = ButterKnife.bind(this);
        // Edits happen on a clone so close() can diff it against the untouched held profile and
        // send only changed fields.
        profileEdit = UserInfoHolder.getInstance().getProfile().clone();
        // Cropping is turned on before any picker use, so results arrive through onCropImage.
        imagePicker.setCropImage(true);
        initProfileItemViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    @Override
    public void onBackPressed() {
        // Both the hardware back key and the title back button end up in close(), so a profile
        // with changes is submitted on either path.
        close();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions lets it re-run the @AfterPermissionGranted methods
        // takePhoto and selectPhoto once the request is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @OnClick(R.id.title_back)
    void onBack() {
        onBackPressed();
    }

    @OnClick(R.id.profile_preview)
    void onPreview() {
        Intent intent = new Intent(this, UserInfoActivity.class);
        // Preview is built from the unsaved clone, so it shows edits that have not yet been
        // submitted.
        intent.putExtra("user", People.fromProfile(profileEdit));
        intent.putExtra("preview", true);
        startNextActivity(intent, 2);
    }

    @OnClick({R.id.profile_voice_button, R.id.profile_voice_play})
    void onVoiceChange() {
        showVoiceIntroDialog();
    }

    @OnClick(R.id.profile_hobby_change)
    void onHobbyChange() {
        // The number is the start_index page of ProfileItemEditActivity; this screen uses 0 to 10
        // for personal items, 11 to 13 for basic info, 14 for about me and 15 for hobbies.
        openItemEdit(15);
    }

    @OnClick(R.id.profile_about_edit)
    void onAboutMeChange() {
        openItemEdit(14);
    }

    // Personal
    @OnClick(R.id.profile_height_change)
    void onHeightChange() {
        openItemEdit(0);
    }

    @OnClick(R.id.profile_figure_change)
    void onFigureChange() {
        openItemEdit(1);
    }

    @OnClick(R.id.profile_work_change)
    void onWorkChange() {
        openItemEdit(2);
    }

    @OnClick(R.id.profile_position_change)
    void onPositionChange() {
        openItemEdit(3);
    }

    @OnClick(R.id.profile_income_change)
    void onIncomeChange() {
        openItemEdit(4);
    }

    @OnClick(R.id.profile_relation_change)
    void onRelationChange() {
        openItemEdit(5);
    }

    @OnClick(R.id.profile_intention_change)
    void onIntentChange() {
        openItemEdit(6);
    }

    @OnClick(R.id.profile_partner_hobby_change)
    void onMatchHobbyChange() {
        openItemEdit(7);
    }

    @OnClick(R.id.profile_partner_personal_change)
    void onMatchPersonalChange() {
        openItemEdit(8);
    }

    @OnClick(R.id.profile_smoke_change)
    void onSmokeChange() {
        openItemEdit(9);
    }

    @OnClick(R.id.profile_drink_change)
    void onDrinkChange() {
        openItemEdit(10);
    }

    // Basic info
    @OnClick(R.id.profile_nick_change)
    void onNickChange() {
        openItemEdit(11);
    }

    @OnClick(R.id.profile_birthday_change)
    void onBirthChange() {
        openItemEdit(12);
    }

    @OnClick(R.id.profile_location_change)
    void onLocationChange() {
        openItemEdit(13);
    }

    private void close() {
        // The activity finishes before the update request is sent, so the request's callback runs
        // after the screen has gone and only touches the holder, the event bus and analytics.
        finish();
        setNextActivityTransition(10);
        if (ProfileHelper.isProfileChange(UserInfoHolder.getInstance().getProfile(), profileEdit)) {
            updateProfile();
        }
    }

    private void initProfileItemViews() {
        renderProfileCompletion();

        // Photo album
        setAlbumEditList();
        albumAdapter = new AlbumEditAdapter();
        albumGridView.setAdapter(albumAdapter);

        // Personal item views
        renderPersonalInfo();

        // Hobby
        renderHobbies();

        // Basic info
        renderBasicInfo();

        // Voice intro
        renderVoiceIntro();

        // About me
        renderAboutMe();
    }

    private void renderProfileCompletion() {
        // Complete ratio
        int completeRatio = ProfileHelper.getCompleteRatio(profileEdit);
        profileComplView.setProgress(completeRatio);
        profileTitleComplView.setText(getString(R.string.compl_ratio, completeRatio));
    }

    /**
     * Hands the whole clone to the item editor; request code 2010 is what onActivityResult matches
     * to take the edited profile back.
     */
    private void openItemEdit(int type) {
        Intent intent = new Intent(this, ProfileItemEditActivity.class);
        intent.putExtra("user", profileEdit);
        intent.putExtra("start_index", type);
        startNextActivityForResult(intent, 2010, 2);
    }

    private void renderPersonalInfo() {
        // Height
        renderHeightView();

        // Figure-Body
        renderPersonalItemView(figureView, R.id.profile_figure_value, R.id.profile_figure_add, R.array.figure,
                profileEdit.figure);

        // Work
        renderPersonalItemView(workView, R.id.profile_work_value, R.id.profile_work_add, R.array.work_list,
                profileEdit.work);

        // Position
        renderPersonalItemView(positionView, R.id.profile_position_value, R.id.profile_position_add, R.array.position,
                profileEdit.position);

        // Income
        renderPersonalItemView(incomeView, R.id.profile_income_value, R.id.profile_income_add, R.array.income,
                profileEdit.income);

        // Relationship status
        renderPersonalItemView(relationView, R.id.profile_relation_value, R.id.profile_relation_add,
                R.array.relationship_list,
                profileEdit.newRelationship);

        // Intention
        renderPersonalItemView(intentionView, R.id.profile_intention_value, R.id.profile_intention_add,
                R.array.intention,
                profileEdit.intention);

        // Match hobby
        renderPersonalItemView(matchHobbyView, R.id.profile_partner_hobby_value, R.id.profile_partner_hobby_add,
                ProfileHelper.getProfileMultiValueText(R.array.match_hobby_list, profileEdit.matchHobbies));

        // Match personality
        renderPersonalItemView(matchPersonalView, R.id.profile_partner_personal_value, R.id.profile_partner_personal_add,
                ProfileHelper.getProfileMultiValueText(R.array.personality_list, profileEdit.matchPersonality));

        // Smoke
        renderPersonalItemView(smokeView, R.id.profile_smoke_value, R.id.profile_smoke_add, R.array.smoke,
                profileEdit.smoke);

        // Drink
        renderPersonalItemView(drinkView, R.id.profile_drink_value, R.id.profile_drink_add, R.array.drink,
                profileEdit.drink);
    }

    /**
     * A height of 0 shows the add marker and a positive height shows the value; a negative height
     * would hide both.
     */
    private void renderHeightView() {
        heightView.setText(getString(R.string.height_cm, profileEdit.height));
        findViewById(R.id.profile_height_value).setVisibility(profileEdit.height > 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.profile_height_add).setVisibility(profileEdit.height == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Maps a stored index to its label through a string-array resource; value 0 counts as unset
     * and shows the add marker instead of the value row, and a negative value hides both.
     */
    private void renderPersonalItemView(TextView itemView,
                                        int valueViewId, int addViewId,
                                        int resArray, int value) {
        itemView.setText(Dictionary.getItem(resArray, value));
        findViewById(valueViewId).setVisibility(value > 0 ? View.VISIBLE : View.GONE);
        findViewById(addViewId).setVisibility(value == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Overload for multi-choice items whose text is already built: an empty string shows the add
     * marker, anything else shows the value row.
     */
    private void renderPersonalItemView(TextView itemView,
                                        int valueViewId, int addViewId,
                                        String ss) {
        itemView.setText(ss);
        findViewById(valueViewId).setVisibility(!CommonUtil.empty(ss) ? View.VISIBLE : View.GONE);
        findViewById(addViewId).setVisibility(!CommonUtil.empty(ss) ? View.GONE : View.VISIBLE);
    }

    private void renderBasicInfo() {
        nickView.setText(profileEdit.nickname);
        birthdayView.setText(profileEdit.birthday);
        genderView.setText(ProfileHelper.getSexualityText(profileEdit.gender));
        locationView.setText(ProfileHelper.getLocationDescription(profileEdit));
    }

    private void renderAboutMe() {
        // Falls back to a hint string when the text is empty, and shows the add icon only in that
        // case.
        aboutMeView.setText(CommonUtil.empty(profileEdit.aboutMe)
                ? getString(R.string.about_hint) : profileEdit.getAboutMe());
        aboutMeAddIcon.setVisibility(CommonUtil.empty(profileEdit.aboutMe) ? View.VISIBLE : View.GONE);
    }

    private void renderHobbies() {
        // Labels are set only when hobbies exist, so clearing every hobby leaves the labels from
        // the previous render in place.
        if (!CommonUtil.empty(profileEdit.hobbies)) {
            hobbiesView.setStaticLabels(ProfileHelper.getNewHobbyStringArray(profileEdit.hobbies));
        }
    }

    private void renderVoiceIntro() {
        // Reads the held profile rather than the clone because the voice dialog writes its result
        // to the held profile.
        Profile profile = UserInfoHolder.getInstance().getProfile();
        boolean empty = CommonUtil.empty(profile.getVoiceIntro());
        addVoiceIntroButton.setVisibility(empty ? View.VISIBLE : View.INVISIBLE);
        playVoiceIntroButton.setVisibility(!empty ? View.VISIBLE : View.INVISIBLE);
        // The length text is updated only when a length exists; otherwise the view keeps whatever
        // it showed before.
        if (!CommonUtil.empty(profile.getVoiceLength())) {
            voiceLengthView.setText(getResources().getString(R.string.voice_length_user, profile.getVoiceLength()));
        }
    }

    /**
     * Padding tops the public photos up to five, so the grid has six cells for 0 to 5 photos: with
     * 3 photos the list is head, 3 photos and 2 NO_DATA. With more than five photos nothing is
     * padded, for example 1 plus 6 gives 7 cells.
     */
    private void setAlbumEditList() {
        albumEditList.clear();
        albumEditList.add(profileEdit.getHeadImage());
        albumEditList.addAll(profileEdit.getPublicPhotoList());
        for (int i = profileEdit.getPublicPhotoList().size(); i < 5; ++i) {
            albumEditList.add(NO_DATA);
        }
    }

    private void showPhotoPopMenu() {
        // The menu is built once and reused; each click dismisses it before starting the camera or
        // gallery.
        if (photoPopMenu == null) {
            photoPopMenu = PopupMenuFactory.createPopupMenu(
                    this, R.layout.popupmenu_upload,
                    (dialog, view) -> {
                        dialog.dismiss();
                        switch (view.getId()) {
                            case R.id.photo_options_choose:
                                selectPhoto();
                                break;
                            case R.id.photo_options_take:
                                takePhoto();
                                break;
                        }
                    }, true);
        }
        photoPopMenu.show();
    }

    /**
     * Public with a request code so EasyPermissions can call it again after permission 1001 is
     * granted; 1003 plays the same role for the gallery.
     */
    @AfterPermissionGranted(1001)
    public void takePhoto() {
        imagePicker.startCamera(this, pickerCallback);
    }

    @AfterPermissionGranted(1003)
    public void selectPhoto() {
        imagePicker.startGallery(this, pickerCallback);
    }

    private void showVoiceIntroDialog() {
        // The callback copies the new voice data into the clone first, because
        // renderProfileCompletion computes the ratio from the clone.
        VoiceIntroDialog.create(this, () -> {
            // update local info
            profileEdit.setVoiceIntro(UserInfoHolder.getInstance().getProfile().getVoiceIntro());
            profileEdit.setVoiceLength(UserInfoHolder.getInstance().getProfile().getVoiceLength());
            // update views
            renderVoiceIntro();
            renderProfileCompletion();
        }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the picker first so it can finish its camera, gallery and crop
        // flows; the profile branch below only reacts to request code 2010.
        imagePicker.onActivityResult(this, requestCode, resultCode, data);

        // The result code is not checked: any returned intent that carries a "user" parcelable
        // replaces the clone. The voice intro and album are not re-rendered here because the item
        // editor does not change them.
        if (requestCode == 2010 && data != null && data.getParcelableExtra("user") != null) {
            profileEdit = data.getParcelableExtra("user");
            renderPersonalInfo();
            renderBasicInfo();
            renderHobbies();
            renderProfileCompletion();
            renderAboutMe();
        }
    }

    /**
     * Receives the cropped image and routes it by curUploadType, so avatars need a detected face
     * and album photos upload directly.
     */
    private class PickerCallback extends ConfigPickCallback {
        @Override
        public void onCropImage(Uri imageUri) {
            if (curUploadType == TYPE_AVATAR) {
                try {
                    InputImage inputImage = InputImage.fromFilePath(ProfileEditActivity.this, imageUri);
                    // Face detection reports through a JSONObject whose boolean "result" gates the
                    // upload; a missing key reads as false and shows the no-face dialog.
                    BitmapUtil.faceDetect(inputImage, object -> {
                        boolean result = object.optBoolean("result");
                        if (result) {
                            uploadImage(PhotoUtils.parseImageUri(ProfileEditActivity.this, imageUri, PHOTO_FILE), TYPE_AVATAR);
                        } else {
                            DialogFactory.showErrorDialog(ProfileEditActivity.this, R.string.face_empty);
                        }
                    });
                } catch (IOException e) {
                    // If the image cannot be read for detection, the error is only logged and
                    // nothing is uploaded.
                    Log.e(TAG, "Detect face error", e);
                }
            } else {
                uploadImage(PhotoUtils.parseImageUri(ProfileEditActivity.this, imageUri, PHOTO_FILE), TYPE_ALBUM);
            }
        }
    }

    /**
     * A null path means the cropped image could not be turned into a local file, so the user gets
     * a toast and no request is made.
     */
    private void uploadImage(String filePath, int type) {
        if (filePath == null) {
            ToastUtil.showLong(R.string.upload_image_inaccessible);
            return;
        }

        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("type", type);
        // The "file" parameter names the multipart field that carries the image, which is attached
        // under that same key below.
        params.put("file", PHOTO_FILE);

        File file = new File(filePath);

        // The file is compressed before it is attached, so the upload carries the compressed
        // version.
        BitmapUtil.compressBitmapFileForUpload(file);

        try {
            params.put(PHOTO_FILE, file);
        } catch (IOException e) {
            Log.e(TAG, "Load image file failed.", e);
        }

        NetworkService.getInstance().submitRequest(this,
                "me/upload_img",
                params, new NetworkService.OnJsonHttpResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // The server path is taken as the first element of the "file" array; a
                            // missing array or a non-string element throws and lands in the catch
                            // below, leaving local data unchanged.
                            final String path = (String) response.optJSONArray("file").get(0);
                            if (type == TYPE_AVATAR) {
                                FlurryEvents.logEvent(ProfileEditActivity.this, "Edit_profile", "type", "add_avatar");
                                updateLocalHeadImage(path);
                            } else {
                                FlurryEvents.logEvent(ProfileEditActivity.this, "Edit_profile", "type", "add_album");
                                updateLocalAlbum(path, true);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Update profile for album failed." + response);
                        }
                    }

                    @Override
                    public void onFail(JSONObject response) {
                        Log.e(TAG, "Upload image file failed." + response);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Writes the new avatar path to the held profile, the clone and the stored "profile"
     * preference so they agree, then rebuilds cell 0 and tells listeners the profile changed.
     */
    private void updateLocalHeadImage(String path) {
        UserInfoHolder.getInstance().getProfile().setHeadImage(path);
        profileEdit.setHeadImage(path);
        CougarDApp.getSharedPreferenceUtils().updatePreference("profile", "headimg", path);
        setAlbumEditList();
        albumAdapter.notifyDataSetChanged();
        EventBus.getDefault().post(new ProfileChangedEvent());
        renderProfileCompletion();
    }

    /**
     * Removal matches by path value, which is also the photo id sent in removeImage. The clone's
     * list object is then set on the held profile so both refer to the same list, and it is
     * persisted through ProfileHelper.
     */
    private void updateLocalAlbum(String path, boolean add) {
        if (add) {
            profileEdit.getPublicPhotoList().add(path);
        } else {
            profileEdit.getPublicPhotoList().remove(path);
        }
        UserInfoHolder.getInstance().getProfile().setPublicPhotoList(profileEdit.getPublicPhotoList());
        ProfileHelper.savePublicPhotos(profileEdit.getPublicPhotoList());
        setAlbumEditList();
        albumAdapter.notifyDataSetChanged();
        EventBus.getDefault().post(new ProfileChangedEvent());
        renderProfileCompletion();
    }

    /**
     * Builds a partial update: token, uid and the three location ids are always sent, and every
     * other field is added only when it differs from the held profile.
     */
    private void updateProfile() {
        final Profile localProfile = UserInfoHolder.getInstance().getProfile();

        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("uid", profileEdit.getId());
        if (localProfile.height != profileEdit.height) {
            // The server keys here differ from the field names, for example position as "p_n",
            // relationship as "r_s", match hobbies as "p_h_b", match personality as "p_o_p" and
            // hobbies as "h_b".
            params.put("height", profileEdit.getHeight());
        }

        if (localProfile.intention != profileEdit.intention) {
            params.put("intention", profileEdit.intention);
        }
        if (localProfile.figure != profileEdit.figure) {
            params.put("figure", profileEdit.figure);
        }
        if (localProfile.work != profileEdit.work) {
            params.put("work", profileEdit.work);
        }
        if (localProfile.position != profileEdit.position) {
            params.put("p_n", profileEdit.position);
        }
        if (localProfile.income != profileEdit.income) {
            params.put("income", profileEdit.income);
        }
        if (localProfile.newRelationship != profileEdit.newRelationship) {
            params.put("r_s", profileEdit.newRelationship);
        }
        if (localProfile.smoke != profileEdit.smoke) {
            params.put("smoke", profileEdit.smoke);
        }
        if (localProfile.drink != profileEdit.drink) {
            params.put("drink", profileEdit.drink);
        }

        // Reference-type fields are compared with CommonUtil.isObjectEquals, while int fields use
        // != above.
        if (!CommonUtil.isObjectEquals(localProfile.matchHobbies, profileEdit.matchHobbies)) {
            params.put("p_h_b", profileEdit.matchHobbies);
        }
        if (!CommonUtil.isObjectEquals(localProfile.matchPersonality, profileEdit.matchPersonality)) {
            params.put("p_o_p", profileEdit.matchPersonality);
        }

        // Nickname and birthday are compared with equals on the held profile's values, so both
        // must be non-null there.
        if (!localProfile.nickname.equals(profileEdit.nickname)) {
            params.put("nickname", profileEdit.nickname);
        }
        if (!localProfile.birthday.equals(profileEdit.birthday)) {
            params.put("birthday", profileEdit.getBirthday());
        }
        if (!CommonUtil.isObjectEquals(localProfile.aboutMe, profileEdit.aboutMe)) {
            params.put("about_me", profileEdit.aboutMe);
        }
        if (!CommonUtil.isObjectEquals(localProfile.hobbies, profileEdit.hobbies)) {
            params.put("h_b", profileEdit.hobbies);
        }
        // A missing country, district or city is sent as an empty string rather than left out.
        params.put("country", profileEdit.getCountry() != null ? profileEdit.getCountry().id : "");
        params.put("district", profileEdit.getDistrict() != null ? profileEdit.getDistrict().id : "");
        params.put("city", profileEdit.getCity() != null ? profileEdit.getCity().id : "");

        NetworkService.getInstance().submitRequest("me/update_profile",
                params, new NetworkService.OnJsonHttpResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Only after the server accepts the update does the clone become the held
                        // profile and listeners get notified; on failure the edits are just
                        // logged.
                        UserInfoHolder.getInstance().saveProfile(profileEdit);
                        EventBus.getDefault().post(new ProfileChangedEvent());
                        FlurryEvents.logEvent(ProfileEditActivity.this, "Edit_profile", "type", "save_profile");
                    }

                    @Override
                    public void onFail(JSONObject response) {
                        Log.e(TAG, "Update profile info failed" + response);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Grid adapter over albumEditList; cell 0 edits the avatar, NO_DATA cells add a photo, and
     * other cells delete their photo when tapped.
     */
    private class AlbumEditAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return albumEditList.size();
        }

        @Override
        public Object getItem(int position) {
            return albumEditList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final String path = albumEditList.get(position);
            // A fresh cell is inflated on every call and convertView is ignored, so no state
            // carries over between positions.
            View view1 = LayoutInflater.from(ProfileEditActivity.this).inflate(R.layout.layout_image_add, null);

            boolean empty = NO_DATA.equals(path);
            // The cover overlay appears only on the filled first cell, which marks it as the
            // avatar.
            view1.findViewById(R.id.cover).setVisibility(!empty && position <= 0 ? View.VISIBLE : View.GONE);
            ImageView editIcon = view1.findViewById(R.id.edit_icon);
            editIcon.setVisibility(empty ? View.GONE : View.VISIBLE);
            editIcon.setImageResource(position == 0 ? R.drawable.ic_edit_r : R.drawable.ic_del_r);
            ImageView addImageView = view1.findViewById(R.id.image_add);
            if (empty) {
                addImageView.setImageDrawable(null);
            } else {
                // Remote images are resolved through PhotoUtils.getMediaUrl with the signed-in
                // user's id, drawn with rounded corners and shown with a placeholder until loaded.
                Glide.with(ProfileEditActivity.this)
                        .load(PhotoUtils.getMediaUrl(path, 1, UserInfoHolder.getMyProfile().getId()))
                        .apply(RequestOptions.bitmapTransform(new RoundCornerTransform(5.0F)))
                        .placeholder(R.drawable.empty_image)
                        .into(addImageView);
            }
            addImageView.setOnClickListener(v -> {
                // Tapping the avatar replaces it rather than deleting it, and tapping an empty
                // slot adds an album photo; curUploadType is set before the menu opens because
                // PickerCallback reads it later.
                if (empty || position == 0) {
                    curUploadType = position == 0 ? TYPE_AVATAR : TYPE_ALBUM;
                    showPhotoPopMenu();
                } else {
                    // remove photo
                    removeImage(path);
                }
            });

            return view1;
        }
    }

    /**
     * The photo id sent is the stored path string from the album list, with action "delete" and
     * type 3; local data changes only after the server reports success.
     */
    private void removeImage(String photoId) {
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("action", "delete");
        params.put("photo_id", photoId);
        params.put("type", 3);
        NetworkService.getInstance().submitRequest(this,
                "me/update_img", params, new NetworkService.OnJsonHttpResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        FlurryEvents.logEvent(ProfileEditActivity.this, "Edit_profile", "type", "delete_album");
                        // update local data
                        updateLocalAlbum(photoId, false);
                    }

                    @Override
                    public void onFail(JSONObject response) {
                        // Unlike a failed upload, which is only logged, a failed delete goes
                        // through showErrorMessage and the photo stays in the grid.
                        showErrorMessage(TAG, "Remove photo failed", response);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }
}
