package com.dradefen.cougard.tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.network.ErrorCode;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;

public class UiViewHelper {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The display height available to the app, without the status bar.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Activity activity) {
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * Lays the content out under a transparent status bar.
     */
    public static void setFullTransparentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Lays the content out under both system bars, which are made transparent.
     */
    public static void showFullScreenWithTransparentStatusBar(Activity activity) {
        setFullTransparentStatusBar(activity);
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    /**
     * dark: dark status bar icons and text (for light backgrounds); otherwise light ones.
     * Has no effect before Android 6.
     */
    public static void setStatusBarTextColor(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    public static void setNavigationBarColor(Activity activity, int color) {
        activity.getWindow().setNavigationBarColor(color);
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity, EditText editText) {
        editText.requestFocus();
        showKeyboardAtView(activity, editText);
    }

    /**
     * Opens the soft keyboard for editText, which the caller has already focused.
     */
    public static void showKeyboardAtView(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Caps the view's width at maxWidth: it wraps its content when that fits, otherwise it is
     * set to maxWidth (so a long nickname is cut while the badges after it stay visible).
     */
    public static void resetViewWidth(View view, int maxWidth) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = view.getMeasuredWidth() > maxWidth ? maxWidth : ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(layoutParams);
    }

    public static void setTabLayoutClickable(TabLayout tabLayout, boolean clickable) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) tab.view.setClickable(clickable);
        }
    }

    /**
     * Shows the animated VIP badge (frame animation vip_mov) in imageView.
     */
    public static void showAnimVipIcon(Context context, ImageView imageView) {
        AnimationDrawable drawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.vip_mov);
        imageView.setImageDrawable(drawable);
        drawable.start();
    }

    /**
     * Toasts the server's error for response (from error_code, else error_message), or msg when
     * the response carries none.
     */
    public static void showErrorMessage(String tag, String msg, JSONObject response) {
        Log.e(tag, String.valueOf(response));
        ToastUtil.showShort(getServerErrorMessage(response, msg));
    }

    public static void showErrorMessage(String tag, int resId, JSONObject response) {
        showErrorMessage(tag, CougarDApp.getContext().getString(resId), response);
    }

    public static void showErrorMessage(Activity activity, JSONObject response) {
        showErrorMessage("UiViewHelper", R.string.server_error, response);
    }

    /**
     * Toasts a validation message and moves the focus (with the keyboard) to focusView when given.
     */
    public static void showInputErrorMessage(Activity activity, String msg, View focusView) {
        ToastUtil.showShort(msg);
        if (focusView != null) {
            focusView.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(focusView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private static String getServerErrorMessage(JSONObject response, String defaultMsg) {
        if (response != null) {
            int errorCode = response.optInt("error_code", 0);
            if (errorCode != 0) {
                return CougarDApp.getContext().getString(ErrorCode.getErrorMessageResource(errorCode));
            }
            String errorMessage = response.optString("error_message");
            if (!CommonUtil.empty(errorMessage)) return errorMessage;
        }
        return defaultMsg;
    }
}
