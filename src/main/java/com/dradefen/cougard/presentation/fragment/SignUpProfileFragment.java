/*
 * Collects the nickname, gender, birthday and avatar photo for sign-up. It restores them from, and
 * writes them back to, the RegData held by UserInfoHolder. Avatar taps open a popup that starts
 * the camera or gallery through ImagePickerEx; the cropped result reaches PickerCallback, which
 * sets avatarFile and calls showPhoto to draw it and run face detection. Edits recolor the next
 * button through renderNextButton, but only checkInput, called from onNext, decides whether goNext
 * runs. The two result overrides must forward to the picker and EasyPermissions, or neither flow
 * can finish.
 */
package com.dradefen.cougard.presentation.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.RegData;
import com.dradefen.cougard.presentation.photo.ConfigPickCallback;
import com.dradefen.cougard.presentation.photo.ImagePickerEx;
import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;
import com.dradefen.cougard.presentation.view.dialog.PopupMenuFactory;
import com.dradefen.cougard.tool.BitmapUtil;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.DateTimeUtil;
import com.dradefen.cougard.tool.FileUtils;

import java.io.File;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 注册基本信息的edit profile页面
 */
public class SignUpProfileFragment extends Fragment {
    private Unbinder unbinder;
    @BindView(R.id.reg_avatar) ImageView avatarView;
    @BindView(R.id.reg_nick) EditText nickInput;
    @BindView(R.id.reg_gender_male) View maleOptionView;
    @BindView(R.id.reg_gender_female) View femaleOptionView;
    @BindView(R.id.reg_male_icon) ImageView maleIcon;
    @BindView(R.id.reg_female_icon) ImageView femaleIcon;
    @BindView(R.id.reg_male_text) TextView maleTextView;
    @BindView(R.id.reg_female_text) TextView femaleTextView;
    @BindView(R.id.reg_birthday) TextView birthdayView;
    @BindView(R.id.reg_next) View nextButton;
    @BindView(R.id.reg_face_err) View faceErrorView;
    /**
     * Written only in showPhoto, which clears it before detection starts. checkInput refuses to continue
     * while this is false, including while detection is still pending.
     */
    private boolean isFaceDetected = false;


    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_sign_up_profile, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // Turns on cropping for the picker, so the result reaches the fragment through onCropImage
        // in PickerCallback.
        imagePicker.setCropImage(true);

        // Runs after binding because it writes into the bound views. Setting the nickname here
        // also fires onNickChange through the text watcher.
        initView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera, gallery and crop results come back to this fragment and must be passed to the
        // picker, or PickerCallback is never reached.
        imagePicker.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets EasyPermissions match a grant to request code 1001 or 1003 and re-run takePhoto or
        // pickPhotoFromGallery.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @OnClick({R.id.reg_avatar, R.id.reg_avatar_edit})
    void onAvatarEdit() {
        showPhotoAddPopupMenu();
    }

    @OnClick(R.id.reg_birthday)
    void onBirthChange() {
        // Opens the selector at the current birthday, or at a fixed default date when none is
        // chosen yet.
        String start = birthday;
        if (CommonUtil.empty(start)) {
            start = "1995-01-01";
        }
        PopupMenuFactory.createDateSelector(getActivity(), start, (b)->{
            // Keeps the raw picked string for RegData and shows it converted from
            // DateTimeUtil.stdSdf to sdfOut.
            birthday = b;
            birthdayView.setText(DateTimeUtil.timeFormat(b, DateTimeUtil.stdSdf, DateTimeUtil.sdfOut));
            renderNextButton();
        });
    }

    @OnTextChanged(value = R.id.reg_nick, callback = OnTextChanged.Callback.TEXT_CHANGED)
    void onNickChange(CharSequence text) {
        renderNextButton();
    }

    @OnClick(R.id.reg_gender_male)
    void onMaleSelected() {
        gender = 1;
        renderGender();
    }

    @OnClick(R.id.reg_gender_female)
    void onFemaleSelected() {
        gender = 2;
        renderGender();
    }

