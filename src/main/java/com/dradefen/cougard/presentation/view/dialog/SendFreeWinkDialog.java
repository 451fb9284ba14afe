/*
 * Shows a centered dialog with a grid of people, all preselected, from which the user chooses who
 * receives a free wink. create builds it through the nested builder, whose create constructs the
 * dialog and runs initView to attach the grid adapter and click handlers. Pressing any of the
 * three send views dismisses the dialog and sends one wink message per selected person. Canceling
 * instead schedules a tip dialog for the current selection 400 ms later. The selection lives in
 * the adapter as a set of positions into the list given to create.
 */
package com.dradefen.cougard.presentation.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dradefen.cougard.R;
import com.dradefen.cougard.bean.People;
import com.dradefen.cougard.message.MessageUtils;
import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.dradefen.cougard.presentation.view.dialog.plus.DialogPlus;
import com.dradefen.cougard.presentation.view.dialog.plus.ViewHolder;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.ProfileHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SendFreeWinkDialog extends DialogPlus {

    private Context context;
    private List<People> peopleList;
    private GridView peopleDataView;

    private PeopleDataAdapter mAdapter;

    protected SendFreeWinkDialog(SendFreeWinkDialogBuilder builder) {
        super(builder);
        this.context = builder.getContext();
        this.peopleList = builder.peopleList;
    }

    public static DialogPlus create(final Context context, List<People> list) {
        return new SendFreeWinkDialogBuilder(context)
                .setData(list)
                .setCancelable(true)
                .setContentHolder(new ViewHolder(R.layout.dialog_free_wink))
                .setMargins(CommonUtil.dip2px(context, 35), 0, CommonUtil.dip2px(context, 35), 0)
                .setOnCancelListener((plus) -> {
                    ((SendFreeWinkDialog) plus).showFreeWinkTipDialog();
                })
                .setInAnimation(R.anim.common_alpha_in)
                .setOutAnimation(R.anim.common_alpha_out)
                .setGravity(Gravity.CENTER)
                .create();
    }

    public void initView() {
        peopleDataView = (GridView) findViewById(R.id.dlg_fw_grid);
        mAdapter = new PeopleDataAdapter(context, peopleList);
        peopleDataView.setAdapter(mAdapter);
        // Dismisses first, so the dialog closes at once, and then sends one message for each
        // selected person.
        View.OnClickListener listener = view -> {
            dismiss();
            sendWinkMessages();
        };
        // The button, its text and the frame around them share one listener, so a tap on any of
        // them sends.
        findViewById(R.id.dlg_fw_send_btn).setOnClickListener(listener);
        findViewById(R.id.dlg_fw_send_text).setOnClickListener(listener);
        findViewById(R.id.dlg_fw_send_fr).setOnClickListener(listener);
    }

    public void showFreeWinkTipDialog() {
        // Nothing is scheduled if initView hasn't run, because the delay is posted through the
        // grid view. The tip gets the adapter's current selection, or the full list when there is
        // no adapter.
        if (peopleDataView != null) {
            peopleDataView.postDelayed(() ->
                            DialogFactory.showFreeWinkTipDialog(context,
                                    mAdapter != null ? mAdapter.getSelectPeopleList() : peopleList),
                    400);
        }
    }

    private void sendWinkMessages() {
        for (People people : mAdapter.getSelectPeopleList()) {
            MessageUtils.sendFreeWinkMessage(people.getId());
        }
    }

    private static class PeopleDataAdapter extends BaseAdapter {
        List<People> data;
        Set<Integer> selectList = new HashSet<>();
        Context mContext;

        PeopleDataAdapter(Context context, List<People> data) {
            this.mContext = context;
            this.data = data;
            // Every position starts out selected, so with 3 people the set begins as {0, 1, 2} and
            // sending straight away winks all of them.
            for (int i = 0; i < data.size(); i++) {
                selectList.add(i);
            }
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            People people = data.get(i);
            if (people != null) {
                // Each call inflates a new row and ties its icon and click toggle to this position
                // i.
                view = LayoutInflater.from(mContext).inflate(R.layout.layout_free_wink_item, null);
                ImageView imageView = view.findViewById(R.id.dlg_fw_item_avatar);
                String url = PhotoUtils.getMediaUrl(people.getHeadImage(), 1, people.getId());
                Glide.with(mContext)
                        .load(url)
                        .circleCrop()
                        .placeholder(R.drawable.empty_avatar)
                        .into(imageView);
                TextView textView = view.findViewById(R.id.dlg_fw_item_profile);
                textView.setText(ProfileHelper.getNickAndAge(people));
                ImageView imgSel = view.findViewById(R.id.dlg_fw_item_sel_icon);
                imgSel.setImageResource(selectList.contains(i) ? R.drawable.ic_sel_m : R.drawable.ic_unsel_m);
                view.setOnClickListener(v -> {
                    // i is boxed to an Integer, so remove deletes the position by value. The icon
                    // is swapped directly on the row instead of redrawing the grid.
                    if (selectList.contains(i)) {
                        selectList.remove(i);
                        imgSel.setImageResource(R.drawable.ic_unsel_m);
                    } else {
                        selectList.add(i);
                        imgSel.setImageResource(R.drawable.ic_sel_m);
                    }
                });
            }
            return view;
        }

        List<People> getSelectPeopleList() {
            List<People> pl = new ArrayList<>();
            // HashSet iteration order is unspecified, so the returned people needn't follow grid
            // order.
            for (Integer index : selectList) {
                pl.add(data.get(index));
            }
            return pl;
        }
    }

    private static class SendFreeWinkDialogBuilder extends Builder {

        public List<People> peopleList;

        public SendFreeWinkDialogBuilder(Context context) {
            super(context);
        }

        public SendFreeWinkDialogBuilder setData(List<People> list) {
            this.peopleList = list;
            return this;
        }

        @Override
        public DialogPlus create() {
            // Runs initView right after construction, so the grid and send handlers exist before
            // the dialog is returned.
            SendFreeWinkDialog dialog = new SendFreeWinkDialog(this);
            dialog.initView();
            return dialog;
        }
    }

}
