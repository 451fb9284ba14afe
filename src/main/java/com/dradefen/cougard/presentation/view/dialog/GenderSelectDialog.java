/*
 * Builds a non-cancelable centred DialogPlus whose male and female views act as a two-way toggle
 * and whose OK view stays disabled until one is picked. OK sends the choice to the server, and
 * only the success callback writes it into the cached profile and dismisses, so a failed request
 * leaves the dialog open for another try. A static reference to the last shown instance lets show
 * skip a second dialog over the same activity while the first is still up.
 */
package com.dradefen.cougard.presentation.view.dialog;

import android.app.Activity;
import android.view.View;

import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.Profile;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.view.dialog.plus.DialogPlus;
import com.dradefen.cougard.presentation.view.dialog.plus.ViewHolder;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.UiViewHelper;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Asks a user whose profile has no gender to pick one (1 male, 2 female). Confirming sends it
 * with me/update_profile and, on success, saves it in the profile and closes. The dialog cannot
 * be cancelled, and only one is shown at a time.
 */
public class GenderSelectDialog {
    /**
     * Last instance that was shown; it is replaced on each show that goes ahead and is never
     * cleared, which is why show also checks isShowing.
     */
    private static GenderSelectDialog current;

    private final Activity activity;
    private final DialogPlus dialog;
    private final View maleView;
    private final View femaleView;
    private final View okView;
    /**
     * 0 until a choice is made, then 1 or 2; select is the only writer.
     */
    private int gender;

    private GenderSelectDialog(Activity activity) {
        this.activity = activity;
        dialog = new DialogPlus.Builder(activity)
                .setCancelable(false)
                .setContentHolder(new ViewHolder(R.layout.dialog_gender_select))
                .setGravity(DialogPlus.Gravity.CENTER)
                .setMargins(CommonUtil.dip2px(activity, 40), 0, CommonUtil.dip2px(activity, 40), 0)
                .setOnClickListener((dialogPlus, view) -> {
                    switch (view.getId()) {
                        case R.id.gender_select_male:
                            select(1);
                            break;
                        case R.id.gender_select_female:
                            select(2);
                            break;
                        case R.id.gender_select_ok:
                            // A request is never sent while gender is still 0, in addition to the
                            // OK view starting disabled.
                            if (gender != 0) {
                                saveGender();
                            }
                            break;
                        default:
                            break;
                    }
                })
                .setInAnimation(R.anim.fade_in_center)
                .setOutAnimation(R.anim.fade_out)
                .create();
        maleView = dialog.findViewById(R.id.gender_select_male);
        femaleView = dialog.findViewById(R.id.gender_select_female);
        okView = dialog.findViewById(R.id.gender_select_ok);
        // Stays disabled until select enables it on the first pick.
        okView.setEnabled(false);
    }

    public static GenderSelectDialog create(Activity activity) {
        return new GenderSelectDialog(activity);
    }

    public void show() {
        // A second dialog is skipped only for the same activity while the earlier one is still
        // showing; for another activity, or once the earlier one is dismissed, this one becomes
        // current and shows.
        if (current != null && current.activity == activity && current.dialog.isShowing()) {
            return;
        }
        current = this;
        dialog.show();
    }

    private void select(int gender) {
        this.gender = gender;
        maleView.setSelected(gender == 1);
        femaleView.setSelected(gender == 2);
        okView.setEnabled(true);
    }

    private void saveGender() {
        // The choice is copied so the callback saves exactly what was sent, even if the other
        // gender is tapped while the request is in flight.
        final int selected = gender;
        RequestParams params = new RequestParams();
        params.put("token", SessionManager.getSessionId());
        params.put("gender", selected);
        NetworkService.getInstance().submitRequest(activity, "me/update_profile", params,
                new NetworkService.OnJsonHttpResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Profile profile = UserInfoHolder.getInstance().getProfile();
                        profile.setGender(selected);
                        UserInfoHolder.getInstance().saveProfile(profile);
                        dialog.dismiss();
                    }

                    @Override
                    public void onFail(JSONObject response) {
                        // On failure the error is shown and the dialog stays open with the choice
                        // kept, so OK can be tapped again to resend.
                        UiViewHelper.showErrorMessage(activity, response);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }
}
