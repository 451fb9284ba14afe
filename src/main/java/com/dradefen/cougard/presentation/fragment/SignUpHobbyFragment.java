/*
 * Last registration step: the user picks hobbies, then one multipart request to "me/sign_up"
 * carries everything gathered in RegData plus the cropped avatar file. A response with both a user
 * id and a token leads to saving credentials, the session and a local Profile, marking the app
 * authenticated, sending the device token and opening the home screen. A failure with a positive
 * error code shows its message. Other failures close the activity and open the login screen
 * prefilled with the email and password.
 */
package com.dradefen.cougard.presentation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.Profile;
import com.dradefen.cougard.bean.RegData;
import com.dradefen.cougard.network.ErrorCode;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.notification.DeviceTokenManager;
import com.dradefen.cougard.presentation.activity.HomeActivity;
import com.dradefen.cougard.presentation.activity.LoginActivity;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.view.WrappedLabelLayout;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;
import com.dradefen.cougard.tool.BitmapUtil;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.FileUtils;
import com.dradefen.cougard.tool.MD5Util;
import com.dradefen.cougard.tool.ProfileHelper;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

public class SignUpHobbyFragment
    extends ToolbarFragment
    implements View.OnClickListener
{

    public static final String TAG = "SignUpHobbyFragment";

    /**
     * One name serves two purposes: it is sent as the "headimg" value and is also the part name
     * under which the image file is attached.
     */
    private static final String PHOTO_FILE = "avatar_image";     // avatar image

    //************* widgets ****************
    private WrappedLabelLayout hobbySelector;
    private TextView doneButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_signup_hobby, container, false);
        toolbarTitleId = R.id.toolbar_title;
        mToolbar = root.findViewById(R.id.main_toolbar);
        initView(root);
        return root;
    }

    @Override
    protected void setBackNavigation() {
        mToolbar.setNavigationIcon(R.drawable.back_icon);
        // The back arrow rebuilds the previous "about me" step as a new SignUpMoreFragment instead
        // of returning to an existing instance.
        mToolbar.setNavigationOnClickListener(view -> toFragment(R.id.fragment_registration, new SignUpMoreFragment(), false));
    }

    //============================= get view interface implementation ==================================
    private void initView(View root) {
        hobbySelector = root.findViewById(R.id.sign_up_hobby_select);
        hobbySelector.setLabels(getResources().getStringArray(R.array.hobby_list));
        hobbySelector.setOnSelectedListener(()->onValueChange());
        doneButton = root.findViewById(R.id.sign_up_next_button);
    }

    /**
     * This runs only from the selection listener, so until the first selection the done button
     * keeps the state set in the layout.
     */
    private void onValueChange() {
        if (!CommonUtil.empty(hobbySelector.getSelectedList())) {
            doneButton.setBackgroundResource(R.drawable.layout_border_white_cc_solid);
            doneButton.setTextColor(getResources().getColor(R.color.reg_bg));
            doneButton.setOnClickListener(this);
        } else {
            doneButton.setBackgroundResource(R.drawable.layout_border_white_cc_disable);
            doneButton.setTextColor(getResources().getColor(R.color.reg_bg2));
            doneButton.setOnClickListener(null);
        }
    }
    //============================ vaidate methods ===========================================
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sign_up_next_button) {
            if (checkInput()) {
                createAccount();
            }
        }
    }

    /**
     * Repeats the non-empty rule that enabling the button already applies, and reports it in a
     * dialog.
     */
    private boolean checkInput() {
        if (CommonUtil.empty(hobbySelector.getSelectedList())) {
            DialogFactory.showErrorDialog(getActivity(), getString(R.string.hobby_empty));
            return false;
        }
        return true;
    }
    //============================= account created process ==================================
    private void createAccount() {
        // Declared final because the response callback reads it to save credentials or pass them
        // on to the login screen.
        final RegData regData = UserInfoHolder.getInstance().getRegData();
        RequestParams params = new RequestParams();
        params.put("email", regData.email);
        // Only an MD5 hash of the password goes into the request. The plain password stays in
        // RegData and is used later by createAuthToken and toLoginPage.
        params.put("password", MD5Util.getMD5_32(regData.password));
        params.put("gender", regData.gender);
        params.put("nickname", regData.nickname);
        params.put("birthday", regData.birthday);
        params.put("about_me", regData.aboutMe);
        params.put("relationship", regData.relationship);
        // The hobby set is taken from the live selector here, not from RegData.
        params.put("hobbies", ProfileHelper.getHobbyStringFromList(hobbySelector.getSelectedList()));
        // Country, district and city are optional, and only their ids are sent when present.
        if (!CommonUtil.empty(regData.country))
            params.put("country", regData.country.id);
        if (!CommonUtil.empty(regData.district))
            params.put("district", regData.district.id);
        if (!CommonUtil.empty(regData.city))
            params.put("city", regData.city.id);
        /***** avatar image *****/
        params.put("headimg", PHOTO_FILE);
        try {
            // Reads the cropped avatar from "crop_image.jpg" and compresses it before attaching
            // it. If the file is not found, an error dialog is shown and no request is sent at
            // all.
            File imageFile = FileUtils.getFile("crop_image.jpg", getActivity());
            BitmapUtil.compressBitmapFileForUpload(imageFile);
            params.put(PHOTO_FILE, imageFile);
        } catch (FileNotFoundException e) {
            DialogFactory.showErrorDialog(getActivity(), R.string.photo_upload_error);
            return;
        }
        NetworkService.getInstance().submitRequest(getActivity(),"me/sign_up", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                // Missing keys default to empty strings, so a response without user_id or token
                // falls into the error branch.
                String userId = response.optString("user_id", "");
                String jwsToken = response.optString("token", "");
                String headImage = response.optString("headimg", "");
                if (!CommonUtil.empty(userId) && !CommonUtil.empty(jwsToken)) {
                    // save authenticated token
                    createAuthToken(regData.email, regData.password);

                    // Runs only after the credentials are saved. It stores the session token,
                    // builds the Profile and then leaves for the home screen.
                    tasksAfterSignUp(userId, jwsToken, headImage);

                } else {
                    showErrorMessage(TAG, R.string.register_error, response);
                }
            }

            @Override
            public void onFail(JSONObject response) {
                int errorCode = response.optInt("error_code", 0);
                // A positive code maps to a specific message. A code of 0 or none finishes this
                // activity and opens login with the plain credentials.
                if (errorCode > 0) {
                    DialogFactory.showErrorDialog(getActivity(), ErrorCode.getErrorMessageResource(errorCode));
                } else {
                    getActivity().finish();
                    toLoginPage(regData.email, regData.password);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }
    //==================== tasks after a new account is created ================
    private void tasksAfterSignUp(String userId, String token, String headImage) {
        // save session
        SessionManager.setSessionId(token);
        // create profile
        createProfile(userId, headImage);
        // mark as authenticated
        CougarDApp.getAuthenManager().onAuthenticated();
        // send device token to the server for push
        DeviceTokenManager.sendToken(getActivity());
        // go to home page
        toHomePage();
    }
    //================================= create authen token
    private void createAuthToken(String email, String pwd) {
        // Receives the plain password, not the hash that was sent to the server.
        CougarDApp.getAuthenManager().saveAuthToken(email, pwd);
    }

    /**
     * Builds the local profile from RegData plus the server's user id and head image value.
     * Hobbies are read from the selector again, so this must run while the view is still in place.
     */
    private void createProfile(String userId, String returnImg) {
        RegData regData = UserInfoHolder.getInstance().getRegData();
        Profile profile = new Profile();
        profile.setId(userId);
        profile.setGender(regData.gender);
        profile.setNickname(regData.nickname);
        profile.setBirthday(regData.birthday);
        profile.setCountry(regData.country);
        profile.setDistrict(regData.district);
        profile.setCity(regData.city);
        profile.setHeadImage(returnImg);
        profile.setAboutMe(regData.aboutMe);
        profile.setHobby(ProfileHelper.getHobbyStringFromList(hobbySelector.getSelectedList()));
        UserInfoHolder.getInstance().saveProfile(profile);
    }
    //=============================== intents to other pages =======================================
    private void toHomePage() {
        Intent intent = new Intent (getActivity(), HomeActivity.class);
        ((BaseActivity)getActivity()).startNextActivity(intent);
    }

    private void toLoginPage(String email, String password) {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // The email and plain password travel as intent extras.
        intent.putExtra("email", email);
        intent.putExtra("password", password);
        ((BaseActivity)getActivity()).startNextActivity(intent);
    }
}
