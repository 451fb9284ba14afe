/*
 * Shows the avatar chosen on the profile page, read from the shared RegData, with a back button
 * and a next button that navigates to the intro destination. Views are bound in onCreateView and
 * released in onDestroyView.
 */
package com.dradefen.cougard.presentation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.RegData;
import com.dradefen.cougard.tool.CommonUtil;

/**
 * 注册基本信息的verification页面
 */
public class SignUpVerifyFragment extends Fragment {
    private Unbinder unbinder;
    @BindView(R.id.reg_avatar) ImageView avatarView;

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_sign_up_verify, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // Needs avatarView bound, so it must run after ButterKnife.bind.
        initAvatar();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.reg_back)
    void onBack() {
        getActivity().onBackPressed();
    }

    @OnClick(R.id.reg_next)
    void onNext() {
        Navigation.findNavController(avatarView).navigate(R.id.action_signUpVerify_to_intro);
    }

    /**
     * Leaves avatarView untouched when no avatar file is set. Glide.with(this) ties the load to
     * this fragment's lifecycle, and the default caching applies here.
     */
    private void initAvatar() {
        RegData user = UserInfoHolder.getInstance().getRegData();
        if (!CommonUtil.empty(user.avatarFile)) {
            Glide
                    .with(this)
                    .load(user.avatarFile)
                    .circleCrop()
                    .placeholder(R.drawable.empty_avatar)
                    .into(avatarView);
        }
    }
}
