/*
 * These Robolectric tests drive the app's settings screens through their views and check two
 * things: what each screen shows, and what the server API object then holds. Each test signs in as
 * "Anna" and reaches screens with open. It then moves on with click, which clicks a view and lets
 * the runner's clock advance before returning the screen it lands on. Screen text is checked
 * through AppRunner.texts, whose entries have the form "view id name: text". The api field is used
 * directly to seed data and to read the server's state back, beside the UI.
 */
package com.dradefen.cougard.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.dradefen.cougard.AppRunner;
import com.dradefen.cougard.CougarDApp;
import com.dradefen.cougard.R;
import com.dradefen.cougard.SessionManager;
import com.dradefen.cougard.presentation.activity.AboutActivity;
import com.dradefen.cougard.presentation.activity.AccountSecurityActivity;
import com.dradefen.cougard.presentation.activity.BlockListActivity;
import com.dradefen.cougard.presentation.activity.ChangeLogActivity;
import com.dradefen.cougard.presentation.activity.FaqActivity;
import com.dradefen.cougard.presentation.activity.FaqAnswerActivity;
import com.dradefen.cougard.presentation.activity.RawHtmlActivity;
import com.dradefen.cougard.presentation.activity.ResetPasswordActivity;
import com.dradefen.cougard.presentation.activity.SettingActivity;
import com.dradefen.cougard.presentation.activity.WelcomeActivity;
import com.dradefen.cougard.tool.MD5Util;
import com.dradefen.cougard.tool.ProfileHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import cougard.stub.AccountApi;
import cougard.stub.DiscoveryApi;
import cougard.stub.MomentApi;
import cougard.stub.RestApi;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * JUnit makes a new test-class instance for each test method, so every test gets its own
     * AppRunner.
     */
    private final AppRunner runner = new AppRunner();
    private final RestApi api = AppRunner.rest().api;

    /** The switch is kept on the server, so the next overview leaves it off. */
    @Test
    public void theNotificationSwitchIsKeptOnTheServer() throws Exception {
        // The sign-in reply carries the user's uid under "user". The uid is needed to read that
        // user's record back from the server.
        String uid = runner.signIn("Anna", 2).getJSONObject("user").getString("uid");
        Activity settings = open(SettingActivity.class);
        Switch push = settings.findViewById(R.id.setting_push_sw);
        // A freshly signed-in account starts with the push switch on.
        assertTrue(push.isChecked());
        push.performClick();
        runner.follow(Duration.ofSeconds(1));
        // After one second the server's user record holds new_msg 0, so the switch click reached
        // the server as that field.
        assertEquals(0, DiscoveryApi.user(api, uid).getInt("new_msg"));

        // The overview is fetched again and given two seconds to land before settings is reopened.
        // The off state the new screen shows is therefore checked after the server copy has been
        // read back.
        ProfileHelper.getOverview();
        runner.follow(Duration.ofSeconds(2));
        // The first settings screen is closed so that the next open builds a new screen that sets
        // its switch afresh.
        settings.finish();
        assertFalse(((Switch) open(SettingActivity.class).findViewById(R.id.setting_push_sw)).isChecked());
    }

    @Test
    public void logOutEndsTheSessionAndOpensWelcome() throws Exception {
        // The session token is kept to ask the server later whether that session still maps to a
        // user.
        String token = runner.signIn("Anna", 2).getString("token");
        Activity settings = open(SettingActivity.class);
        settings.findViewById(R.id.settings_logout).performClick();
        // The wait ends once both conditions hold, or after five seconds. The assertions below
        // check each condition again, in case the wait ended without them.
        Activity top = runner.followUntil(Duration.ofSeconds(5), () -> runner.top() instanceof WelcomeActivity
                && AccountApi.userOfSession(api, token) == null);
        assertTrue(top instanceof WelcomeActivity);
        // Locally the session id is left as an empty string, not null.
        assertTrue(SessionManager.getSessionId().isEmpty());
        assertNull(AccountApi.userOfSession(api, token));
    }

    @Test
    public void thePasswordIsChangedFromAccountAndSecurity() throws Exception {
        runner.signIn("Anna", 2);
        // The email comes from the stored auth token. It is used both to check the security screen
        // and to sign in at the server directly.
        String email = CougarDApp.getAuthenManager().getAuthToken().getEmail();
        Activity security = click(open(SettingActivity.class), R.id.settings_account);
        assertTrue(security instanceof AccountSecurityActivity);
        assertTrue(AppRunner.texts(security).contains("account_security_email: " + email));

        Activity reset = click(security, R.id.account_security_password);
        assertTrue(reset instanceof ResetPasswordActivity);
        fill(reset, AppRunner.PASSWORD, "newpass1", "newpass1");
        // A successful reset lands back on the account and security screen.
        assertTrue(click(reset, R.id.password_reset_button) instanceof AccountSecurityActivity);
        assertEquals("Your password has been changed.", ShadowToast.getTextOfLatestToast());
        // The stored auth token now holds the new password as it was typed.
        assertEquals("newpass1", CougarDApp.getAuthenManager().getAuthToken().getPwd());
        // The sign-in call takes the password as its 32-character MD5 hex. A token in the reply
        // shows the server accepted the new password.
        assertTrue(MomentApi.call(api, null, "me/sign_in", null, "email", email, "password", MD5Util.getMD5_32("newpass1")).has("token"));
    }

    @Test
    public void aWrongOldPasswordAndATooShortNewOneAreRefused() throws Exception {
        runner.signIn("Anna", 2);
        Activity reset = open(ResetPasswordActivity.class);
        // Only the old password is wrong here. The new one is valid, so any refusal comes from the
        // old password.
        fill(reset, "wrong1", "newpass1", "newpass1");
        click(reset, R.id.password_reset_button);
        assertTrue(AppRunner.texts(reset).contains("alert_dialog_tip: Reset password failed"));
        // The dialog is closed before the second try, so the screen goes on with a fresh attempt.
        reset.findViewById(R.id.alert_dialog_ok).performClick();

        // This time the old password is right, but "abc" has 3 characters, under the 6 to 16 named
        // in the message.
        fill(reset, AppRunner.PASSWORD, "abc", "abc");
        click(reset, R.id.password_reset_button);
        assertTrue(AppRunner.texts(reset).contains("alert_dialog_tip: Wrong password. A password has 6 to 16 characters."));
        // Neither refused attempt changed the stored password.
        assertEquals(AppRunner.PASSWORD, CougarDApp.getAuthenManager().getAuthToken().getPwd());
    }

    /** Each clear icon empties only its own field. */
    @Test
    public void eachPasswordClearIconEmptiesOnlyItsOwnField() throws Exception {
        runner.signIn("Anna", 2);
        Activity reset = open(ResetPasswordActivity.class);
        // All three fields are filled first, so each clear shows which field it emptied.
        fill(reset, AppRunner.PASSWORD, "newpass1", "newpass1");
        EditText password = reset.findViewById(R.id.new_password_input);
        EditText confirm = reset.findViewById(R.id.confirm_password_input);
        click(reset, R.id.new_password_input_x);
        assertEquals("", password.getText().toString());
        assertEquals("newpass1", confirm.getText().toString());

        click(reset, R.id.confirm_password_input_x);
        assertEquals("", confirm.getText().toString());
    }

    /** About leads to the change log, whose versions show their notes, and to the privacy policy. */
    @Test
    public void aboutShowsTheVersionTheChangeLogAndThePrivacyPolicy() throws Exception {
        runner.signIn("Anna", 2);
        Activity about = click(open(SettingActivity.class), R.id.settings_about);
        assertTrue(about instanceof AboutActivity);
        assertTrue(AppRunner.texts(about).contains("about_version: Version 1.0.0"));

        Activity changeLog = click(about, R.id.about_change_log);
        assertTrue(changeLog instanceof ChangeLogActivity);
        assertTrue(AppRunner.texts(changeLog).contains("what_new_version_text: Version 1.0.0"));
        // Clicking a version entry opens a RawHtmlActivity whose text holds that version's notes.
        assertTrue(shownHtml(click(changeLog, R.id.what_new_version)).contains("Bug fixes"));
        // The HTML page on top is closed, and half a second lets the change log come back before
        // its next entry is clicked. changeLog keeps its own reference, so its views can still be
        // clicked.
        runner.top().finish();
        runner.follow(Duration.ofMillis(500));
        assertTrue(shownHtml(click(changeLog, R.id.what_version_5)).contains("Discover people near you"));
        runner.top().finish();
        runner.follow(Duration.ofMillis(500));
        // Closing the change log returns to About, whose privacy link is clicked next through the
        // kept reference.
        changeLog.finish();
        runner.follow(Duration.ofMillis(500));

        assertTrue(shownHtml(click(about, R.id.about_privacy)).contains("Privacy Policy"));
    }

    @Test
    public void theBlockListShowsBlockedUsersAndUnblocks() throws Exception {
        String uid = runner.signIn("Anna", 2).getJSONObject("user").getString("uid");
        String grace = DiscoveryApi.uidOf(api, "Grace");
        // Both blocks are made at the server before the list opens, so the screen's first load
        // must bring both users.
        DiscoveryApi.callAs(api, uid, "me/block", "block_user_id", grace);
        DiscoveryApi.callAs(api, uid, "me/block", "block_user_id", DiscoveryApi.uidOf(api, "Helen"));
        Activity blocks = click(open(SettingActivity.class), R.id.settings_block);
        assertTrue(blocks instanceof BlockListActivity);
        RecyclerView list = blocks.findViewById(R.id.block_list);
        // The list fills asynchronously, so the test waits up to five seconds for its two rows.
        runner.followUntil(Duration.ofSeconds(5), () -> list.getAdapter().getItemCount() == 2);
        assertTrue(AppRunner.texts(blocks).containsAll(List.of("block_nick: Grace", "block_nick: Helen")));

        // The checks below expect position 0 to be Grace, the first user blocked.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.unblock_btn).performClick();
        runner.followUntil(Duration.ofSeconds(5), () -> list.getAdapter().getItemCount() == 1);
        assertFalse(AppRunner.texts(blocks).contains("block_nick: Grace"));
        // The server's own block list shows the unblock went through and Helen's block stayed.
        JSONObject left = DiscoveryApi.callAs(api, uid, "me/block_list");
        assertEquals(1, left.getJSONArray("list").length());
        assertEquals("Helen", left.getJSONArray("list").getJSONObject(0).getString("nickname"));
    }

    /** A refresh after the last block was lifted elsewhere empties the list and shows the no-data text. */
    @Test
    public void refreshingTheBlockListAfterAnUnblockElsewhereEmptiesIt() throws Exception {
        String uid = runner.signIn("Anna", 2).getJSONObject("user").getString("uid");
        String grace = DiscoveryApi.uidOf(api, "Grace");
        DiscoveryApi.callAs(api, uid, "me/block", "block_user_id", grace);
        Activity blocks = click(open(SettingActivity.class), R.id.settings_block);
        RecyclerView list = blocks.findViewById(R.id.block_list);
        runner.followUntil(Duration.ofSeconds(5), () -> list.getAdapter().getItemCount() == 1);

        // The unblock goes straight to the server, not through the screen, so the list still shows
        // Grace until it refreshes.
        DiscoveryApi.callAs(api, uid, "me/unblock", "unblock_id", grace);
        // autoRefresh reports whether it started a refresh. A false result would leave the list
        // untouched, so it fails here.
        assertTrue(((SmartRefreshLayout) blocks.findViewById(R.id.block_layout)).autoRefresh());
        runner.followUntil(Duration.ofSeconds(5), () -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(AppRunner.texts(blocks).contains("block_nick: Grace"));
        // With no rows left, the no-data view is made visible.
        assertEquals(View.VISIBLE, blocks.findViewById(R.id.block_no_data).getVisibility());
    }

    /** Each FAQ answer shows; only the delete-account one offers removal, which ends the account. */
    @Test
    public void theFaqShowsAnswersAndItsLastOneDeletesTheAccount() throws Exception {
        // The uid and email are kept to check, after the deletion, that the account is gone from
        // the server.
        String uid = runner.signIn("Anna", 2).getJSONObject("user").getString("uid");
        String email = CougarDApp.getAuthenManager().getAuthToken().getEmail();
        Activity faq = click(open(SettingActivity.class), R.id.settings_faq);
        assertTrue(faq instanceof FaqActivity);
        ListView questions = faq.findViewById(R.id.faq_list);
        // The view argument is null, and position and id are both 2. This picks the third
        // question, the coins one.
        questions.performItemClick(null, 2, 2);
        Activity answer = runner.follow(Duration.ofSeconds(1));
        assertTrue(answer instanceof FaqAnswerActivity);
        assertTrue(AppRunner.texts(answer).contains("faq_question: What are coins for?"));
        // Answers other than the delete-account one hide the removal button.
        assertEquals(View.GONE, answer.findViewById(R.id.faq_delete_account).getVisibility());
        answer.finish();
        runner.follow(Duration.ofMillis(500));

        // Position 10 is the delete-account question, the last one in the list.
        questions.performItemClick(null, 10, 10);
        answer = runner.follow(Duration.ofSeconds(1));
        assertTrue(AppRunner.texts(answer).contains("faq_question: How do I delete my account?"));
        answer.findViewById(R.id.faq_delete_account).performClick();
        // The removal button asks for confirmation first; OK confirms it.
        answer.findViewById(R.id.alert_dialog_ok).performClick();
        assertTrue(runner.followUntil(Duration.ofSeconds(5), () -> runner.top() instanceof WelcomeActivity) instanceof WelcomeActivity);
        // The server no longer has a record for the deleted user.
        assertNull(DiscoveryApi.user(api, uid));
        // A sign-in with the old credentials now comes back with error_code 101 instead of a
        // token.
        assertEquals(101, MomentApi.call(api, null, "me/sign_in", null, "email", email,
                "password", MD5Util.getMD5_32(AppRunner.PASSWORD)).getInt("error_code"));
    }

    /**
     * Starts the screen with an explicit Intent, then lets 500 ms pass. Whatever follow returns is
     * taken as the screen now on top.
     */
    private Activity open(Class<? extends Activity> screen) {
        runner.start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
        return runner.follow(Duration.ofMillis(500));
    }

    /**
     * After two seconds the returned screen may be the same activity. Clicks that only raise a
     * dialog, such as the reset button on a refused password, are then checked on that activity.
     */
    private Activity click(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        return runner.follow(Duration.ofSeconds(2));
    }

    private static void fill(Activity reset, String old, String password, String confirm) {
        ((EditText) reset.findViewById(R.id.old_password_input)).setText(old);
        ((EditText) reset.findViewById(R.id.new_password_input)).setText(password);
        ((EditText) reset.findViewById(R.id.confirm_password_input)).setText(confirm);
    }

    /**
     * Checks the page type first, so a wrong screen fails here rather than at the cast or the view
     * lookup.
     */
    private static String shownHtml(Activity page) {
        assertTrue(page instanceof RawHtmlActivity);
        return ((android.widget.TextView) page.findViewById(R.id.text_show)).getText().toString();
    }
}