    @OnClick(R.id.reg_back)
    void onBack() {
        getActivity().onBackPressed();
    }

    @OnClick(R.id.reg_next)
    void onNext() {
        if (checkInput()) {
            goNext();
        }
    }

    private void initView() {
        // RegData outlives this page, so coming back refills the form with what goNext saved.
        RegData country = UserInfoHolder.getInstance().getRegData();
        if (!CommonUtil.empty(country.avatarFile)) {
            avatarFile = country.avatarFile;
            showPhoto();
        }

        if (!CommonUtil.empty(country.nickname)) {
            nickInput.setText(country.nickname);
        }

        if (!CommonUtil.empty((country.birthday))) {
            birthday = country.birthday;
            birthdayView.setText(DateTimeUtil.timeFormat(birthday, DateTimeUtil.stdSdf, DateTimeUtil.sdfOut));
        }

        // Copied even when it is 0, in which case renderGender leaves both options grey.
        gender = country.gender;
        renderGender();
    }

    /**
     * Checks run in a fixed order, and only the first failure is shown as an error dialog. Length
     * is measured on the untrimmed text, the pattern on the trimmed text. For example, " ab " is 4
     * characters and passes the length check, then "ab" matches the pattern. "ab1" is rejected
     * because digits are outside letters, underscore, hyphen and whitespace, and a 21-character
     * name fails the upper bound.
     */
    private boolean checkInput() {
        if (nickInput.getText().toString().length() < 2) {
            DialogFactory.showErrorDialog(getActivity(), R.string.nickname_less_char);
            return false;
        }

        if (nickInput.getText().toString().length() > 20) {
            DialogFactory.showErrorDialog(getActivity(), R.string.nickname_more_char);
            return false;
        }

        if (!nickInput.getText().toString().trim().matches("[A-Za-z_\\-\\s]+")) {
            DialogFactory.showErrorDialog(getActivity(), R.string.nickname_has_blank);
            return false;
        }

        if (gender == 0) {
            DialogFactory.showErrorDialog(getActivity(), R.string.gender_required);
            return false;
        }

        if (CommonUtil.empty(birthday)) {
            DialogFactory.showErrorDialog(getActivity(), R.string.birthday_required);
            return false;
        }

        if (CommonUtil.empty(avatarFile)) {
            DialogFactory.showErrorDialog(getActivity(), R.string.avatar_empty);
            return false;
        }

        // Also false while detection for the latest photo has not answered yet, so a tap right
        // after picking is refused.
        if (!isFaceDetected) {
            DialogFactory.showErrorDialog(getActivity(), R.string.face_empty);
            return false;
        }
        return true;
    }

