/*
 * Runs the second sign-up step, which collects an email, a password, a country/state/city location
 * and a cropped avatar photo, then asks the server whether the email is free before moving on. The
 * fields are prefilled from the shared RegData in UserInfoHolder when the view is created and
 * again on every resume; the location can also come from the picker or from a device location
 * lookup. Every text, location or photo change calls onValueChange to restyle the next button. A
 * click on that button runs checkValues, then checkEmail posts to "me/check_email", and only its
 * success path reaches goNextStep, which writes the values back into RegData and opens the next
 * step.
 */
package com.dradefen.cougard.presentation.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.Location;
import com.dradefen.cougard.bean.LocationNode;
import com.dradefen.cougard.bean.RegData;
import com.dradefen.cougard.location.LocalLocationManager;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.activity.SignUpActivity;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.activity.base.OnActivityResultCallback;
import com.dradefen.cougard.presentation.photo.ImageLoaderHelper;
import com.dradefen.cougard.presentation.photo.PhotoManager;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;
import com.dradefen.cougard.presentation.view.dialog.PopupMenuFactory;
import com.dradefen.cougard.presentation.view.dialog.plus.DialogPlus;
import com.dradefen.cougard.presentation.view.textinput.ExtendEditText;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.FileUtils;
import com.dradefen.cougard.tool.ProfileHelper;
import com.loopj.android.http.RequestParams;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import org.json.JSONObject;

