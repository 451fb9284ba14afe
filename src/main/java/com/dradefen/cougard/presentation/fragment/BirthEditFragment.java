/*
 * Shows a birth-date picker as one step of the profile editing flow hosted by
 * ProfileItemEditActivity, with the age derived from the picked date shown beside it. initView
 * reads the activity's shared Profile to seed the picker, the completion progress bar and the
 * visibility of the previous button. The close, next and previous buttons each write the picked
 * date back into that same Profile before leaving the step, so the choice is kept however the user
 * exits.
 */
package com.dradefen.cougard.presentation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dradefen.cougard.R;
import com.dradefen.cougard.bean.Profile;
import com.dradefen.cougard.presentation.activity.ProfileItemEditActivity;
import com.dradefen.cougard.presentation.view.DatePickView;
import com.dradefen.cougard.tool.DateTimeUtil;
import com.dradefen.cougard.tool.ProfileHelper;

public class BirthEditFragment extends Fragment implements ProfileValueHolder{

    @BindView(R.id.age_view)
    TextView ageView;
    @BindView(R.id.birth_picker)
    DatePickView datePickView;
    @BindView(R.id.profile_ratio)
    ProgressBar profileRationView;
    @BindView(R.id.prev_btn)
    ImageView prevButton;

    /**
     * Set in onCreateView and released in onDestroyView; the bound views are valid only between
     * those two calls.
     */
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_birth_edit, container, false);
        unbinder = ButterKnife.bind(this, view);
        initView();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinds without a null check, so it relies on onCreateView having run for this view.
        unbinder.unbind();
    }

    @OnClick(R.id.close_btn)
    void onClose(){
        updateBirth();
        getActivity().onBackPressed();
    }

    @OnClick(R.id.next_btn)
    void onNext(){
        updateBirth();
        ((ProfileItemEditActivity)getActivity()).doNext();
    }

    @OnClick(R.id.prev_btn)
    void onPrev(){
        updateBirth();
        ((ProfileItemEditActivity)getActivity()).doPrev();
    }

    private void initView(){
        // getActivity() is cast without a check, so this fragment throws ClassCastException in any
        // host other than ProfileItemEditActivity.
        Profile profile = ((ProfileItemEditActivity)getActivity()).getProfileStore();
        // The picker's bounds come from DateTimeUtil.getAgeYear with 99 and 18, and the profile's
        // stored birthday is the starting selection.
        datePickView.setContent(DateTimeUtil.getAgeYear(99), DateTimeUtil.getAgeYear(18),
                profile.birthday);
        datePickView.setDateChangeListener(datetime->{
            renderAgeView();
        });

        // The listener is registered after setContent, so the initial date would not be shown
        // without this explicit call.
        renderAgeView();
        profileRationView.setProgress(ProfileHelper.getCompleteRatio(profile));
        prevButton.setVisibility(((ProfileItemEditActivity)getActivity()).hasPrev() ?
        View.VISIBLE : View.GONE);
    }

    private void updateBirth(){
        ((ProfileItemEditActivity)getActivity()).getProfileStore()
                .setBirthday(datePickView.getSelectDate());
    }

    private void renderAgeView(){

        ageView.setText(getString(R.string.age_v,
                ProfileHelper.getAge(datePickView.getSelectDate())));
    }

    /**
     * Fixed values, 12 and 1, reported to callers through ProfileValueHolder.
     */
    @Override
    public int getIndex() {
        return 12;
    }

    @Override
    public int getType() {
        return 1;
    }
}
