/*
 * Drives login end to end under Robolectric. Each test registers an account on the server behind
 * AppRunner.rest(), starts the welcome screen and taps through to login. It then checks which
 * activity the app lands on and what session state it leaves. openLogin must run before logIn,
 * because logIn fills in the LoginActivity that openLogin returned, and both advance time on the
 * same per-test AppRunner.
 */
package com.dradefen.cougard.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dradefen.cougard.AppRunner;
import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.UserInfoHolder;
import com.dradefen.cougard.presentation.activity.ForgetPasswordActivity;
import com.dradefen.cougard.presentation.activity.HomeActivity;
import com.dradefen.cougard.presentation.activity.LoginActivity;
import com.dradefen.cougard.presentation.activity.WelcomeActivity;
import com.dradefen.cougard.presentation.view.textinput.ExtendEditText;

import cougard.stub.AccountApi;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final AppRunner runner = new AppRunner();
    private final String email = "nina" + System.nanoTime() + "@example.com";

    @Test
    public void logInWithEmailAndPasswordOpensHome() throws Exception {
        AppRunner.rest().api.createAccount(email, AppRunner.PASSWORD, "Nina", 2);
        Activity home = logIn(openLogin(), email, AppRunner.PASSWORD);
        assertTrue(home instanceof HomeActivity);
        // The nickname is checked in three places: the server's view of this session, the cached
        // profile and the auth token. A login that only updated local state would fail one of
        // these.
        assertEquals("Nina", AccountApi.userOfSession(AppRunner.rest().api, SessionManager.getSessionId()).getString("nickname"));
        assertEquals("Nina", UserInfoHolder.getInstance().getProfile().getNickname());
        assertEquals(email, CougarDApp.getAuthenManager().getAuthToken().getEmail());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        AppRunner.rest().api.createAccount(email, AppRunner.PASSWORD, "Nina", 2);
        Activity login = logIn(openLogin(), email, "secret2");
        assertTrue(login instanceof LoginActivity);
        // The message argument prints every text on screen when the expected alert is missing.
        // Entries read as the view's name, a colon and its text.
        assertTrue(AppRunner.texts(login).toString(), AppRunner.texts(login).contains("alert_dialog_tip: Wrong password. A password has 6 to 16 characters."));
        // A refused login must leave a session id that is empty but not null, since isEmpty on
        // null would throw.
        assertTrue(SessionManager.getSessionId().isEmpty());
    }

    @Test
    public void withoutANetworkTheSignInSaysSo() throws Exception {
        AppRunner.rest().api.createAccount(email, AppRunner.PASSWORD, "Nina", 2);
        Activity login = openLogin();
        // the device loses its connection
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network goes away only after the login screen is open, so only the sign-in request
        // sees no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        login = logIn(login, email, AppRunner.PASSWORD);
        assertTrue(login instanceof LoginActivity);
        assertTrue(AppRunner.texts(login).toString(), AppRunner.texts(login).contains("alert_dialog_tip: Network error. Please try again."));
        assertTrue(SessionManager.getSessionId().isEmpty());
    }

    @Test
    public void aForgottenPasswordIsSentToTheEmail() throws Exception {
        AppRunner.rest().api.createAccount(email, AppRunner.PASSWORD, "Nina", 2);
        Activity login = openLogin();
        login.findViewById(R.id.login_forget_pwd).performClick();
        Activity forget = runner.follow(Duration.ofSeconds(1));
        assertTrue(forget instanceof ForgetPasswordActivity);
        ((ExtendEditText) forget.findViewById(R.id.forget_pwd_email_input)).setText(email);
        forget.findViewById(R.id.forget_pwd_send_button).performClick();
        // After the mail is sent the app returns to the login screen and confirms by toast rather
        // than by alert, so ShadowToast is checked instead of the screen texts.
        assertTrue(runner.follow(Duration.ofSeconds(2)) instanceof LoginActivity);
        assertEquals("We have sent a mail to " + email + ". Follow it to reset your password.", ShadowToast.getTextOfLatestToast());
    }

    private Activity openLogin() {
        // Starts from WelcomeActivity as a user would, and fails at once if the tap does not reach
        // LoginActivity.
        runner.start(WelcomeActivity.class, new Intent()).findViewById(R.id.welcome_log_in).performClick();
        Activity login = runner.follow(Duration.ofSeconds(1));
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    private Activity logIn(Activity login, String email, String password) {
        ((ExtendEditText) login.findViewById(R.id.login_email_input)).setText(email);
        ((ExtendEditText) login.findViewById(R.id.login_password_input)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // Three seconds let the sign-in request finish. The returned activity is HomeActivity on
        // success and still LoginActivity on refusal.
        return runner.follow(Duration.ofSeconds(3));
    }
}