public class SignUpSecondFragment extends ToolbarFragment implements TextWatcher, View.OnClickListener, OnActivityResultCallback,
        LocalLocationManager.LocationCallback {

    public static final String TAG = "SignUpSecondFragment";

    private final static String PHOTO_FILE = "avatar_image";

    //views
    private ImageView avatarView;
    private ExtendEditText emailInput;
    private ExtendEditText passwordInput;
    private ExtendEditText locationInput;
    private TextView nextButton;

    //tempData
    LocationNode country;
    /**
     * Together with country above and city below, this is replaced as a set by RegData, the
     * location picker or a location result; an empty country is what lets initData and
     * onLocationReceived fill all three.
     */
    LocationNode state;
    LocationNode city;
    /**
     * Set only by showPhoto, always to the crop_image.jpg file; a non-empty value is required both
     * to style the next button as ready and to pass checkValues.
     */
    private File avatarFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup_second, container, false);
        toolbarTitleId = R.id.toolbar_title;
        mToolbar = view.findViewById(R.id.main_toolbar);
        initView(view);

        // initData reads the input views, so it must follow initView. onResume calls it again, so
        // it runs twice on first display; fields are filled only when empty, but initLocation can
        // be requested twice.
        initData();
        return view;
    }

    @Override
    public void onStart() {
        // The cast below requires the host to be a SignUpActivity; any other host throws
        // ClassCastException here.
        super.onStart();
        ((SignUpActivity) getActivity()).setActiveFragment(this);
    }

    /**
     * initData runs again on every resume. It only fills fields that are still empty, so edits made
     * before leaving for the photo screens are kept.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    protected void setBackNavigation() {
        mToolbar.setNavigationIcon(R.drawable.back_icon);
        // Returns to a fresh first-step fragment. Values typed here stay out of RegData, because
        // only goNextStep writes them.
        mToolbar.setNavigationOnClickListener(v -> SignUpSecondFragment.this.toFragment(R.id.fragment_registration, new SignUpFragment(), false));
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView(View view) {
        avatarView = view.findViewById(R.id.sign_up_avatar);
        avatarView.setOnClickListener(this);

        emailInput = view.findViewById(R.id.sign_up_email_input);
        emailInput.setTextChangeListener(this);

        passwordInput = view.findViewById(R.id.sign_up_password_input);
        passwordInput.setTextChangeListener(this);

        locationInput = view.findViewById(R.id.sign_up_location_input);
        // On ACTION_DOWN the picker opens preset with the current three nodes; its callback
        // replaces all three, rewrites the field text and restyles the button. The listener
        // returns true for every event, so each touch is consumed here.
        locationInput.setInnerOnTouchListener((View v, MotionEvent event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                PopupMenuFactory.createLocationSelector(getActivity(), country, state, city,
                        (LocationNode country, LocationNode state, LocationNode city) -> {
                            this.country = country;
                            this.state = state;
                            this.city = city;
                            locationInput.setText(ProfileHelper.getLocationDescription(country, state, city));
                            onValueChange();
                        });
            }
            return true;
        });

        nextButton = view.findViewById(R.id.sign_up_next_button);
        nextButton.setOnClickListener(this);
    }

    private void initData() {
        RegData regData = UserInfoHolder.getInstance().getRegData();
        // RegData values go in only when the field is still empty, so text the user changed before
        // leaving for the camera or gallery is kept.
        if (!CommonUtil.empty(regData.email) && CommonUtil.empty(emailInput.getText())) {
            emailInput.setText(regData.email);
        }
        if (!CommonUtil.empty(regData.password) && CommonUtil.empty(passwordInput.getText())) {
            passwordInput.setText(regData.password);
        }
        // The photo is reloaded from the fixed crop file in showPhoto; the File stored in RegData
        // is only checked for emptiness.
        if (!CommonUtil.empty(regData.avatarFile)) {
            showPhoto();
        }
        // Saved data counts only when both country and city are present, while the district may be
        // empty. Nodes already chosen in this fragment are not overwritten.
        if (!CommonUtil.empty(regData.country) && !CommonUtil.empty(regData.city)) {
            if (CommonUtil.empty(country)) {
                country = regData.country;
                state = regData.district;
                city = regData.city;
                locationInput.setText(ProfileHelper.getLocationDescription(regData.country, regData.district, regData.city));
            }
        } else {
            // This branch also runs when the picker has already set a country; the lookup still
            // happens, but onLocationReceived ignores the result in that case.
            initLocation();
        }
        onValueChange();
    }

    private void initLocation() {
        CougarDApp.getLocationManager().callGetLocationTask(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        onValueChange();
    }


    /**
     * Errors are cleared first, then the checks run in order and stop at the first failure, so at
     * most one message shows. The password length uses the untrimmed text and must be 6 to 16
     * characters inclusive: 5 fails as too short, 16 passes, 17 fails as too long. The location
     * check looks only at the field text. A missing avatar gets a dialog instead of a field error.
     */
    private boolean checkValues() {
        clearErrorMessages();
        if (CommonUtil.empty(emailInput.getText())) {
            emailInput.setErrorText(R.string.email_empty);
            return false;
        }
        // The format test uses the trimmed text, and the trimmed text is what gets sent and
        // stored.
        if (!CommonUtil.isEmail(emailInput.getText().trim())) {
            emailInput.setErrorText(R.string.email_format_error);
            return false;
        }
        if (passwordInput.getText().length() < 6) {
            passwordInput.setErrorText(R.string.password_less_6_char);
            return false;
        }
        if (passwordInput.getText().length() > 16) {
            passwordInput.setErrorText(R.string.password_more_16_char);
            return false;
        }

        if (CommonUtil.empty(locationInput.getText())) {
            locationInput.setErrorText(R.string.location_required);
            return false;
        }

        if (CommonUtil.empty(avatarFile)) {
            DialogFactory.showErrorDialog(getActivity(), R.string.avatar_empty);
            return false;
        }
        return true;
    }

    private void clearErrorMessages() {
        emailInput.setErrorText("");
        passwordInput.setErrorText("");
        locationInput.setErrorText("");
    }


    /**
     * Only the look of the button changes here. It stays clickable, so a click on a "disabled"
     * button still runs checkValues and shows the first error.
     */
    private void onValueChange() {
        if (!CommonUtil.empty(emailInput.getText())
                && !CommonUtil.empty(passwordInput.getText())
                && !CommonUtil.empty(locationInput.getText())
                && !CommonUtil.empty(avatarFile)) {
            nextButton.setBackgroundResource(R.drawable.layout_border_white_cc_solid);
            nextButton.setTextColor(getResources().getColor(R.color.reg_bg));
        } else {
            nextButton.setBackgroundResource(R.drawable.layout_border_white_cc_disable);
            nextButton.setTextColor(getResources().getColor(R.color.reg_bg2));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_up_avatar:
                showPhotoAddPopupMenu();
                break;
            case R.id.sign_up_next_button:
                if (checkValues()) {
                    checkEmail();
                }
                break;
        }

    }


    private void showPhotoAddPopupMenu() {
        // The dialog is dismissed before the camera or gallery is launched. Taps on any other view
        // only close it.
        PopupMenuFactory.createPopupMenu(getActivity(), R.layout.popmenu_photo_options, (DialogPlus dialog, View view) -> {
            dialog.dismiss();
            switch (view.getId()) {
                case R.id.photo_options_choose:
                    pickPhotoFromGallery();
                    break;
                case R.id.photo_options_take:
                    takePhoto();
                    break;
                default:
                    break;
            }
        }, true).show();
    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {
        // Both the camera and the gallery results are handed to cropImage with this fragment as
        // the callback, so the crop result comes back here as UCrop.REQUEST_CROP and ends in
        // showPhoto. The camera path takes its Uri from PhotoManager, and the gallery path takes
        // it from the result intent.
        switch (requestCode) {
            // photo taken with the camera
            case 1001:
                PhotoManager.getInstance().cropImage((BaseActivity) getActivity(), PhotoManager.getTakePhotoUri(getActivity()), this);
                break;
            // photo picked from the gallery
            case 1002:
                PhotoManager.getInstance().cropImage((BaseActivity) getActivity(), data.getData(), this);
                break;
            // cropping finished
            case UCrop.REQUEST_CROP:
                showPhoto();
                break;
            default:
                break;
        }
    }

    private void takePhoto() {
        PhotoManager.getInstance().takePhoto((BaseActivity) getActivity(), this);
    }

    private void pickPhotoFromGallery() {
        PhotoManager.getInstance().selectPhoto((BaseActivity) getActivity(), this);
    }

    private void showPhoto() {
        // The loader cache is cleared because the avatar is always read from this one path.
        // Otherwise an earlier image cached for that path could be shown instead of the new crop.
        avatarFile = FileUtils.getFile("crop_image.jpg", getActivity());
        ImageLoaderHelper.clearCache();
        ImageLoaderHelper.showCircleImage(getActivity(), FileUtils.getFilePath(avatarFile), avatarView, R.drawable.empty_avatar);
        onValueChange();
    }


    /**
     * The trimmed email is sent. A missing error_code defaults to 0 and so gets the generic
     * network dialog; only code 104 is reported on the field as an existing email. A cancel does
     * nothing.
     */
    private void checkEmail() {
        RequestParams params = new RequestParams();
        params.put("email", emailInput.getText().trim());
        NetworkService.getInstance().submitRequest(getActivity(), "me/check_email", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                goNextStep();
            }

            @Override
            public void onFail(JSONObject jsonObject) {
                int errorCode = jsonObject.optInt("error_code", 0);
                if (errorCode == 104) {
                    emailInput.setErrorText(R.string.email_exists);
                } else {
                    DialogFactory.showErrorDialog(getActivity(), R.string.network_error);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }


    private void goNextStep() {
        // This is the only place the screen's values reach RegData. The email is stored trimmed,
        // while the password is stored exactly as typed.
        RegData regData = UserInfoHolder.getInstance().getRegData();
        regData.email = emailInput.getText().trim();
        regData.password = passwordInput.getText();
        regData.country = country;
        regData.district = state;
        regData.city = city;
        regData.avatarFile = avatarFile;
        // RegData is updated even when the fragment is no longer showing, so the values survive;
        // only the transition to SignUpMoreFragment is skipped.
        if (isShowing) {
            toFragment(R.id.fragment_registration, new SignUpMoreFragment(), true);
        }
    }


    @Override
    public void onLocationReceived(Location location) {
        // A null result is ignored. A result that arrives after a country is already set, whether
        // from RegData or the picker, is also ignored, so a late lookup never overwrites a choice.
        if (location != null && CommonUtil.empty(country)) {
            country = location.getCountry();
            state = location.getState();
            city = location.getCity();
            locationInput.setText(ProfileHelper.getLocationDescription(country, state, city));
            onValueChange();
        }
    }
}
