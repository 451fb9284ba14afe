/*
 * Shows an animated logo on launch and then routes the user. After a three-stage animation it
 * opens the welcome screen when no session id is saved. When one is saved, it opens the home
 * screen and tells the auth manager the user is authenticated. Alongside this, every creation
 * records the first-launch time if it is unset and may set a 24-hour lucky-draw expiry in the
 * flags preferences.
 */
package com.dradefen.cougard.presentation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.presentation.view.dialog.LoadingDialog;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.UiViewHelper;

public class SplashActivity extends AppCompatActivity {

    @BindView(R.id.splash_logo)
    View logoView;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiViewHelper.setFullTransparentStatusBar(this);
        setContentView(R.layout.activity_splash);
        unbinder = ButterKnife.bind(this);

        // The animation runs asynchronously, so makeLuckyDrawTime finishes long before doEnter is
        // reached.
        startAnimation();
        makeLuckyDrawTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    private void startContentActivity(Class clz) {
        Intent intent = new Intent(this, clz);
        startActivity(intent);
        // Passing no_anim for both the enter and the exit animation replaces the default activity
        // switch animation.
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }

    /**
     * The three chained stages total 2200 ms. First, 800 ms grows the logo from alpha 0.2 and
     * scale 0.5 to full. Next, 400 ms shrinks it to 0.8. Last, 1000 ms fades it out while growing
     * it to 1.6, after which doEnter runs.
     */
    private void startAnimation() {
        logoView.setAlpha(0.2f);
        logoView.setScaleX(0.5f);
        logoView.setScaleY(0.5f);
        logoView.animate()
                .alpha(1f).scaleX(1f).scaleY(1f)
                .setDuration(800)
                .withEndAction(() -> {
                    // unbind sets logoView to null in onDestroy. If the activity is destroyed
                    // mid-animation, these checks stop the chain and doEnter is never called.
                    if(logoView != null)
                        logoView.animate()
                            .scaleX(0.8f).scaleY(0.8f)
                            .setDuration(400)
                            .withEndAction(() -> {
                                if(logoView != null)
                                    logoView.animate()
                                    .alpha(0).scaleX(1.6f).scaleY(1.6f)
                                    .setDuration(1000)
                                    .withEndAction(this::doEnter)
                                    .start();
                            })
                            .start();
                })
                .start();

    }

    private void doEnter() {
        String sessionId = SessionManager.getSessionId();
        Log.i("Init", "Saved session id:" + sessionId);
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        // With no saved session, the user goes to welcome. Otherwise they go to home, and the auth
        // manager is told about the existing session. Either way the splash is done, so back
        // leaves the app from there.
        if(CommonUtil.empty(sessionId)) {
            startContentActivity(WelcomeActivity.class);
        } else {
            startContentActivity(HomeActivity.class);
            CougarDApp.getAuthenManager().onAuthenticated();
        }
        finish();
    }

    /**
     * Example: the first launch is stored at time T. On a launch at T plus 25 hours, with
     * open_vip_count at 3 and no expiry yet, lucky_expire_time becomes now plus 86,400,000 ms. A
     * stored value of zero counts as never launched, so on that launch only the start time is
     * written. Once an expiry is set, this method never rewrites it.
     */
    private void makeLuckyDrawTime() {
        long firstLaunchTime = CougarDApp.getSharedPreferenceUtils().getLongData("flags",
                                                                                 "first_launch_time");
        long expireTime = CougarDApp.getSharedPreferenceUtils().getLongData("flags",
                                                                                 "lucky_expire_time");

        long currentTime = System.currentTimeMillis();

        int openVipTimes = CougarDApp.getSharedPreferenceUtils().getIntData("flags",
                                                                       "open_vip_count");

        if(firstLaunchTime == 0) {
            CougarDApp.getSharedPreferenceUtils().updatePreference("flags",
                                                                   "first_launch_time",
                                                                   currentTime);
        } else if((currentTime - firstLaunchTime) > 24 * 3600 * 1000  // 24 hr
            && openVipTimes >= 3  // User opened vip page at least 3 times.
            && expireTime == 0) { // No lucky draw time.
            CougarDApp.getSharedPreferenceUtils().updatePreference("flags",
                                                                   "lucky_expire_time",
                                                                   currentTime + 24 * 3600 * 1000); // 24 hr
        }
    }
}
