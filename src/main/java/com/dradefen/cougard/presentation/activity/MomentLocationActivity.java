/*
 * Lets the user pick a location for a moment from nearby addresses or from a text search, and
 * returns the pick to the caller. At start the list holds an empty placeholder Address meaning no
 * location, and the location manager is asked for addresses near the user. A keyboard search asks
 * it for addresses matching the typed text instead. Both requests answer through
 * onAddressReceived, which rebuilds the list after the placeholder. Tapping a row marks it as
 * selected, and the Done menu item hands the selection back with RESULT_OK.
 */
package com.dradefen.cougard.presentation.activity;

import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.location.LocalLocationManager;
import com.dradefen.cougard.presentation.activity.base.ToolbarActivity;
import com.dradefen.cougard.presentation.view.dialog.LoadingDialog;
import com.dradefen.cougard.tool.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MomentLocationActivity extends ToolbarActivity implements AdapterView.OnItemClickListener, LocalLocationManager.AddressCallBack, TextView.OnEditorActionListener {

  private EditText searchInput;
  private ListView addressListView;

  private AddressAdapter mAdapter;
  private List<Address> addressList = new ArrayList<>();

  /**
   * Null when the caller passed no value; then no row shows a check mark, and Done returns null.
   */
  private Address selectedAddress;

  private LoadingDialog mLoading;
  /**
   * Holds the last query sent, so searching again with the same text sends no new request.
   */
  private String curPlaceQuery = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_moment_location);

    this.selectedAddress = getIntent().getParcelableExtra("value");
    // The empty first entry stands for "no location"
    this.addressList.add(new Address(Locale.ENGLISH));

    renderToolbar();
    initAddressList();
    initView();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    final int menuId = item.getItemId();
    if (menuId == R.id.action_done) {
      final Intent intent = new Intent();
      // Picking the placeholder row sends back an empty Address, not null.
      intent.putExtra("result", this.selectedAddress);
      setResult(RESULT_OK, intent);
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private void renderToolbar() {
    toolbarId = R.id.main_toolbar;
    toolbarTitleId = R.id.toolbar_title;
    rightMenuId = R.menu.menu_done;
    initToolbar(R.string.location);
    final Toolbar toolbar = findViewById(R.id.main_toolbar);
    toolbar.setNavigationOnClickListener(v -> finishAndBack());
  }

  private void initView() {
    searchInput = findViewById(R.id.moment_location_search);
    searchInput.setOnEditorActionListener(this);
    addressListView = findViewById(R.id.moment_location_list);
    mAdapter = new AddressAdapter();
    addressListView.setAdapter(mAdapter);
    addressListView.setOnItemClickListener(this);

    this.mLoading = new LoadingDialog(this);
  }

  private void initAddressList() {
    // initView runs after this call and creates mLoading, which is why onAddressReceived checks it
    // for null before dismissing it.
    CougarDApp.getLocationManager().callGetAddressTask(this);
  }

  /**
   * Compares six address fields instead of object identity, so the address from the intent, a
   * separate object, can still be matched in a newly fetched list; if either side is null the
   * result is false.
   */
  private boolean isSameAddress(Address a, Address b) {
    if (a == null || b == null) return false;
    if (CommonUtil.isObjectEquals(a.getCountryCode(), b.getCountryCode())
            && CommonUtil.isObjectEquals(a.getAdminArea(), b.getAdminArea())
            && CommonUtil.isObjectEquals(a.getSubAdminArea(), b.getSubAdminArea())
            && CommonUtil.isObjectEquals(a.getLocality(), b.getLocality())
            && CommonUtil.isObjectEquals(a.getThoroughfare(), b.getThoroughfare())
            && CommonUtil.isObjectEquals(a.getFeatureName(), b.getFeatureName())) return true;
    return false;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Only records the pick and redraws so the check mark moves; nothing is returned until Done.
    selectedAddress = this.addressList.get(position);
    mAdapter.notifyDataSetChanged();
  }

  @Override
  public void onAddressReceived(List<Address> addressList) {
    if (mLoading != null && mLoading.isShowing()) {
      mLoading.dismiss();
    }

    // A null reply leaves the current list as it is; otherwise the placeholder goes back in at
    // index 0 so "no location" stays the first choice.
    if (addressList != null) {
      this.addressList.clear();
      this.addressList.add(new Address(Locale.ENGLISH));
      this.addressList.addAll(addressList);
      mAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
      final String text = searchInput.getText().toString().trim();
      // Blank text, or text equal to curPlaceQuery, is ignored. For example, searching "park"
      // twice sends one request, while "Park" afterwards sends another, because equals is
      // case-sensitive.
      if (!CommonUtil.empty(text) && !text.equals(curPlaceQuery)) {
        curPlaceQuery = text;

        // The list, placeholder included, is emptied while the dialog shows; onAddressReceived
        // fills it again when results arrive.
        addressList.clear();
        mAdapter.notifyDataSetChanged();
        mLoading.show();
        CougarDApp.getLocationManager().callSearchAddressTask(this, curPlaceQuery);
      }
    }
    // Returning true consumes every editor action, search or not.
    return true;
  }

  private class AddressAdapter extends BaseAdapter {
    @Override
    public int getCount() {
      return MomentLocationActivity.this.addressList.size();
    }

    @Override
    public Object getItem(int position) {
      return MomentLocationActivity.this.addressList.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      AddressViewHolder viewHolder;
      if (convertView == null) {
        viewHolder = new AddressViewHolder();
        convertView = LayoutInflater.from(MomentLocationActivity.this).inflate(R.layout.layout_moment_location_item, null);
        viewHolder.featureView = convertView.findViewById(R.id.moment_location_feature_name);
        viewHolder.addressLineView = convertView.findViewById(R.id.moment_location_address_line);
        viewHolder.hiddenView = convertView.findViewById(R.id.moment_location_hidden);
        viewHolder.selectedView = convertView.findViewById(R.id.moment_location_selected);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (AddressViewHolder) convertView.getTag();
      }
      final Address address = addressList.get(position);
      // An entry with no first address line, such as the placeholder, hides both text views and
      // shows the hidden label instead.
      viewHolder.featureView.setVisibility(CommonUtil.empty(address.getAddressLine(0)) ? View.GONE : View.VISIBLE);
      viewHolder.addressLineView.setVisibility(CommonUtil.empty(address.getAddressLine(0)) ? View.GONE : View.VISIBLE);
      viewHolder.hiddenView.setVisibility(CommonUtil.empty(address.getAddressLine(0)) ? View.VISIBLE : View.GONE);
      // The check mark goes on each row that matches selectedAddress by isSameAddress, so it can
      // appear on more than one row.
      viewHolder.selectedView.setVisibility(isSameAddress(address, selectedAddress) ? View.VISIBLE : View.GONE);
      // Falls back to the street name when the feature name is empty.
      viewHolder.featureView.setText(!CommonUtil.empty(address.getFeatureName()) ? address.getFeatureName() : address.getThoroughfare());
      viewHolder.addressLineView.setText(address.getAddressLine(0));
      return convertView;
    }
  }

  private static class AddressViewHolder {
    ImageView selectedView;
    TextView hiddenView;
    TextView featureView;
    TextView addressLineView;
  }
}
