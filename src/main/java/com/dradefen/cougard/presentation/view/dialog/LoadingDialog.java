/*
 * Shows a full-screen loading dialog whose default layout holds an animated vector icon. The
 * icon's animation is started in show and stopped in dismiss only while that default layout is in
 * use. The back key does nothing unless cancel-on-outside-touch has been enabled; once it is, back
 * closes the dialog and cancels the network requests tied to the creating context.
 */
package com.dradefen.cougard.presentation.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.dradefen.cougard.R;
import com.dradefen.cougard.network.NetworkService;

public class LoadingDialog extends Dialog {

    private ImageView animIcon;
    private AnimatedVectorDrawableCompat iconAnimDrawable;
    private Context mContext;

    private boolean isCustom = false;
    private boolean CanceledOnTouchOutside = false;

    public LoadingDialog(Context context) {
        this(context, R.style.Theme_Light_FullScreenDialogAct);
    }

    public LoadingDialog(Context context, int theme) {
        this(context, theme, R.layout.loading_anim);
    }

    /**
     * Every constructor ends up here. A custom layout must still contain the loading icon view,
     * because initAnimationView looks it up and sets its drawable whatever the layout.
     */
    public LoadingDialog(Context context, int theme, int layout) {
        super(context, theme);

        this.mContext = context;
        setContentView(layout);
        initAnimationView();
        setCancelable(true);
        // Goes through the override so that the stored flag and the dialog's own setting both
        // start out false.
        setCanceledOnTouchOutside(this.CanceledOnTouchOutside);
        isCustom = layout == R.layout.loading_anim ? false : true;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean CanceledOnTouchOutside) {
        super.setCanceledOnTouchOutside(CanceledOnTouchOutside);
        this.CanceledOnTouchOutside = CanceledOnTouchOutside;
    }

    @Override
    public void onBackPressed() {
        // The touch-outside flag also controls the back key: while it is false, back presses are
        // swallowed even though the dialog is cancelable.
        if (CanceledOnTouchOutside) {
            super.onBackPressed();
            // Cancels every request tied to the caller's context, interrupting ones already
            // running.
            NetworkService.getInstance().getAsyncHttpClient().cancelRequests(mContext, true);
        }
    }

    public void initAnimationView() {
        animIcon = findViewById(R.id.loading_anim_icon);
        iconAnimDrawable = AnimatedVectorDrawableCompat.create(getContext(), R.drawable.loading_anim);
        animIcon.setImageDrawable(iconAnimDrawable);
    }

    @Override
    public void show() {
        super.show();
        if (!isCustom && iconAnimDrawable != null) {
            iconAnimDrawable.start();
        }
    }

    @Override
    public void dismiss() {
        if (!isCustom && iconAnimDrawable != null) {
            iconAnimDrawable.stop();
        }
        super.dismiss();
    }
}
