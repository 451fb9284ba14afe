/*
 * Sign-up step that asks for location access before moving on to the final step. The allow button
 * requests fine and coarse location through EasyPermissions under request code 904. goNext runs
 * once both are granted, or at once if they are already held; the cancel button skips ahead
 * without them. When the system will no longer show its prompt, a dialog offers the app settings
 * page instead. onStart relabels the button, so a grant made there shows up on return.
 */
package com.dradefen.cougard.presentation.fragment;

import android.Manifest;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;
import com.dradefen.cougard.tool.CommonUtil;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class SignUpLocationFragment extends Fragment {
    @BindView(R.id.reg_loc_allow)
    TextView allowButton;

    @BindView(R.id.reg_step_base)
    TextView stepBaseView;

    @BindView(R.id.reg_step_num)
    TextView stepNumberView;

    private Unbinder unbinder;

    /**
     * Both must be granted for hasLocationPermission to return true.
     */
    private static final String[] locationPerms = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public SignUpLocationFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sign_up_loc, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        initStepNumber();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the label updates after returning from the settings screen.
        renderAllowButton();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets EasyPermissions call goNext, the @AfterPermissionGranted(904) method, once all
        // requested permissions are granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        if (requestCode == 904 && !hasLocationPermission()
                && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            // the system will not ask again, offer to open the app settings page
            DialogFactory.showCustomAlertDialog(getActivity(), getString(R.string.alert), getString(R.string.location_perm_tip), R.string.go_settings, (dialog, which) -> {
                CommonUtil.goSystemSetting(getActivity(), Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            }, R.string.cancel, (dialog, which) -> {

            });
        }
    }

    @OnClick(R.id.reg_back)
    void onBack() {
        getActivity().onBackPressed();
    }

    @OnClick(R.id.reg_loc_allow)
    void onAllow() {
        // With permission already held, the button just advances; renderAllowButton has then
        // labelled it "next".
        if (hasLocationPermission()) {
            goNext();
        } else {
            requestLocationPermission();
        }
    }

    @OnClick(R.id.reg_loc_cancel)
    void onCancel() {
        goNext();
    }

    private void requestLocationPermission() {
        // shouldShowRequestPermissionRationale is false before the first request, so the system
        // prompt is used then. Once it turns true after a denial, this branch sends the user to
        // settings instead of asking again.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            EasyPermissions.requestPermissions(this, getString(R.string.location_needed), 904, locationPerms);
        } else {
            // offer to open the app settings page
            DialogFactory.showCustomAlertDialog(getActivity(), getString(R.string.alert), getString(R.string.location_perm_tip), R.string.go_settings, (dialog, which) -> {
                CommonUtil.goSystemSetting(getActivity(), Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            }, R.string.cancel, (dialog, which) -> {

            });
        }
    }

    /**
     * Also called directly by onAllow and onCancel. The NavController is found from allowButton,
     * so that view must still be attached to the navigation host.
     */
    @AfterPermissionGranted(904)
    public void goNext() {
        NavController navController = Navigation.findNavController(allowButton);
        navController.navigate(R.id.action_signUpLocation_to_Last);
    }

    private boolean hasLocationPermission() {
        return EasyPermissions.hasPermissions(getActivity(), locationPerms);
    }

    private void renderAllowButton() {
        allowButton.setText(hasLocationPermission() ? R.string.next : R.string.allow_location);
    }

    private void initStepNumber() {
        // This screen is step 04 of 05 for gender 2 and 03 of 04 otherwise, one step before
        // SignUpLastFragment.
        boolean showVerify = UserInfoHolder.getInstance().getRegData().gender == 2;
        stepBaseView.setText(showVerify ? "/05" : "/04");
        stepNumberView.setText(showVerify ? "04" : "03");
    }

}
