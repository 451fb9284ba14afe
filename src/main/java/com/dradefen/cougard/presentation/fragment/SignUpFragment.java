/*
 * First step of the registration flow: it collects a nickname, a birthday, a gender and a
 * relationship status. Typing, picking a date and selecting a label all lead to onValueChange,
 * which enables the next button only when all four fields have a value. On click the nickname is
 * validated, the four values are written into the shared RegData from UserInfoHolder, and
 * SignUpSecondFragment replaces this one. Each resume refills only the still-empty widgets from
 * that same RegData, so coming back to this step restores earlier entries.
 */
package com.dradefen.cougard.presentation.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.RegData;
import com.dradefen.cougard.presentation.activity.SignUpActivity;
import com.dradefen.cougard.presentation.view.WrappedLabelLayout;
import com.dradefen.cougard.presentation.view.dialog.PopupMenuFactory;
import com.dradefen.cougard.presentation.view.textinput.ExtendEditText;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.DateTimeUtil;

import java.util.HashSet;
import java.util.Set;

public class SignUpFragment
    extends ToolbarFragment
    implements WrappedLabelLayout.OnSelectedListener, View.OnClickListener
{
    public static final String TAG = "SignUpFragment";
    //***** widgets *************
    private ExtendEditText nickInput, birthdayInput;
    /**
     * Both selectors work in radio mode. Their selected indices are zero-based, while RegData
     * stores the same choice one-based, with 0 meaning unset.
     */
    private WrappedLabelLayout genderSelector, relationshipSelector;
    private TextView nextButton;

    //***** local fields ***************
    private String birthday;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_signup, container, false);
        // Assigns the inherited toolbar fields from this layout. setBackNavigation below
        // dereferences mToolbar.
        toolbarTitleId = R.id.toolbar_title;
        mToolbar = root.findViewById(R.id.main_toolbar);
        initView(root);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers this fragment with the host on every start. The cast fails if the host is not
        // a SignUpActivity.
        setTitle(R.string.sign_up);
        ((SignUpActivity)getActivity()).setActiveFragment(this);
    }

    @Override
    protected void setBackNavigation() {
        mToolbar.setNavigationIcon(R.drawable.close_icon);
        // Shows a close icon rather than a back arrow, and hands the press to the activity's own
        // back handling.
        mToolbar.setNavigationOnClickListener(view -> getActivity().onBackPressed());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called from onResume rather than onCreateView, so restoring runs again each time the
        // fragment comes back to the foreground.
        initData();
    }
    //============================== setup methods =================================
    @SuppressLint("ClickableViewAccessibility")
    private void initView(View root) {
        nickInput = root.findViewById(R.id.sign_up_nickname_input);
        nickInput.setTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                onValueChange();
            }
        });
        birthdayInput = root.findViewById(R.id.sign_up_birthday_input);
        // The field is driven only by touch. ACTION_DOWN opens the date picker, and the listener
        // returns true for every action, so it consumes all touch events.
        birthdayInput.setInnerOnTouchListener((view, motionEvent) -> {
            int action = motionEvent.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                birthdayInput.requestFocusFromTouch();
                // With no birthday yet, the picker opens on this fixed default date.
                if (CommonUtil.empty(birthday))
                    birthday = "1983-01-01";
                PopupMenuFactory.createDateSelector(getActivity(), birthday, date -> {
                    birthday = date;
                    // Keeps the raw picked value in birthday and shows the sdfOut form, then
                    // re-evaluates the button because a field may now be complete.
                    birthdayInput.setText(DateTimeUtil.timeFormat(date, DateTimeUtil.stdSdf, DateTimeUtil.sdfOut));
                    onValueChange();
                });
            }
            return true;
        });
        genderSelector = root.findViewById(R.id.sign_up_gender_select);
        genderSelector.setRadioMode(true);
        genderSelector.setOnSelectedListener(this);
        relationshipSelector = root.findViewById(R.id.sign_up_relationship_select);
        relationshipSelector.setRadioMode(true);
        relationshipSelector.setOnSelectedListener(this);
        nextButton = root.findViewById(R.id.sign_up_next_button);
    }

    /**
     * Runs on every resume, and fills only what is still empty, so what was entered before the
     * app left the screen is kept.
     */
    private void initData() {
        RegData regData = UserInfoHolder.getInstance().getRegData();
        if (!CommonUtil.empty(regData.nickname) && CommonUtil.empty(nickInput.getText())) {
            nickInput.setText(regData.nickname);
        }
        if (!CommonUtil.empty(regData.birthday) && CommonUtil.empty(birthday)) {
            birthday = regData.birthday;
            birthdayInput.setText(DateTimeUtil.timeFormat(birthday, DateTimeUtil.stdSdf, DateTimeUtil.sdfOut));
        }
        // RegData holds gender one-based. For example, a stored gender of 2 selects label index 1,
        // and 0 leaves the selector untouched.
        if (regData.gender > 0 && genderSelector.getSelectedList().isEmpty()) {
            HashSet<Integer> selected = new HashSet<>();
            int key = regData.gender - 1;
            selected.add(key);
            genderSelector.setSelectedList(selected);
        }
        genderSelector.setLabels(getResources().getStringArray(R.array.gender_option));
        if (regData.relationship > 0 && relationshipSelector.getSelectedList().isEmpty()) {
            HashSet<Integer> selected = new HashSet<>();
            int key = regData.relationship - 1;
            selected.add(key);
            relationshipSelector.setSelectedList(selected);
        }
        relationshipSelector.setLabels(getResources().getStringArray(R.array.relationship_status));
        // Recomputes the button state after restoring, since filling values programmatically may
        // not trigger the selection listener.
        onValueChange();
    }

    /**
     * Enabling means more than the look of the button. In the incomplete branch the click listener
     * is removed, so taps on the button do nothing.
     */
    private void onValueChange() {
        if (!CommonUtil.empty(nickInput.getText()) && !CommonUtil.empty(birthdayInput.getText()) &&
                genderSelector.getSelectedList().size() > 0 && relationshipSelector.getSelectedList().size() > 0) {
            nextButton.setBackgroundResource(R.drawable.layout_border_white_cc_solid);
            nextButton.setTextColor(getResources().getColor(R.color.reg_bg));
            nextButton.setOnClickListener(this);
        } else {
            nextButton.setBackgroundResource(R.drawable.layout_border_white_cc_disable);
            nextButton.setTextColor(getResources().getColor(R.color.reg_bg2));
            nextButton.setOnClickListener(null);
        }
    }
    //===================================== data process methods ===========================
    private int getSelectedValue(WrappedLabelLayout selector) {
        int result = 0;
        Set<Integer> selected = selector.getSelectedList();
        for (int i : selected) {
            result = i+1;
        }
        return result;
    }
    //===================================== business methods ===========================
    private boolean checkValues() {
        // Clears any earlier error before re-checking, so a corrected nickname loses its message.
        nickInput.setErrorText("");
        // The length must be 2 to 16 inclusive and is measured on the untrimmed text. For example,
        // "A" fails and "Anna" passes.
        if (nickInput.getText().length() < 2 || nickInput.getText().length() > 16) {
            nickInput.setErrorText(R.string.nickname_exceed_words);
            return false;
        }
        // Trimming first means only inner spaces are rejected: "Jo Jo" fails, but " Jo" passes
        // this check.
        if (nickInput.getText().trim().contains(" ")) {
            nickInput.setErrorText(R.string.nickname_has_blank);
            return false;
        }
        return true;
    }

    private void goNextStep() {
        RegData regData = UserInfoHolder.getInstance().getRegData();
        // The values are stored before the visibility check, so RegData is updated even when no
        // navigation follows. The nickname is stored untrimmed.
        regData.birthday = birthday;
        regData.nickname = nickInput.getText();
        regData.gender = getSelectedValue(genderSelector);
        regData.relationship = getSelectedValue(relationshipSelector);
        // isShowing is inherited; navigation to the second step happens only while it is true.
        if (isShowing) {
            Fragment nextFragment = new SignUpSecondFragment();
            toFragment(R.id.fragment_registration, nextFragment, true);
        }
    }
    //============================= event handlers ================================
    @Override
    public void onSelected() {
        onValueChange();
    }

    @Override
    public void onClick(View view) {
        // The button carries this listener only while all fields are filled, so this branch runs
        // only from an enabled button.
        if (view.getId() == R.id.sign_up_next_button) {
            if (checkValues()) {
                goNextStep();
            }
        }
    }
}
