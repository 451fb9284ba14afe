package com.dradefen.cougard;

import android.content.Intent;

import com.dradefen.cougard.event.RefreshRankListEvent;
import com.dradefen.cougard.network.NetworkService;
import com.dradefen.cougard.presentation.activity.SuspendActivity;
import com.dradefen.cougard.presentation.activity.WelcomeActivity;
import com.dradefen.cougard.service.AddExposureService;
import com.dradefen.cougard.tool.CommonUtil;
import com.dradefen.cougard.tool.ProfileHelper;
import com.dradefen.cougard.tool.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The signed-in state: the saved log-in (e-mail or user id and password), what starts once a
 * session exists and what ends with it.
 */
public class AuthenManager {

    private static final String FILE = "auth";

    public static class AuthToken {
        private final String email;
        private final String pwd;

        AuthToken(String email, String pwd) {
            this.email = email;
            this.pwd = pwd;
        }

        public String getEmail() {
            return email;
        }

        public String getPwd() {
            return pwd;
        }
    }

    /**
     * The saved log-in, or null when there is none.
     */
    public AuthToken getAuthToken() {
        String pwd = CougarDApp.getSharedPreferenceUtils().getStringData(FILE, "pwd");
        if (CommonUtil.empty(pwd)) {
            return null;
        }
        return new AuthToken(CougarDApp.getSharedPreferenceUtils().getStringData(FILE, "email"), pwd);
    }

    public void saveAuthToken(String email, String password) {
        CougarDApp.getSharedPreferenceUtils().updatePreference(FILE, "email", email);
        CougarDApp.getSharedPreferenceUtils().updatePreference(FILE, "pwd", password);
    }

    /**
     * A session exists: the boosted list, the chat connection and the overview (profile, badges,
     * new matches) start.
     */
    public void onAuthenticated() {
        AddExposureService.getInstance().start();
        EventBus.getDefault().post(new RefreshRankListEvent());
        CougarDApp.getMessageService().start();
        ProfileHelper.getOverview();
    }

    /**
     * Ends the session: tells the server when asked to, stops what onAuthenticated started,
     * forgets the user and opens the welcome screen. A banned user is told so.
     */
    public void onLogout(boolean notifyServer, boolean banned) {
        if (notifyServer) {
            RequestParams params = new RequestParams();
            params.put("token", SessionManager.getSessionId());
            NetworkService.getInstance().submitRequest("me/log_out", params, new NetworkService.OnJsonHttpResponseCallBack() {
                @Override
                public void onSuccess(JSONObject rst) {
                }

                @Override
                public void onFail(JSONObject rst) {
                }

                @Override
                public void onCancel() {
                }
            });
        }
        CougarDApp.getMessageService().stop();
        AddExposureService.getInstance().stop();
        CougarDApp.getMatchListService().clear();
        CougarDApp.getDatabaseService().clearDatabase();
        SessionManager.setSessionId(null);
        CougarDApp.getSharedPreferenceUtils().clearPreferences(FILE);
        UserInfoHolder.getInstance().clear();
        if (banned) {
            ToastUtil.showLong(R.string.user_banned);
        }
        openScreen(WelcomeActivity.class);
    }

    /**
     * The account is suspended: the suspension screen opens.
     */
    public void suspend() {
        openScreen(SuspendActivity.class);
    }

    private static void openScreen(Class<?> screen) {
        Intent intent = new Intent(CougarDApp.getContext(), screen);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        CougarDApp.getContext().startActivity(intent);
    }
}
