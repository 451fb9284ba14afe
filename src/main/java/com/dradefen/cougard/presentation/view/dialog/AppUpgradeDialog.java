/*
 * Builds, fills and shows a fresh DialogPlus in one static call; nothing is kept, so each call
 * shows a new dialog. The optional flag drives three things together: whether an overlay tap or
 * the back key can cancel, whether the update button dismisses, and whether the later button is
 * shown.
 */
package com.dradefen.cougard.presentation.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.view.dialog.plus.DialogPlus;
import com.dradefen.cougard.presentation.view.dialog.plus.ViewHolder;
import com.dradefen.cougard.tool.CommonUtil;

/**
 * New-version notice. The update button opens url, or the store page when url is empty. When
 * the upgrade is not optional the dialog cannot be closed: "later" is hidden and update leaves
 * it open.
 */
public class AppUpgradeDialog {

    public static void showDialog(Context context, String version, String url, String desc, boolean optional) {
        DialogPlus dialog = new DialogPlus.Builder(context)
                .setCancelable(optional)
                .setContentHolder(new ViewHolder(R.layout.dialog_app_upgrade))
                .setGravity(DialogPlus.Gravity.CENTER)
                .setMargins(CommonUtil.dip2px(context, 40), 0, CommonUtil.dip2px(context, 40), 0)
                .setOnClickListener((dialogPlus, view) -> {
                    switch (view.getId()) {
                        case R.id.app_upgrade_now:
                            // When the upgrade is required the dialog stays up after this tap, so
                            // it is still shown on returning from the store or browser.
                            if (optional) {
                                dialogPlus.dismiss();
                            }
                            if (CommonUtil.empty(url)) {
                                CommonUtil.openGooglePlay(context);
                            } else {
                                CommonUtil.openBrowser(context, url);
                            }
                            break;
                        case R.id.app_upgrade_later:
                            dialogPlus.dismiss();
                            break;
                        default:
                            break;
                    }
                })
                .setInAnimation(R.anim.fade_in_center)
                .setOutAnimation(R.anim.fade_out)
                .create();
        TextView titleView = (TextView) dialog.findViewById(R.id.app_upgrade_title);
        // The title string takes the version as its format argument.
        titleView.setText(context.getString(R.string.app_upgrade_title, version));
        TextView descView = (TextView) dialog.findViewById(R.id.app_upgrade_desc);
        descView.setText(desc);
        // Hiding the later button with GONE puts its dismiss out of reach; together with
        // setCancelable(false) this leaves no way to close a required upgrade dialog.
        dialog.findViewById(R.id.app_upgrade_later).setVisibility(optional ? View.VISIBLE : View.GONE);
        dialog.show();
    }
}
