/*
 * Static helpers that build the app's pickers and bottom menus: date, height/weight and location
 * selectors, plain bottom popup menus, single- and multi-select list dialogs, and a boost prompt.
 * The selectors, list dialogs and boost prompt are shown before the method returns, while
 * createPopupMenu hands back a DialogPlus that hasn't been shown, so the caller must show it. The
 * shorter overloads only fill in a default and pass on to the longer ones.
 */
package com.dradefen.cougard.presentation.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dradefen.cougard.CallBack;
import com.dradefen.cougard.R;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.bean.LocationNode;
import com.dradefen.cougard.presentation.photo.PhotoUtils;
import com.dradefen.cougard.presentation.view.DateSelector;
import com.dradefen.cougard.presentation.view.HeightWeightSelector;
import com.dradefen.cougard.presentation.view.LocationSelector;
import com.dradefen.cougard.presentation.view.dialog.plus.DialogPlus;
import com.dradefen.cougard.presentation.view.dialog.plus.OnClickListener;
import com.dradefen.cougard.presentation.view.dialog.plus.ViewHolder;
import com.dradefen.cougard.tool.DateTimeUtil;

import java.util.List;

public class PopupMenuFactory {

    public static DateSelector createDateSelector(Context context, String time, DateSelector.ResultHandler handler) {
        // The selectable range runs from DateTimeUtil.getAgeYear(99) to
        // DateTimeUtil.getAgeYear(18), and turning looping off keeps the wheels from wrapping past
        // either end.
        DateSelector dateSelector = new DateSelector(context, handler,
                DateTimeUtil.getAgeYear(99),
                DateTimeUtil.getAgeYear(18));
        dateSelector.setIsLoop(false);
        String birthday = time;
        // A null time is passed to show unchanged. Only strings containing a slash are converted
        // from DateTimeUtil.sdf to stdSdf; any other string is shown as given.
        if (time != null && time.contains("/")) {
            // convert a "/"-separated date into the standard format
            birthday = DateTimeUtil.timeFormat(time, DateTimeUtil.sdf, DateTimeUtil.stdSdf);
        }
        dateSelector.show(birthday);
        return dateSelector;
    }

    public static HeightWeightSelector createHeightWeightSelector(Context context, int height, int weight, HeightWeightSelector.ResultHandler handler) {
        HeightWeightSelector dialog = new HeightWeightSelector(context, handler);
        dialog.show(height, weight);
        return dialog;
    }

    public static LocationSelector createLocationSelector(Context context, LocationNode country, LocationNode province, LocationNode city,
                                                          LocationSelector.ResultHandler handler) {
        // Defaults canBack to true.
        return createLocationSelector(context, country, province, city, true, handler);
    }

    public static LocationSelector createLocationSelector(Context context, LocationNode country, LocationNode province, LocationNode city,
                                                          boolean canBack, LocationSelector.ResultHandler handler) {
        LocationSelector selector = new LocationSelector(context, canBack, handler);
        selector.show(country, province, city);
        return selector;
    }

    public static DialogPlus createPopupMenu(Context context, int layout, OnClickListener onClickListener) {
        // Defaults to a cancelable menu.
        return createPopupMenu(context, layout, onClickListener, true);
    }

    public static DialogPlus createPopupMenu(Context context, int layout, OnClickListener onClickListener, boolean cancelable) {
        DialogPlus dialogPlus = new DialogPlus.Builder(context)
                .setCancelable(cancelable)
                .setContentHolder(new ViewHolder(layout))
                .setOnClickListener(onClickListener)
                .setGravity(DialogPlus.Gravity.BOTTOM)
                .create();
        return dialogPlus;
    }

    public static ListDialog createSingleSelectPopupMenu(Context context, String[] valueList, int selectIndex) {
        ListDialog dialog = new ListDialog(context, valueList, selectIndex);
        dialog.show();
        // Scrolling to the selected item is requested only after show has been called.
        dialog.makeSelectItemVisible();
        return dialog;
    }

    public static ListDialog createMultiSelectPopupMenu(Context context, String[] valueList, List<Integer> selectIndexList) {
        ListDialog dialog = new ListDialog(context, valueList, selectIndexList);
        dialog.show();
        dialog.makeSelectItemVisible();
        return dialog;
    }

    public static void showTryBoostMenu(Context context, CallBack callBack) {
        DropDownDialog dialog = new DropDownDialog(context, R.layout.dialog_try_boost,
                (final DialogPlus dialogPlus, View view) -> {
                    if (view.getId() == R.id.dialog_boost_btn
                            || view.getId() == R.id.dialog_boost_btn_text) {
                        dialogPlus.dismiss();
                        if (callBack != null)
                            callBack.process();
                    }
                });
        // The avatar and balance are filled into the holder view before show, so the menu opens
        // with them already in place.
        ImageView imageView = dialog.getDialog().getHolderView().findViewById(R.id.dialog_boost_avatar);
        Glide.with(context)
                .load(PhotoUtils.getOwnAvatar())
                .circleCrop()
                .placeholder(R.drawable.empty_avatar)
                .into(imageView);
        // The balance shown is the profile's coin count, formatted into the balance_count string.
        int boostCounts = UserInfoHolder.getInstance().getProfile().getCoins();
        TextView balance = dialog.getDialog().getHolderView().findViewById(R.id.dialog_boost_balance);
        balance.setText(context.getString(R.string.balance_count, boostCounts));
        dialog.show();
    }
}
