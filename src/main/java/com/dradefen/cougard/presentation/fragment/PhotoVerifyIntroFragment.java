/*
 * Starts the photo verification. It shows the user's own avatar and, on start, makes sure the
 * camera permission is granted before replacing itself with PhotoVerifyTakeFragment in the
 * activity's verification frame. The host must be a BaseActivity, which routes the permission
 * result to the callback registered here.
 */
package com.dradefen.cougard.presentation.fragment;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.dradefen.cougard.R;
import com.dradefen.cougard.permission.PermissionManager;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.tool.ProfileHelper;

/**
 * First step of the photo verification: shows the user's avatar beside the sample pose. Start
 * opens the camera step once the camera permission is granted; close leaves the screen.
 */
public class PhotoVerifyIntroFragment extends Fragment {

    private static final int CAMERA_PERMISSION_REQUEST = 901;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_verify_intro, container, false);

        ImageView avatarView = view.findViewById(R.id.photo_verify_intro_avatar);
        Glide.with(this).load(ProfileHelper.getOwnAvatar()).circleCrop()
                .placeholder(R.drawable.empty_avatar).into(avatarView);

        view.findViewById(R.id.photo_verify_intro_close).setOnClickListener(v -> getActivity().onBackPressed());
        view.findViewById(R.id.photo_verify_intro_start).setOnClickListener(v -> startTakePhoto());
        return view;
    }

    private void startTakePhoto() {
        ((BaseActivity) getActivity()).registerPermissionRequestCallback(CAMERA_PERMISSION_REQUEST, code -> {
            if (isAdded()) {
                showTakeFragment();
            }
        });
        // A true return means the permission is already held, so the camera step opens at once
        // without waiting for the callback.
        if (PermissionManager.checkAndRequestPermission(getActivity(), Manifest.permission.CAMERA, CAMERA_PERMISSION_REQUEST)) {
            showTakeFragment();
        }
    }

    private void showTakeFragment() {
        // The replace adds no back-stack entry, so back from the camera step does not return here.
        getParentFragmentManager().beginTransaction()
                .replace(R.id.activity_verification_frame, new PhotoVerifyTakeFragment())
                .commit();
    }
}
