/*
 * Lets the user pick several values for one profile item, up to a maximum, and writes the choice
 * back to the host's Profile store as comma-separated 1-based positions. Arguments give the item
 * index, icon, title resource and limit; initView reads the saved value, seeds ItemAdapter with
 * it, and each tap then updates the adapter, the store, the title counter and the next icon. The
 * host must be a ProfileItemEditActivity, which also supplies navigation through doNext, doPrev
 * and hasPrev.
 */
package com.dradefen.cougard.presentation.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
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

import androidx.annotation.Nullable;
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

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class MultiSelectFragment extends Fragment implements ProfileValueHolder {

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
     * Stays null when the store has no value for index; renderTitle and renderNextButton then
     * treat the selection as empty.
     */
    private ItemAdapter itemAdapter;
    private int iconRes;
    /**
     * Profile item index used both to read and to write the store.
     */
    private int index;
    /**
     * String resource id of the heading, resolved in renderTitle.
     */
    private int title;
    /**
     * Selection limit; 0 or less means ItemAdapter.setSelection enforces no limit.
     */
    private int maxCount;
    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_single_select, container, false);
        // Binding must precede initView, which uses the bound views.
        unbinder = ButterKnife.bind(this, rootView);
        Bundle bd = getArguments();
        index = bd.getInt("start_index");
        iconRes = bd.getInt("photo_id");
        title = bd.getInt("title");
        maxCount = bd.getInt("max");
        initView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public int getIndex() {
        // Read from the arguments instead of the index field so it answers correctly before
        // onCreateView has run.
        return getArguments().getInt("start_index");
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

    @OnItemClick(R.id.value_list)
    void onItemSelect(AdapterView<?> adapterView, View view, int i, long l) {
        // i is the 0-based list row while stored values are 1-based, so tapping the third row
        // toggles 3; the footer is added as not selectable and never reaches here.
        itemAdapter.setSelection(i+1);
        itemAdapter.notifyDataSetChanged();
        // The store receives the list joined in selection order, e.g. picking 4 and then 2 stores
        // "4,2".
        ProfileHelper.setProfileValue(((ProfileItemEditActivity)getActivity()).getProfileStore()
                , index, StringUtils.toStringBuilder(itemAdapter.getSelectList(), ",").toString());

        renderNextButton();
        renderTitle();
    }


    private void initView() {
        Profile store = ((ProfileItemEditActivity) getActivity()).getProfileStore();

        ProfileItemValue itemValue = ProfileHelper.getValueFromIndex(store, index, 1);
        if (itemValue != null) {
            List<Integer> selectList = new ArrayList<>();

            // A saved "2,5" preselects the second and fifth entries; Integer.valueOf throws on any
            // field that is not a number.
            if (!CommonUtil.empty(itemValue.strVal)){
                String[] fields = itemValue.strVal.split(",");
                for (String f : fields){
                    selectList.add(Integer.valueOf(f));
                }
            }
            // The adapter keeps and mutates this same selectList.
            itemAdapter = new ItemAdapter(getActivity(), itemValue.refList, selectList, maxCount);
            listView.setAdapter(itemAdapter);
            // Adds a 40 dp blank, non-selectable footer below the last option.
            listView.addFooterView(getFooterView(), null, false);
        }

        flagIcon.setImageResource(iconRes);
        renderTitle();
        // The prev button is hidden when the host reports no previous step.
        prevButton.setVisibility(((ProfileItemEditActivity) getActivity()).hasPrev() ? View.VISIBLE : View.GONE);

        renderNextButton();

        profileRationView.setProgress(ProfileHelper.getCompleteRatio(store));
    }

    /**
     * E.g. a heading "Languages" with 2 of 3 chosen renders "Languages (2/3)", the " (2/3)" part
     * at 70 percent size in normal style; the local title shadows the resource-id field.
     */
    private void renderTitle() {
        String titleString = getString(title);
        int selectCount = itemAdapter != null ? itemAdapter.getSelectList().size() : 0;
        String title = titleString + " (" + selectCount + "/" + maxCount + ")";

        SpannableStringBuilder style = new SpannableStringBuilder(title);
        style.setSpan(new RelativeSizeSpan(0.7f),titleString.length(), title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new StyleSpan(Typeface.NORMAL),titleString.length(), title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(style);
    }

    private void renderNextButton() {
        // Only the icon changes; onNext still calls doNext when nothing is selected.
        boolean show = itemAdapter != null && itemAdapter.getSelectList().size() > 0;
        nextButton.setImageResource(show ? R.drawable.ic_next_sel : R.drawable.ic_next_dis);
    }

    private View getFooterView() {
        View view = new View(getActivity());
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(getActivity(), 40)));
        return view;
    }

    @Override
    public int getType() {
        return 1;
    }

    /**
     * Lists refList strings with a checkbox each; selectList holds the chosen rows as 1-based
     * positions.
     */
    private static class ItemAdapter extends BaseAdapter {

        Context context;
        List<String> valueList;
        List<Integer> selectList;
        int maxCount;

        ItemAdapter(Context context, List<String> valueList, List<Integer> selectList, int maxCount) {
            this.context = context;
            this.valueList = valueList;
            this.selectList = selectList;
            this.maxCount = maxCount;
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
        public View getView(int position, View convertView, ViewGroup parent) {

            String value = valueList.get(position);
            View view = LayoutInflater.from(context).inflate(R.layout.layout_multi_item, null);
            ((TextView) view.findViewById(R.id.select_label)).setText(value);

            ((ImageView) view.findViewById(R.id.select_icon)).setImageResource(
                    selectList.contains(position+1) ? R.drawable.ic_checkbox_sel : R.drawable.ic_checkbox);

            // A row counts as selected when selectList holds position+1, which sets both its
            // checkbox icon and its border.
            view.setBackgroundResource(selectList.contains(position + 1)
                    ? R.drawable.layout_border_selection : R.drawable.layout_border_gray_c28);
            return view;
        }

        /**
         * Toggles the given 1-based position in selectList.
         */
        void setSelection(int index) {
            if (selectList.contains(index)) {
                // Integer.valueOf makes this remove(Object); passing the int would remove by list
                // position instead.
                selectList.remove(Integer.valueOf(index));
            } else {
                // drop the oldest selection once the limit is reached
                if (maxCount > 0 && selectList.size() >= maxCount){
                    // With maxCount 2 and selections [1, 3], picking 4 drops 1 and leaves [3, 4].
                    Integer first = selectList.iterator().next();
                    selectList.remove(first);
                }
                selectList.add(index);
            }
        }

        /**
         * Returns the live list, so callers see later changes and their own edits reach the
         * adapter.
         */
        List<Integer> getSelectList(){
            return selectList;
        }
    }
}
