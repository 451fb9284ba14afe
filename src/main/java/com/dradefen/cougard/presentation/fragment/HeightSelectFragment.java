/*
 * Lets the user pick a height from a list and writes it into the Profile held by the host
 * ProfileItemEditActivity. initView loads the labels from ProfileHelper, maps the stored cm value
 * back to a row with getHeightIndex and scrolls to it. A tap converts the row to feet and inches,
 * stores it as cm, and redraws the radio marks and the next button. Close, next and prev hand
 * navigation to the activity. The row formulas assume the label list starts at MIN_FOOT with
 * twelve rows per foot.
 */
package com.dradefen.cougard.presentation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.dradefen.cougard.R;
import com.dradefen.cougard.bean.Profile;
import com.dradefen.cougard.presentation.activity.ProfileItemEditActivity;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.ProfileHelper;

import java.util.List;

/**
 * Edits the profile height. Rows are ProfileHelper.getHeightList(), 4' to 6' 11" a row per inch;
 * the choice is stored in cm. The host must be a ProfileItemEditActivity.
 */
public class HeightSelectFragment extends Fragment implements ProfileValueHolder {

    private static final int MIN_FOOT = 4;

    private Unbinder unbinder;

    @BindView(R.id.flag_icon)
    ImageView flagIcon;
    @BindView(R.id.title)
    TextView titleView;
    @BindView(R.id.value_list)
    ListView listView;
    @BindView(R.id.next_btn)
    ImageView nextButton;
    @BindView(R.id.prev_btn)
    View prevButton;
    @BindView(R.id.profile_ratio)
    ProgressBar profileRationView;

    private List<String> heightList;
    /**
     * Row of the current choice, -1 while none; it drives the radio marks and the next button's
     * icon.
     */
    private int selectIndex;
    private HeightAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_single_select, container, false);
        unbinder = ButterKnife.bind(this, view);
        initView();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView.
        unbinder.unbind();
    }

    @OnItemClick(R.id.value_list)
    void onItemSelect(AdapterView<?> parent, View view, int pos, long id) {
        Profile profile = ((ProfileItemEditActivity) getActivity()).getProfileStore();
        // Row to feet and inches: pos 26 gives 4 + 26 / 12 = 6 feet and 26 % 12 = 2 inches, stored
        // as cm through CommonUtil.footInch2cm.
        profile.setHeight(CommonUtil.footInch2cm(MIN_FOOT + pos / 12, pos % 12));
        selectIndex = pos;
        adapter.notifyDataSetChanged();
        renderNextButton();
    }

    @OnClick(R.id.close_btn)
    void onClose() {
        getActivity().onBackPressed();
    }

    @OnClick(R.id.next_btn)
    void onNext() {
        ((ProfileItemEditActivity) getActivity()).doNext();
    }

    @OnClick(R.id.prev_btn)
    void onPrev() {
        ((ProfileItemEditActivity) getActivity()).doPrev();
    }

    @Override
    public int getIndex() {
        // The item index comes from the start_index argument, so the fragment must be created with
        // arguments.
        return getArguments().getInt("start_index");
    }

    @Override
    public int getType() {
        return 2;
    }

    private void initView() {
        Profile profile = ((ProfileItemEditActivity) getActivity()).getProfileStore();
        heightList = ProfileHelper.getHeightList();
        selectIndex = getHeightIndex(profile.getHeight());
        adapter = new HeightAdapter();
        listView.setAdapter(adapter);
        if (selectIndex >= 0) {
            // Posting defers the scroll until the list has been laid out with its adapter.
            listView.post(() -> listView.setSelection(selectIndex));
        }

        flagIcon.setImageResource(getArguments().getInt("photo_id"));
        titleView.setText(getArguments().getInt("title"));
        prevButton.setVisibility(((ProfileItemEditActivity) getActivity()).hasPrev() ? View.VISIBLE : View.GONE);
        renderNextButton();
        profileRationView.setProgress(ProfileHelper.getCompleteRatio(profile));
    }

    /**
     * The row of a height in cm, or -1 when it is unset or outside the list.
     */
    private int getHeightIndex(int height) {
        if (height <= 0) {
            return -1;
        }
        int foot = CommonUtil.cm2foot(height);
        int inch = CommonUtil.cm2inch(height);
        // Converting cm back can yield 12 inches; that is carried into the next foot, so 5 feet 12
        // inches becomes 6 feet 0, row (6 - 4) * 12 + 0 = 24.
        if (inch == 12) {
            foot++;
            inch = 0;
        }
        int index = (foot - MIN_FOOT) * 12 + inch;
        // An unset height, or one outside the list, gives -1, which leaves no row selected and the
        // next icon disabled.
        return index >= 0 && index < heightList.size() ? index : -1;
    }

    private void renderNextButton() {
        nextButton.setImageResource(selectIndex >= 0 ? R.drawable.ic_next_sel : R.drawable.ic_next_dis);
    }

    private class HeightAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return heightList.size();
        }

        @Override
        public Object getItem(int i) {
            return heightList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row is reused, so label, radio icon and background are all reset for its
            // new position.
            View itemView = view != null ? view : LayoutInflater.from(getActivity()).inflate(R.layout.layout_single_item, viewGroup, false);
            ((TextView) itemView.findViewById(R.id.select_label)).setText(heightList.get(i));
            ((ImageView) itemView.findViewById(R.id.select_icon)).setImageResource(selectIndex == i ? R.drawable.ic_radio_sel : R.drawable.ic_radio);
            itemView.setBackgroundResource(selectIndex == i ? R.drawable.layout_border_selection : R.drawable.layout_border_gray_c28);
            return itemView;
        }
    }
}
