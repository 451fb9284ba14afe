package com.dradefen.cougard.presentation.activity.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.transition.Transition;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.view.dialog.DialogFactory;
import com.dradefen.cougard.tool.AnimationProxy;

import org.json.JSONObject;

/**
 * Base of the app's screens: starts the next screen with one of the transition codes of
 * tool.AnimationProxy, and routes activity results and permission answers to callbacks that
 * helpers register.
 */
public class BaseActivity extends AppCompatActivity {

    protected String TAG = getClass().getSimpleName();

    /**
     * The screen's surrounding colour (status bar and window background), set in onCreate unless
     * a screen clears isSetEnvColor; 0 takes the theme's envColor.
     */
    protected boolean isSetEnvColor = true;
    protected int envColor;

    private Transition transition;
    private final SparseArray<OnActivityResultCallback> resultCallbacks = new SparseArray<>();
    private final SparseArray<PermissionRequestCallback> permissionCallbacks = new SparseArray<>();

    /**
     * Runs once every permission asked for under the request code is granted.
     */
    public interface PermissionRequestCallback {
        void onGranted(int requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isSetEnvColor) {
            if (envColor == 0) {
                TypedValue value = new TypedValue();
                getTheme().resolveAttribute(R.attr.envColor, value, true);
                envColor = value.data;
            }
            getWindow().setStatusBarColor(envColor);
            getWindow().getDecorView().setBackgroundColor(envColor);
        }
    }

    public void startNextActivity(Intent intent) {
        startNextActivity(intent, AnimationProxy.ANIMATOR_ORIENTATION_LEFT_RIGHT);
    }

    public void startNextActivity(Intent intent, int transition) {
        startActivity(intent);
        setNextActivityTransition(transition);
    }

    public void startNextActivity(Context context, Class<?> clazz) {
        startNextActivity(new Intent(context, clazz));
    }

    public void startNextActivity(Context context, Class<?> clazz, int transition) {
        startNextActivity(new Intent(context, clazz), transition);
    }

    public void startNextActivityForResult(Intent intent, int requestCode, int transition) {
        startActivityForResult(intent, requestCode);
        setNextActivityTransition(transition);
    }

    /**
     * Plays the animation of the given transition code for the screen change that was just asked
     * for (a start or a finish).
     */
    public void setNextActivityTransition(int transition) {
        switch (transition) {
            case AnimationProxy.ANIMATOR_ORIENTATION_LEFT_RIGHT: // left to right: the new screen comes in from the right
                overridePendingTransition(R.anim.enter_right, R.anim.exit_left);
                break;
            case AnimationProxy.ANIMATOR_ORIENTATION_UP_DOWN: // up to down
                overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
                break;
            case AnimationProxy.ANIMATOR_ORIENTATION_DOWN_UP: // down to up
                overridePendingTransition(R.anim.move_up, R.anim.popmenu_down);
                break;
            case AnimationProxy.ANIMATOR_ORIENTATION_FADE: // fade
                overridePendingTransition(R.anim.common_alpha_in, R.anim.common_alpha_out);
                break;
            case AnimationProxy.ANIMATOR_ORIENTATION_RIGHT_OUT: // the leaving screen goes out to the right
                overridePendingTransition(R.anim.no_anim, R.anim.exit_right);
                break;
            case AnimationProxy.ANIMATOR_ORIENTATION_RIGHT_LEFT: // right to left: back
                overridePendingTransition(R.anim.enter_left, R.anim.exit_right);
                break;
            case AnimationProxy.ANIMATOR_ORIENTATION_FADE_OUT: // fade out
                overridePendingTransition(R.anim.no_anim, R.anim.fade_out);
                break;
            default:
                overridePendingTransition(0, 0);
                break;
        }
    }

    public void setTransition(Transition transition) {
        this.transition = transition;
        getWindow().setSharedElementEnterTransition(transition);
    }

    /**
     * Leaves the screen the way back navigation does: through the shared transition when one is
     * set, else sliding back.
     */
    public void finishAndBack() {
        if (transition != null) {
            supportFinishAfterTransition();
        } else {
            finish();
            setNextActivityTransition(AnimationProxy.ANIMATOR_ORIENTATION_RIGHT_LEFT);
        }
    }

    public void showErrorMessage(String tag, int resId, JSONObject response) {
        Log.e(tag, String.valueOf(response));
        DialogFactory.showErrorDialog(this, resId);
    }

    public void showErrorMessage(String tag, String message, JSONObject response) {
        Log.e(tag, String.valueOf(response));
        DialogFactory.showErrorDialog(this, message);
    }

    public void registerActivityResultCallback(int requestCode, OnActivityResultCallback callback) {
        resultCallbacks.put(requestCode, callback);
    }

    public void registerPermissionRequestCallback(int requestCode, PermissionRequestCallback callback) {
        permissionCallbacks.put(requestCode, callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OnActivityResultCallback callback = resultCallbacks.get(requestCode);
        if (callback != null && resultCode == RESULT_OK) {
            callback.onActivityResult(requestCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequestCallback callback = permissionCallbacks.get(requestCode);
        if (callback == null || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        callback.onGranted(requestCode);
    }
}
