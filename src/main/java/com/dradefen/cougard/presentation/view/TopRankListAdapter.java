/*
 * Shows a ranked list of people in a RecyclerView, where an entry whose id is "N/A" is drawn as an
 * "add me" button instead of an avatar and nickname. Tapping an avatar opens that person's
 * details. Tapping the button runs addExposure. That method checks the coin balance and may show a
 * one-time intro dialog before calling AddExposureService. The service callback reloads the list
 * from the service and redraws every row through renderTopRankListView.
 */
package com.dradefen.cougard.presentation.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dradefen.cougard.AddExposureService;
import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.People;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.photo.ImageLoaderHelper;
import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.dradefen.cougard.presentation.view.dialog.CoinChargeDialog;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;
import com.dradefen.cougard.tool.CommonUtil;

import java.util.LinkedList;

public class TopRankListAdapter extends RecyclerView.Adapter<TopRankViewHolder> {
    /**
     * Minimum coin balance for the add action: with 4 coins the charge dialog opens, while with 5
     * or more the add goes ahead.
     */
    public final static int ADD_EXPOSURE_COINS_COST = 5;
    private BaseActivity mActivity;
    private LinkedList<People> topFriendList = new LinkedList<>();
    public TopRankListAdapter(BaseActivity activity) {
        mActivity = activity;
    }

    /**
     * Swaps the list reference without notifying, so a caller must call notifyDataSetChanged
     * afterwards, as renderTopRankListView does.
     */
    public void setData(LinkedList<People> topList) {
        topFriendList = topList;
    }

    @NonNull
    @Override
    public TopRankViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.layout_top_pick_list_item, null);
        return new TopRankViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TopRankViewHolder holder,
                                 int position) {
        People people = topFriendList.get(position);
        // "N/A" marks the placeholder slot for adding the current user
        if ("N/A".equals(people.getId())) {
            holder.avatarView.setVisibility(View.GONE);
            holder.addMeButton.setVisibility(View.VISIBLE);
            holder.nicknameView.setText(R.string.add_me_here);
        }
        else {
            holder.avatarView.setVisibility(View.VISIBLE);
            holder.addMeButton.setVisibility(View.GONE);
            ImageLoaderHelper.showCircleImage(mActivity, PhotoUtils.getMediaUrl(people.getHeadImage(), 1, people.getId()),
                    holder.avatarView, R.drawable.empty_avatar, false);
            holder.nicknameView.setText(people.getNickname());
        }
        // Both listeners are set on every bind, whichever view is visible, so a recycled holder
        // always acts on the person bound at this position.
        holder.avatarView.setOnClickListener(v -> {
            CommonUtil.openUserDetails(mActivity, null, people);
        });
        holder.addMeButton.setOnClickListener(v -> {
            addExposure();
        });
    }

    @Override
    public int getItemCount() {
        return topFriendList.size();
    }

    private void addExposure() {
        if (UserInfoHolder.getInstance().getProfile().getCoins() < ADD_EXPOSURE_COINS_COST) {
            CoinChargeDialog.create(mActivity, 1).show();
        } else {
            // A flag value of 0 means the intro has not been shown yet. The flag is set to 1 right
            // after the dialog opens, before the user answers. The intro therefore appears once
            // even if it is closed without OK.
            if(CougarDApp.getSharedPreferenceUtils().getIntData("flags", "show_add_exposure_intro") == 0) {
                DialogFactory.DialogReference.OnReferenceActionListener joinListener =
                        (choice, message) -> {
                            // Only the OK choice adds exposure, and any other choice leaves things
                            // unchanged.
                            if (choice == R.id.dialog_tip_ok) {
                                doAddExposure();
                            }
                        };
                DialogFactory.showFeatureTipDialog(mActivity, R.layout.dialg_add_exposure_tip, joinListener);
                CougarDApp.getSharedPreferenceUtils().updatePreference("flags", "show_add_exposure_intro", 1);
            } else {
                doAddExposure();
            }
        }
    }

    private void doAddExposure() {
        // The callback rereads the rank list from the service, so the list can show the user's new
        // place after the add.
        AddExposureService.addExposure(mActivity, () -> {
            renderTopRankListView();
        });
    }

    public void renderTopRankListView() {
        setData(CougarDApp.getAddExposureService().getRankTopList());
        notifyDataSetChanged();
    }
}
