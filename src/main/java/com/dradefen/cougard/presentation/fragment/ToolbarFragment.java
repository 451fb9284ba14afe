/*
 * Base fragment that installs a Toolbar as the activity's action bar and gives subclasses helpers
 * for the title, the right-hand menu, the navigation icon, fragment swaps and error dialogs.
 * mToolbar is never assigned here, so subclasses must set it before onActivityCreated runs;
 * setNavigation and setBackNavigation use it without a null check. toolbarTitleId and rightMenuId
 * stay 0 until a subclass sets them, and each helper does nothing about titles or menus while they
 * are 0.
 */
package com.dradefen.cougard.presentation.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dradefen.cougard.CallBack;
import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;

import org.json.JSONObject;

public class ToolbarFragment extends Fragment {

    protected Toolbar mToolbar;
    /**
     * Id of a TextView inside the toolbar that holds the title, because the built-in action bar
     * title is turned off in onActivityCreated.
     */
    protected int toolbarTitleId = 0;
    protected int rightMenuId = 0;
    //indicate if the fragment is showing in the activity, i.e. between resume and stop
    protected boolean isShowing = true;

    protected Fragment parentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        if (hasBackNav()) setBackNavigation();
        // getSupportActionBar() can return null, and that case is only logged.
        try {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled
                    (false);
        } catch (NullPointerException e) {
            Log.e("ToolbarFragment", "Null point exception occurred when setting top bar title " +
                    "failed");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isShowing = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isShowing = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared before inflating, so this fragment's items replace any items already
        // there; with rightMenuId 0 the menu is left unchanged.
        if (rightMenuId != 0) {
            menu.clear();
            inflater.inflate(rightMenuId, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    protected void setTitle(int titleResId) {
        if (mToolbar == null) return;
        if (toolbarTitleId != 0) {
            TextView textView = (TextView) mToolbar.findViewById(toolbarTitleId);
            if (textView != null) textView.setText(titleResId);
        }
    }

    protected void setMenu() {
        if (mToolbar == null) return;
        if (rightMenuId != 0) mToolbar.inflateMenu(rightMenuId);
    }

    public void setNavigation(int resId, CallBack callBack) {
        // A resId of 0 shows the empty_radius drawable and removes the click listener, so the icon
        // no longer reacts to taps.
        if (resId == 0) {
            mToolbar.setNavigationIcon(R.drawable.empty_radius);
            mToolbar.setNavigationOnClickListener(null);
        } else {
            mToolbar.setNavigationIcon(resId);
            mToolbar.setNavigationOnClickListener(v -> {
                if (callBack != null) callBack.process();
            });
        }
    }

    protected void setBackNavigation() {
        mToolbar.setNavigationIcon(R.drawable.back_black);
    }

    /**
     * forward slides the new fragment in from the right and the old one out to the left, and false
     * does the reverse; a null newFragment removes this fragment instead of replacing it.
     */
    protected void toFragment(int containerId, Fragment newFragment, boolean forward) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(forward ? R.animator.slide_in_right : R.animator.slide_in_left,
                forward ? R.animator.slide_out_left : R.animator.slide_out_right);

        if (newFragment != null) {
            transaction.replace(containerId, newFragment);
        } else {
            transaction.remove(this);
        }
        // Commits even after the activity state has been saved, so the change can be lost if that
        // state is restored later.
        transaction.commitAllowingStateLoss();
    }

    protected void showErrorMessage(String tag, String message, JSONObject response) {
        // response must not be null, since toString() is called on it before the dialog is shown.
        Log.e(tag, response.toString());
        DialogFactory.showErrorDialog(getActivity(), message);
    }

    protected void showErrorMessage(String tag, int resId, JSONObject response) {
        Log.e(tag, response.toString());
        DialogFactory.showErrorDialog(getActivity(), resId);
    }

    protected void setParentFragment(Fragment fragment) {
        parentFragment = fragment;
    }

    /**
     * Subclasses return false to keep onActivityCreated from setting the back icon.
     */
    protected boolean hasBackNav() {return true;}
}
