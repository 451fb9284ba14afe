package com.dradefen.cougard;

/**
 * The server session token ("token" in every request), kept in the "session" preferences so a
 * later start goes straight to home.
 */
public class SessionManager {

    public static String getSessionId() {
        return CougarDApp.getSharedPreferenceUtils().getStringData("session", "token");
    }

    public static void setSessionId(String token) {
        CougarDApp.getSharedPreferenceUtils().updatePreference("session", "token", token);
    }
}
