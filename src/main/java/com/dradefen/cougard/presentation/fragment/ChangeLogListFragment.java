/*
 * Lists app versions with change notes and opens the chosen one through the Navigation component.
 * The current version name is shown, with a "new" marker that stays visible until the user opens
 * the newest entry. onVersion records that visit in shared preferences under
 * flags/show_new_version_list, and initView hides the marker whenever that value is 1.
 */
package com.dradefen.cougard.presentation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.tool.CommonUtil;

public class ChangeLogListFragment extends Fragment {


    @BindView(R.id.what_new_version_text)
    TextView versionView;

    @BindView(R.id.what_new_version_new)
    View newIcon;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_change_log_list, container, false);
        unbinder = ButterKnife.bind(this, view);
        initView();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Guards against unbinding when the view was never bound.
        if(null != unbinder) {
            unbinder.unbind();
        }
    }

    @OnClick(R.id.what_new_back)
    void onBack(){
        getActivity().onBackPressed();
    }

    @OnClick(R.id.what_new_version)
    void onVersion(){
        Navigation.findNavController(versionView).navigate(R.id.action_changeLogList_to_New);
        // Written after navigating away, so the marker disappears only the next time this view is
        // created.
        CougarDApp.getSharedPreferenceUtils().updatePreference("flags", "show_new_version_list", 1);
    }

    @OnClick(R.id.what_version_5)
    void onVersion5(){
        Navigation.findNavController(versionView).navigate(R.id.action_changeLogList_to_First);
    }

    private void initView(){
        versionView.setText(getString(R.string.version_xxx,
                CommonUtil.getAppVersionName(getActivity())));

        // Any stored value other than 1 leaves the marker visible.
        if(CougarDApp.getSharedPreferenceUtils().getIntData("flags", "show_new_version_list") == 1) {
            newIcon.setVisibility(View.GONE);
        }
    }
}
