package com.dradefen.cougard.presentation.view.dialog;

import android.content.Context;

import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.view.dialog.plus.DialogPlus;
import com.dradefen.cougard.presentation.view.dialog.plus.OnClickListener;
import com.dradefen.cougard.presentation.view.dialog.plus.ViewHolder;

/**
 * A cancelable dialog of the given layout that drops down from the top of the screen; clicks on
 * its views go to the listener.
 */
public class DropDownDialog {

    private final DialogPlus dialog;

    public DropDownDialog(Context context, int layout, OnClickListener onClickListener) {
        dialog = new DialogPlus.Builder(context)
                .setCancelable(true)
                .setContentHolder(new ViewHolder(layout))
                .setOnClickListener(onClickListener)
                .setGravity(DialogPlus.Gravity.TOP)
                .setInAnimation(R.anim.slide_in_top)
                .setOutAnimation(R.anim.slide_out_top)
                .create();
    }

    public DialogPlus getDialog() {
        return dialog;
    }

    public void show() {
        dialog.show();
    }
}