    /**
     * Saves the trimmed nickname. Gender 2 goes to verification. Any other gender goes to the last
     * page only when both fine and coarse location are already granted, and to the location page
     * otherwise.
     */
    private void goNext() {
        RegData country = UserInfoHolder.getInstance().getRegData();
        country.nickname = nickInput.getText().toString().trim();
        country.birthday = birthday;
        country.gender = gender;
        country.avatarFile = avatarFile;

        if (gender == 2) {
            Navigation.findNavController(avatarView).navigate(R.id.action_signUpProfile_to_Verify);
        }
        else {
            if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                Navigation.findNavController(avatarView).navigate(R.id.action_signUpProfile_to_Last);
            } else {
                Navigation.findNavController(avatarView).navigate(R.id.action_signUpProfile_to_Loc);
            }
        }
    }

    /*
        handles the photo once it has been cropped
     */
    private class PickerCallback extends ConfigPickCallback {
        /**
         * An inner class, so it can reach avatarFile and showPhoto. It turns the cropped URI into
         * a local file through PhotoUtils, and showing it restarts face detection.
         */
        @Override
        public void onCropImage(Uri uri) {
            avatarFile = new File(PhotoUtils.parseImageUri(getActivity(), uri, "photo_file"));
            showPhoto();
        }
    }

    private final ImagePickerEx imagePicker = new ImagePickerEx();
    private final PickerCallback pickerCallback = new PickerCallback();

    /**
     * EasyPermissions also calls this again once request code 1001 is granted. The activity check
     * skips the camera if the fragment is no longer attached.
     */
    @AfterPermissionGranted(1001)
    public void takePhoto() {
        if (getActivity() != null) {
            imagePicker.startCamera(this, pickerCallback);
        }
    }

    @AfterPermissionGranted(1003)
    public void pickPhotoFromGallery() {
        if (getActivity() != null) {
            imagePicker.startGallery(this, pickerCallback);
        }
    }

    /**
     * avatarFile and birthday stay unset until chosen, which checkInput and renderNextButton test
     * with CommonUtil.empty. gender is 0 for none, 1 for male, 2 for female.
     */
    private File avatarFile;
    private String birthday;
    private int gender;

    private void showPhoto() {
        // Both Glide caches are off, so a new crop written to the same path is not served from an
        // earlier load.
        RequestBuilder<Drawable> requestBuilder = Glide
                .with(getActivity())
                .load(FileUtils.getFilePath(avatarFile))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .circleCrop()
                .placeholder(R.drawable.empty_avatar);

        requestBuilder.into(avatarView);

        // Cleared before detection starts so a previous photo's result cannot let checkInput pass.
        isFaceDetected = false;
        // If another photo replaces avatarFile before this callback runs, the reference comparison
        // drops the stale result.
        final File detectedFile = avatarFile;
        BitmapUtil.faceDetect(avatarFile, json->{
            if (detectedFile != avatarFile) {
                return;
            }
            // optBoolean gives false when "result" is absent, which counts as no face.
            isFaceDetected = json.optBoolean("result");
            // unbind nulls faceErrorView, so a result arriving after the view is destroyed only
            // updates the flag.
            if (faceErrorView!=null) {
                faceErrorView.setVisibility(isFaceDetected ? View.GONE : View.VISIBLE);
            }
        });

        renderNextButton();
    }

    private void showPhotoAddPopupMenu() {
        // The popup is dismissed first; ids other than the two options only close it.
        PopupMenuFactory.createPopupMenu(getActivity(), R.layout.popupmenu_upload, (plus,v)->{
                plus.dismiss();
                switch (v.getId()) {
                case R.id.photo_options_choose:
                    pickPhotoFromGallery();
                    break;
                case R.id.photo_options_take:
                    takePhoto();
                    break;
                }
        }, true).show();
    }

    /**
     * The chosen option gets the gradient background, white icon and white text, and the other is
     * greyed. With gender 0, both stay grey.
     */
    private void renderGender() {
        maleOptionView.setBackgroundResource(gender == 1 ? R.drawable.layout_border_gradiet_c28 : R.drawable.layout_border_gray_c28);
        maleIcon.setImageResource(gender == 1 ? R.drawable.ic_male_w : R.drawable.ic_male_g);
        maleTextView.setTextColor(getResources().getColor(gender == 1 ? R.color.white : R.color.gray_999999));

        femaleOptionView.setBackgroundResource(gender == 2 ? R.drawable.layout_border_gradiet_c28 : R.drawable.layout_border_gray_c28);
        femaleIcon.setImageResource(gender == 2 ? R.drawable.ic_female_w : R.drawable.ic_female_g);
        femaleTextView.setTextColor(getResources().getColor(gender == 2 ? R.color.white : R.color.gray_999999));
    }

    /**
     * Only the background changes: gradient once the nickname, birthday text and avatar are
     * present, grey otherwise. Gender and face detection are not considered, and taps still reach
     * onNext.
     */
    private void renderNextButton() {
        boolean enable = !CommonUtil.empty(nickInput.getText())
                && !CommonUtil.empty(birthdayView.getText())
                && !CommonUtil.empty(avatarFile);

        nextButton.setBackgroundResource(enable? R.drawable.layout_border_gradiet_c28 : R.drawable.layout_border_gray2_c28);
    }
}
