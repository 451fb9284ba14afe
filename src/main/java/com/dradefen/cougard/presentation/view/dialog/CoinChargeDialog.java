/*
 * Builds a centred, cancelable DialogPlus once in the private constructor, reached through create,
 * and fills the balance text from the profile that UserInfoHolder holds at that moment. The page
 * value is captured by the click listener and is passed to openCoinBalance only when the charge
 * button is tapped.
 */
package com.dradefen.cougard.presentation.view.dialog;

import android.content.Context;
import android.widget.TextView;

import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.presentation.activity.base.BaseActivity;
import com.dradefen.cougard.presentation.view.dialog.plus.DialogPlus;
import com.dradefen.cougard.presentation.view.dialog.plus.ViewHolder;
import com.dradefen.cougard.tool.CommonUtil;

/**
 * "Not enough coins" prompt showing the balance. Its button opens the coin balance screen on
 * the given intro page (0 boost, 1 super like), so context must be a BaseActivity.
 */
public class CoinChargeDialog {
    private final DialogPlus dialog;

    private CoinChargeDialog(Context context, int page) {
        dialog = new DialogPlus.Builder(context)
                .setCancelable(true)
                .setContentHolder(new ViewHolder(R.layout.dialog_coin_charge))
                .setGravity(DialogPlus.Gravity.CENTER)
                .setMargins(CommonUtil.dip2px(context, 40), 0, CommonUtil.dip2px(context, 40), 0)
                .setOnClickListener((dialogPlus, view) -> {
                    switch (view.getId()) {
                        case R.id.coin_charge_btn:
                            dialogPlus.dismiss();
                            // The dialog starts closing before the balance screen opens; the cast
                            // to BaseActivity runs only on this tap, not at construction.
                            CommonUtil.openCoinBalance((BaseActivity) context, page);
                            break;
                        case R.id.coin_charge_cancel:
                            dialogPlus.dismiss();
                            break;
                        default:
                            break;
                    }
                })
                .setInAnimation(R.anim.fade_in_center)
                .setOutAnimation(R.anim.fade_out)
                .create();
        TextView balanceView = (TextView) dialog.findViewById(R.id.coin_charge_balance);
        // The balance is read once here, so a change to the coins while the dialog is open does
        // not update the text.
        balanceView.setText(context.getString(R.string.coin_charge_balance,
                UserInfoHolder.getInstance().getProfile().getCoins()));
    }

    public static CoinChargeDialog create(Context context, int page) {
        return new CoinChargeDialog(context, page);
    }

    public void show() {
        dialog.show();
    }
}
