/*
 * Shows one profile question as a single-choice list, writes the tapped choice into the profile
 * held by the host activity, and lets the user move to the next or previous question. onCreateView
 * reads the question index, icon and title from the arguments, then initView loads the stored
 * value and its choice labels through ProfileHelper. ItemAdapter keeps the selected row, and
 * renderNextButton switches the next icon on that selection after setup and after every tap. The
 * host activity must be a ProfileItemEditActivity, because each handler casts getActivity() to it.
 */
package com.dradefen.cougard.presentation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.dradefen.cougard.bean.ProfileItemValue;
import com.dradefen.cougard.presentation.activity.ProfileItemEditActivity;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.ProfileHelper;

import java.util.List;

public class SingleSelectFragment extends Fragment implements ProfileValueHolder {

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

    /**
     * String resource id for the heading, taken from the "title" argument and passed to
     * TextView.setText.
     */
    private int title;
    private int iconRes;
    /**
     * Position of this question in the profile, used for both reads and writes through
     * ProfileHelper.
     */
    private int index;
    /**
     * Stays null when the profile has no value at this index, and renderNextButton then shows the
     * disabled icon.
     */
    private ItemAdapter itemAdapter;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_single_select, viewGroup, false);
        // Binding must happen before initView, which uses the bound views.
        unbinder = ButterKnife.bind(this, view);
        // getArguments() is dereferenced here without a check, so the fragment needs its arguments
        // set and should carry all three keys.
        index = getArguments().getInt("start_index");
        iconRes = getArguments().getInt("photo_id");
        title = getArguments().getInt("title");
        initView();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnItemClick(R.id.value_list)
    void onItemSelect(AdapterView<?> parent, View view, int pos, long id) {
        Profile profile = ((ProfileItemEditActivity)getActivity()).getProfileStore();
        // notice the int value for single select type is 1 based while ref is 0 based
        ProfileHelper.setProfileValue(profile, index, pos + 1);
        // The adapter keeps its own copy of the selection, so it is updated and redrawn here to
        // move the radio mark and the highlighted border to the tapped row.
        itemAdapter.setSelection(pos);
        itemAdapter.notifyDataSetChanged();
        renderNextButton();
    }

    @OnClick(R.id.close_btn)
    void onClose() {
        getActivity().onBackPressed();
    }

    @OnClick(R.id.next_btn)
    void onNext() {
        ((ProfileItemEditActivity)getActivity()).doNext();
    }

    @OnClick(R.id.prev_btn)
    void onPrev() {
        ((ProfileItemEditActivity)getActivity()).doPrev();
    }

    @Override
    public int getIndex() {
        // Reads the argument again instead of using the field, so it gives the same value before
        // onCreateView has run.
        return getArguments().getInt("start_index");
    }

    @Override
    public int getType() {
        // Same type code that initView passes to ProfileHelper.getValueFromIndex.
        return 2;
    }

    private void initView() {
        Profile profile = ((ProfileItemEditActivity)getActivity()).getProfileStore();
        ProfileItemValue profileValue = ProfileHelper.getValueFromIndex(
                profile, index, 2);

        if (profileValue != null) {
            // The stored value counts from 1 and the row index from 0, so a stored 3 selects row
            // 2, and a stored 0 gives -1, meaning no row is selected.
            itemAdapter = new ItemAdapter(getActivity(), profileValue.refList, profileValue.intVal -1);
            listView.setAdapter(itemAdapter);
            //add an empty footer view as bottom spacing
            listView.addFooterView(getFooterView(), null, false);
            // Posted so the scroll to the selected row runs after the list has been laid out.
            listView.post(() -> {
                listView.setSelection(itemAdapter.getSelectIndex());
            });
        }
        flagIcon.setImageResource(iconRes);
        titleView.setText(title);
        // The back button is removed from the layout, not just hidden, when the activity reports
        // no previous question.
        prevButton.setVisibility(((ProfileItemEditActivity)getActivity()).hasPrev() ?
                View.VISIBLE : View.GONE);
        renderNextButton();
        profileRationView.setProgress(ProfileHelper.getCompleteRatio(profile));
    }

    private void renderNextButton() {
        // A selection of -1, or no adapter at all, counts as no choice.
        boolean hasSelect = (itemAdapter != null && itemAdapter.getSelectIndex() >= 0);
        nextButton.setImageResource(hasSelect ? R.drawable.ic_next_sel : R.drawable.ic_next_dis);
    }

    /**
     * List adapter that draws each choice label with a radio icon and a border, both picked by
     * whether the row equals selectIndex.
     */
    private static class ItemAdapter extends BaseAdapter {
        Context context;
        List<String> valueList;
        int selectIndex;

        ItemAdapter(Context context, List<String> valueList, int selectIndex) {
            this.context = context;
            this.valueList = valueList;
            this.selectIndex = selectIndex;
        }

        @Override
        public int getCount() {
            return valueList.size();
        }

        @Override
        public Object getItem(int i) {
            return valueList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            String value = valueList.get(i);
            // A fresh row is inflated on every call and the recycled view is ignored, so every row
            // is rebuilt from selectIndex each time it is drawn.
            View itemView = LayoutInflater.from(context).inflate(R.layout.layout_single_item,
                    null);
            TextView label = itemView.findViewById(R.id.select_label);
            label.setText(value);
            ImageView imageView = itemView.findViewById(R.id.select_icon);
            imageView.setImageResource(selectIndex == i ? R.drawable.ic_radio_sel :
                    R.drawable.ic_radio);
            itemView.setBackgroundResource(selectIndex == i ? R.drawable.layout_border_selection
                    : R.drawable.layout_border_gray_c28);
            return itemView;
        }

        void setSelection(int index) {
            selectIndex = index;
        }

        int getSelectIndex() {
            return selectIndex;
        }
    }

    /**
     * Empty view 40dp high, converted to pixels for the current screen, used as spacing below the
     * last choice.
     */
    private View getFooterView() {
        View view = new View(getActivity());
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                CommonUtil.dip2px(getActivity(), 40)));
        return view;
    }
}
