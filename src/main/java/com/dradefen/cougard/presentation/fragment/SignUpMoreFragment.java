/*
 * Middle registration step that collects an "about me" text and shows a running character count.
 * The next button is enabled only when the text is non-empty. On click the text is saved to
 * RegData.aboutMe, then a fragment transaction replaces this screen with SignUpHobbyFragment. The
 * back control replaces it with SignUpSecondFragment. Unlike the other steps it extends Fragment
 * directly and uses its own back view instead of a toolbar.
 */
package com.dradefen.cougard.presentation.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.RegData;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;
import com.dradefen.cougard.tool.CommonUtil;

/** add information */

public class SignUpMoreFragment
    extends Fragment
    implements TextWatcher, View.OnClickListener
{

    public static final String TAG = "SignUpMoreFragment";

    // ******************** widgets **************
    private EditText aboutMeInput;
    private TextView aboutMeCharCount;
    private TextView nextButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_signup_more, container, false);
        setBackNavigation(root);
        initView(root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }
    //============================= get view interface implementation ==================================

    protected void setBackNavigation(View rootView) {
        // The back view in the layout stands in for the toolbar navigation that the other steps
        // inherit.
        rootView.findViewById(R.id.sign_up_back).setOnClickListener(view -> backToPrev());
    }

    private void initView(View root) {
        aboutMeInput = root.findViewById(R.id.sign_up_about_me_input);
        aboutMeInput.addTextChangedListener(this);
        aboutMeCharCount = root.findViewById(R.id.sign_up_about_me_count);
        nextButton = root.findViewById(R.id.sign_up_next_button);
    }

    private void backToPrev() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Back slides in from the left, the opposite of goNextStep's direction.
        transaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
        transaction.replace(R.id.fragment_registration, new SignUpSecondFragment());
        // Allowing state loss keeps a commit after the activity's state was saved from throwing,
        // at the cost that the replacement may not survive a restore.
        transaction.commitAllowingStateLoss();
    }
    //======================= data initiate methods =============================
    /** Runs on every resume, and fills the input only while it is empty, so typed text is kept. */
    private void initData() {
        RegData regData = UserInfoHolder.getInstance().getRegData();
        // Only an empty input is filled, so text typed before a pause is kept. setText also fires
        // afterTextChanged, which updates the count and the button state as well.
        if (!CommonUtil.empty(regData) && CommonUtil.empty(aboutMeInput.getText())) {
            aboutMeInput.setText(regData.aboutMe);
            aboutMeCharCount.setText(getString(R.string.char_limit_200,
                    !CommonUtil.empty(regData.aboutMe) ? regData.aboutMe.length() : 0));
            onValueChange();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The watcher can fire while the fragment is detached, and getResources inside
        // onValueChange throws unless the fragment is added.
        if (isAdded()) {
            onValueChange();
            // Shows the live length against 200; for example, 45 characters show "45/200". The
            // limit itself is not enforced here.
            aboutMeCharCount.setText(editable.length() + "/200");
        }
    }

    private void onValueChange() {
        if (!CommonUtil.empty(aboutMeInput.getText().toString())) {
            nextButton.setBackgroundResource(R.drawable.layout_border_white_cc_solid);
            nextButton.setTextColor(getResources().getColor(R.color.reg_bg));
            nextButton.setOnClickListener(this);
        } else {
            nextButton.setBackgroundResource(R.drawable.layout_border_white_cc_disable);
            nextButton.setTextColor(getResources().getColor(R.color.reg_bg2));
            nextButton.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sign_up_next_button) {
            if (checkInput()) {
                storeAboutInfo();
                goNextStep();
            }
        }
    }

    private boolean checkInput() {
        if (CommonUtil.empty(aboutMeInput.getText().toString())) {
            DialogFactory.showErrorDialog(getActivity(), getString(R.string.about_me_empty));
            return false;
        }
        return true;
    }

    private void storeAboutInfo() {
        // Saved before navigation, so returning to this step through initData shows the saved text
        // again.
        UserInfoHolder.getInstance().getRegData().aboutMe = aboutMeInput.getText().toString();
    }

    private void goNextStep() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left);
        transaction.replace(R.id.fragment_registration, new SignUpHobbyFragment());
        transaction.commitAllowingStateLoss();
    }
}
