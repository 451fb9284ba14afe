/*
 * Final sign-up screen: it collects one relationship choice and up to five hobbies, then posts the
 * whole registration to "me/sign_up". The request also carries the RegData that earlier steps left
 * in UserInfoHolder. The done button's background tracks whether both choices are made, and onDone
 * will not submit until they are. On a successful response it stores credentials, the session and
 * a local Profile, then moves to HomeActivity. On failure it either shows an error dialog or, when
 * no positive error code comes back, opens LoginActivity prefilled with the entered email and
 * password.
 */
package com.dradefen.cougard.presentation.fragment;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.Profile;
import com.dradefen.cougard.bean.RegData;
import com.dradefen.cougard.network.ErrorCode;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.network.NetworkStatusManager;
import com.dradefen.cougard.notification.DeviceTokenManager;
import com.dradefen.cougard.presentation.activity.HomeActivity;
import com.dradefen.cougard.presentation.activity.LoginActivity;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.view.WrappedLabelLayout;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;
import com.dradefen.cougard.tool.BitmapUtil;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.MD5Util;
import com.dradefen.cougard.tool.ProfileHelper;
import com.dradefen.cougard.tool.UiViewHelper;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;

import org.json.JSONObject;

public class SignUpLastFragment extends Fragment {
    @BindView(R.id.reg_relation_layout)
    WrappedLabelLayout relationLayout;

    @BindView(R.id.reg_prefer_layout)
    WrappedLabelLayout hobbyLayout;

    @BindView(R.id.reg_prefer_count)
    TextView hobbyCountView;

    @BindView(R.id.reg_done)
    View doneButton;

    @BindView(R.id.reg_step_base)
    TextView stepBaseView;

    @BindView(R.id.reg_step_num)
    TextView stepNumberView;

    private Unbinder unbinder;
    /**
     * Selected relationship as the label index plus one, so 0 means nothing is chosen yet; it is
     * sent as "r_s" and stored on the Profile.
     */
    private int relationship;

    /**
     * Multipart field name under which the avatar file is uploaded; the "headimg" parameter
     * carries this same name.
     */
    private static final String PHOTO_FILE = "avatar_image";
    private static final String VIDEO_FILE = "vf_video_file";

