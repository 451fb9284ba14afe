/*
 * Lets the user pick a country, then a state, then a city for the profile held by
 * ProfileItemEditActivity, using three drop-down ListViews filled from the app's location manager.
 * initView reads the stored selections, shows their names and builds one adapter per level.
 * Picking a higher level reloads the lower level's list through its adapter and clears the lower
 * selections. The chosen nodes live in fields and are written back to the profile store only by
 * updateLocation, which close, next and previous each call before leaving. The next icon reflects
 * whether a country name is shown.
 */
package com.dradefen.cougard.presentation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.bean.LocationNode;
import com.dradefen.cougard.bean.Profile;
import com.dradefen.cougard.presentation.activity.ProfileItemEditActivity;
import com.dradefen.cougard.presentation.view.LocationAdapter;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.ProfileHelper;

import java.util.List;

public class LocationEditFragment extends Fragment implements ProfileValueHolder {
    @BindView(R.id.tv_country_value)
    TextView countryView;
    @BindView(R.id.tv_country_list)
    ListView countryListView;
    @BindView(R.id.tv_state_value)
    TextView stateView;
    @BindView(R.id.tv_state_list)
    ListView stateListView;
    @BindView(R.id.tv_city_value)
    TextView cityView;
    @BindView(R.id.tv_city_list)
    ListView cityListView;
    @BindView(R.id.next_btn)
    ImageView nextButton;
    @BindView(R.id.prev_btn)
    View prevButton;
    @BindView(R.id.profile_ratio)
    ProgressBar profileRationView;

    private Unbinder unbinder;

    /**
     * Current selections; any of them may be null when the profile has none or when a higher level
     * was just changed.
     */
    private LocationNode country;
    private LocationNode state;
    private LocationNode city;

    /**
     * Created once in initView; later reloads go through resetValueList, so the item click
     * listeners set there stay attached.
     */
    private LocationAdapter countryAdapter;
    private LocationAdapter stateAdapter;
    private LocationAdapter cityAdapter;

