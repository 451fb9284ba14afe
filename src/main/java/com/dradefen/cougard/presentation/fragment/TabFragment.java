/*
 * Base fragment for tabs, with empty onShow and onHide hooks for subclasses.
 */
package com.dradefen.cougard.presentation.fragment;

import androidx.fragment.app.Fragment;

public class TabFragment extends Fragment {
    public void onShow() {}
    public void onHide() {}
}