    public SignUpLastFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sign_up_last, container, false);

        // Binding has to happen before the init methods, because they use the bound layouts; the
        // Unbinder is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        initRelationOptions();
        initHobbyOptions();
        initStepNumber();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; unbinding the same Unbinder a second time throws
        // IllegalStateException.
        unbinder.unbind();
    }

    @OnClick(R.id.reg_back)
    void onBack() {
        getActivity().onBackPressed();
    }

    @OnClick(R.id.reg_done)
    void onDone() {
        // These are the same two conditions renderDoneButton uses for the highlighted background,
        // so a grey button never submits.
        if (relationship <= 0 || hobbyLayout.getSelectedList().isEmpty()) {
            return;
        }

        createAccount();
    }

    private void initRelationOptions() {
        relationLayout.setRadioMode(true);
        relationLayout.setLabels(getResources().getStringArray(R.array.relationship_list));
        relationLayout.setOnSelectedListener(() -> {
            if (!relationLayout.getSelectedList().isEmpty()) {
                // Radio mode leaves at most one index selected, so the loop just picks it up;
                // choosing the first label gives relationship 1. If the selection becomes empty,
                // the field keeps its previous value.
                for (int index : relationLayout.getSelectedList()) {
                    relationship = index + 1;
                }
            }
            renderDoneButton();
        });
    }

    private void initHobbyOptions() {
        hobbyLayout.setRadioMode(false);
        // Caps the multi-select at five hobbies; the count label is refreshed with the current
        // size after every change.
        hobbyLayout.setMaxSelectedCount(5);
        hobbyLayout.setLabels(getResources().getStringArray(R.array.match_hobby_list));
        hobbyLayout.setOnSelectedListener(() -> {
            renderDoneButton();
            hobbyCountView.setText(getString(R.string.hobby_count, hobbyLayout.getSelectedList().size()));
        });
    }

    private void initStepNumber() {
        // Registrations with gender 2 have one extra step, so this screen shows as step 05 of 05
        // for them and 04 of 04 otherwise.
        boolean showVerify = UserInfoHolder.getInstance().getRegData().gender == 2;
        stepBaseView.setText(showVerify ? "/05" : "/04");
        stepNumberView.setText(showVerify ? "05" : "04");
    }


    private void renderDoneButton() {
        doneButton.setBackgroundResource(relationship > 0 && !hobbyLayout.getSelectedList().isEmpty() ? R.drawable.layout_border_gradiet_c28 : R.drawable.layout_border_gray2_c28);
    }


    private void createAccount() {
        RegData regData = UserInfoHolder.getInstance().getRegData();

        RequestParams params = new RequestParams();
        params.put("email", regData.email);
        // Only the MD5 hash of the password goes into the request; the plain value stays in
        // RegData for saveAuthToken and the login fallback.
        params.put("password", MD5Util.getMD5_32(regData.password));
        params.put("gender", regData.gender);
        params.put("nickname", regData.nickname);
        params.put("birthday", regData.birthday);
        params.put("r_s", relationship);
        // ProfileHelper turns the hobby indices into one string; createProfile computes the same
        // string for the local Profile.
        params.put("h_b", ProfileHelper.getHobbyStringFromList(hobbyLayout.getSelectedList()));

        Location lastLocation = CougarDApp.getLocationManager().getLocation();
        // Coordinates are optional: without a last known location, the "long" and "lat" keys are
        // left out.
        if (lastLocation != null) {
            params.put("long", lastLocation.getLongitude());
            params.put("lat", lastLocation.getLatitude());
        }

        // upload avatar file
        params.put("headimg", PHOTO_FILE);
        try {
            // The avatar is prepared for upload before it is attached; a missing file shows a
            // dialog and returns before any request is sent.
            BitmapUtil.compressBitmapFileForUpload(regData.avatarFile);
            params.put(PHOTO_FILE, regData.avatarFile);
        } catch (FileNotFoundException exception) {
            DialogFactory.showErrorDialog(getActivity(), R.string.photo_upload_error);
            return;
        }

        // VPN status
        params.put("v_d", NetworkStatusManager.isVPNActive(getActivity()) ? 1 : 0);

        // Verify-video details are saved to preferences before the request runs, so they persist
        // even if sign-up then fails. This only happens for gender 2 with a non-empty verifyFile.
        if (regData.gender == 2 && !CommonUtil.empty(regData.verifyFile)) {
            CougarDApp.getSharedPreferenceUtils().updatePreference("verify_video", "file", regData.verifyFile.getPath());
            CougarDApp.getSharedPreferenceUtils().updatePreference("verify_video", "verify_action", regData.verifyAction);
        }

        NetworkService.getInstance().submitRequest(getActivity(), "me/sign_up", params, new NetworkService.OnJsonHttpResponseCallBack() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onFail(JSONObject errorResponse) {
                // A missing error_code reads as 0.
                int errorCode = errorResponse.optInt("error_code", 0);
                // A positive code maps to a message resource; anything else closes this activity
                // and opens login with the entered email and password.
                if (errorCode > 0) {
                    DialogFactory.showErrorDialog(getActivity(), ErrorCode.getErrorMessageResource(errorCode));
                } else {
                    getActivity().finish();
                    toLoginPage(regData.email, regData.password);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                String userId = response.optString("user_id", "");
                String authToken = response.optString("token", "");
                String headImage = response.optString("headimg","");

                // Both user_id and token must be non-empty, otherwise the response is shown as an
                // error message; headimg may be empty.
                if (!CommonUtil.empty(userId) && !CommonUtil.empty(authToken)) {
                    // Stores the email and raw password with the auth manager before the session
                    // and profile are set up.
                    createAuthToken(regData.email, regData.password);
                    tasksAfterSignUp(userId, authToken, headImage);
                } else {
                    UiViewHelper.showErrorMessage(getActivity(), response);
                }
            }
        });
    }

    /**
     * Runs after a successful sign-up: session id first, then the local profile, auth state, a
     * cleared match list, the device token and the registration time in milliseconds. toHomePage
     * is last because it finishes the activity that the earlier calls use as context.
     */
    private void tasksAfterSignUp(String userId, String authToken, String avatarUrl) {
        SessionManager.setSessionId(authToken);
        createProfile(userId, avatarUrl);
        CougarDApp.getAuthenManager().onAuthenticated();
        CougarDApp.getMatchListService().clear();
        DeviceTokenManager.sendToken(getActivity());
        CougarDApp.getSharedPreferenceUtils().updatePreference("flags", "reg_time", System.currentTimeMillis());
        toHomePage();
    }

    /**
     * The first parameter is named userId, but createAccount passes the email.
     */
    private void createAuthToken(String userId, String password) {
        CougarDApp.getAuthenManager().saveAuthToken(userId, password);
    }

    private void createProfile(String userId, String avatarUrl) {
        RegData regData = UserInfoHolder.getInstance().getRegData();
        // Builds the profile from RegData and this screen's selections; only the id and avatar URL
        // come from the response.
        Profile profile = new Profile();
        profile.setId(userId);
        profile.setGender(regData.gender);
        profile.setNickname(regData.nickname);
        profile.setBirthday(regData.birthday);
        profile.setHeadImage(avatarUrl);
        profile.newRelationship = relationship;
        profile.hobbies = ProfileHelper.getHobbyStringFromList(hobbyLayout.getSelectedList());
        UserInfoHolder.getInstance().saveProfile(profile);
    }

    private void toHomePage() {
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        ((BaseActivity) getActivity()).startNextActivity(intent);
        // Finishing removes the sign-up activity from the back stack once HomeActivity is started.
        getActivity().finish();
    }

    private void toLoginPage(String userId, String password) {
        // The cast for startNextActivity requires the host activity to be a BaseActivity. This
        // method does not finish the activity itself; onFail does that before calling it.
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("email", userId);
        intent.putExtra("password", password);
        ((BaseActivity) getActivity()).startNextActivity(intent);
    }
}