    private boolean prefMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_location_edit, container, false);
        // Binding must come before initView, which reads the bound views.
        unbinder = ButterKnife.bind(this, rootView);

        initView();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound view fields are null, so view code must not run after the view is
        // destroyed.
        unbinder.unbind();
    }

    @OnClick(R.id.close_btn)
    void onClose() {
        // Selections are saved to the profile store before the back navigation, so closing keeps
        // them too.
        updateLocation();
        getActivity().onBackPressed();
    }

    @OnClick(R.id.next_btn)
    void onNext() {
        // Save first so the store holds the picks before the activity moves on.
        updateLocation();
        ((ProfileItemEditActivity) getActivity()).doNext();
    }

    @OnClick(R.id.prev_btn)
    void onPrev() {
        updateLocation();
        ((ProfileItemEditActivity) getActivity()).doPrev();
    }

    @OnClick(R.id.tv_country)
    void onCountryClick() {
        // Toggles this list and hides the other two; the state and city handlers follow the same
        // pattern, so at most one list is open at a time.
        countryListView.setVisibility(countryListView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        stateListView.setVisibility(View.GONE);
        cityListView.setVisibility(View.GONE);
    }

    @OnClick(R.id.tv_state)
    void onStateClick() {
        countryListView.setVisibility(View.GONE);
        stateListView.setVisibility(stateListView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        cityListView.setVisibility(View.GONE);
    }

    @OnClick(R.id.tv_city)
    void onCityClick() {
        countryListView.setVisibility(View.GONE);
        stateListView.setVisibility(View.GONE);
        cityListView.setVisibility(cityListView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
    }

    private void initView() {
        // The host activity must be a ProfileItemEditActivity, or this cast throws.
        Profile userInfo = ((ProfileItemEditActivity) getActivity()).getProfileStore();

        profileRationView.setProgress(ProfileHelper.getCompleteRatio(userInfo));
        prevButton.setVisibility(((ProfileItemEditActivity) getActivity()).hasPrev() ? View.VISIBLE : View.GONE);
        country = userInfo.country;
        if (!CommonUtil.empty(country)) {
            countryView.setText(country.name);
        }
        // The country adapter is built after country is read, because the current node is passed
        // to it as the selection.
        initCountryList();

        state = userInfo.getDistrict();
        if (!CommonUtil.empty(state)) {
            stateView.setText(state.name);
        }
        // With no country, a single space is passed as the parent id instead of null; the city
        // list below follows the same rule with state.
        initStateList(country == null ? " " : country.id);

        city = userInfo.getCity();
        if (!CommonUtil.empty(city)) {
            cityView.setText(city.name);
        }
        initCityList(state == null ? " " : state.id);

        renderNextButton();
    }

    private void initCountryList() {
        countryAdapter = new LocationAdapter(getActivity(), CougarDApp.getLocationManager().getAllCountries(prefMode), country);
        countryListView.setAdapter(countryAdapter);
        countryListView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            country = (LocationNode) countryAdapter.getItem(position);
            countryView.setText(country.name);
            renderNextButton();
            // Picking the node with id "-99" leaves the country list open and does not reload the
            // state list, though state and city are still cleared below.
            if (!"-99".equals(country.id)) {
                countryListView.setVisibility(View.GONE);
                updateStateList(country.id);
            }
            // Any country pick, even the same one again, clears state and city and empties the
            // city list by asking for children of a single-space id.
            state = null;
            stateView.setText("");
            city = null;
            cityView.setText("");
            updateCityList(" ");
        });
    }

    private void initStateList(String id_country) {
        List<LocationNode> stateList = CougarDApp.getLocationManager().getAllStateOrCities(id_country, "state", false);
        stateAdapter = new LocationAdapter(getActivity(), stateList, state);
        stateListView.setAdapter(stateAdapter);
        stateListView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            state = (LocationNode) stateAdapter.getItem(position);
            stateView.setText(state.name);
            stateListView.setVisibility(View.GONE);
            // The city list is reloaded for the new state and the old city selection is dropped.
            updateCityList(state.id);
            city = null;
            cityView.setText("");
        });
    }

    private void updateStateList(String id_country) {
        List<LocationNode> stateList = CougarDApp.getLocationManager().getAllStateOrCities(id_country, "state", false);
        // Requires initStateList to have run first, so stateAdapter is not null.
        stateAdapter.resetValueList(stateList);
    }

    private void initCityList(String id_state) {
        List<LocationNode> cityList = CougarDApp.getLocationManager().getAllStateOrCities(id_state, "city", false);
        cityAdapter = new LocationAdapter(getActivity(), cityList, city);
        cityListView.setAdapter(cityAdapter);
        cityListView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            city = (LocationNode) cityAdapter.getItem(position);
            cityView.setText(city.name);
            cityListView.setVisibility(View.GONE);
        });
    }

    private void updateCityList(String id_state) {
        List<LocationNode> cityList = CougarDApp.getLocationManager().getAllStateOrCities(id_state, "city", false);
        cityAdapter.resetValueList(cityList);
    }

    private void renderNextButton() {
        // The icon depends on whether a country name is shown. It is set from initView and on each
        // country pick.
        nextButton.setImageResource(CommonUtil.empty(countryView.getText()) ? R.drawable.ic_next_dis : R.drawable.ic_next_sel);
    }

    private void updateLocation() {
        Profile userInfo = ((ProfileItemEditActivity) getActivity()).getProfileStore();
        // All three levels are written together, including nulls left by a higher-level change.
        userInfo.setCountry(country);
        userInfo.setDistrict(state);
        userInfo.setCity(city);
    }

    @Override
    public int getIndex() {
        return 13;
    }

    @Override
    public int getType() {
        return 9;
    }

}
