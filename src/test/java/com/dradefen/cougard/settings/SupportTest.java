/*
 * These Robolectric tests cover the support screens: reporting a user, the notification list and
 * its badge, and the suspension screen with its contact form. Each test signs in as "Anna".
 * Screens are started with explicit Intents that carry extras where needed. Results are checked
 * both in the screen text and through the server API object. click advances the clock two seconds
 * after its click, and dialogs raised by a click are read from the same activity.
 */
package com.dradefen.cougard.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dradefen.cougard.AppRunner;
import com.dradefen.cougard.R;
import com.dradefen.cougard.presentation.activity.ContactUsActivity;
import com.dradefen.cougard.presentation.activity.NotificationListActivity;
import com.dradefen.cougard.presentation.activity.ReportAbuseActivity;
import com.dradefen.cougard.presentation.activity.SuspendActivity;
import com.dradefen.cougard.presentation.activity.VipPurchaseActivity;

import cougard.stub.DiscoveryApi;
import cougard.stub.RestApi;
import cougard.stub.SettingsApi;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    private final AppRunner runner = new AppRunner();
    private final RestApi api = AppRunner.rest().api;

    /** A report needs a description; with one it is sent and the screen closes on OK. */
    @Test
    public void aReportIsSentOnlyWithADescription() throws Exception {
        runner.signIn("Anna", 2);
        // The reason extra becomes the toolbar title, as the next check shows. user_id names the
        // reported user, found by nickname on the server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportAbuseActivity.class)
                .putExtra("user_id", DiscoveryApi.uidOf(api, "Daniel")).putExtra("type", 4).putExtra("reason", "Spam or advertising");
        Activity report = runner.start(ReportAbuseActivity.class, intent);
        runner.follow(Duration.ofMillis(500));
        assertTrue(AppRunner.texts(report).contains("toolbar_title: Spam or advertising"));
        // The description is still empty, so submitting raises the failure dialog and sends
        // nothing.
        click(report, R.id.report_submit);
        assertTrue(AppRunner.texts(report).contains("alert_dialog_tip: Your report could not be sent. Please try again."));
        // OK only closes this dialog; the report screen stays open for another try.
        report.findViewById(R.id.alert_dialog_ok).performClick();

        ((EditText) report.findViewById(R.id.report_content_input)).setText("He sends links to a shop.");
        click(report, R.id.report_submit);
        assertTrue(AppRunner.texts(report).contains("alert_dialog_tip: Thank you. We will review your report as soon as possible."));
        // After a successful send, OK on the thank-you dialog finishes the screen.
        report.findViewById(R.id.alert_dialog_ok).performClick();
        assertTrue(report.isFinishing());
    }

    /** Notifications from other users are listed, the newest first, and their badge is cleared. */
    @Test
    public void notificationsAreListedAndTheirBadgeCleared() throws Exception {
        String uid = runner.signIn("Anna", 2).getJSONObject("user").getString("uid");
        // Daniel's notification is added before Ryan's, so Ryan's is the newer one.
        api.addNotification(uid, DiscoveryApi.uidOf(api, "Daniel"), "liked you");
        api.addNotification(uid, DiscoveryApi.uidOf(api, "Ryan"), "commented on your moment");
        Activity screen = runner.start(NotificationListActivity.class, new Intent(RuntimeEnvironment.getApplication(), NotificationListActivity.class));
        RecyclerView list = screen.findViewById(R.id.notification_list_view);
        runner.followUntil(Duration.ofSeconds(5), () -> list.getAdapter().getItemCount() == 2);
        // The filter keeps only item contents, in screen order. Ryan listed before Daniel means
        // the newest comes first.
        assertEquals(List.of("notification_item_content: Ryan commented on your moment", "notification_item_content: Daniel liked you"),
                AppRunner.texts(screen).stream().filter(t -> t.startsWith("notification_item_content")).toList());
        // Read from the server, the user's new_notification count is back to 0 after the list was
        // shown.
        JSONObject overview = DiscoveryApi.callAs(api, uid, "me/over_view");
        assertEquals(0, overview.getJSONObject("user").getInt("new_notification"));

        // only a VIP may open the profile of who did it
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.notification_item_avatar).performClick();
        assertTrue(runner.follow(Duration.ofSeconds(1)) instanceof VipPurchaseActivity);
    }

    /** A suspended account sees the suspension screen, whose contact form reaches the server. */
    @Test
    public void aSuspendedAccountIsShownSuspensionAndCanContactUs() throws Exception {
        String uid = runner.signIn("Anna", 2).getJSONObject("user").getString("uid");
        // The suspension is set at the server after sign-in, and launch restarts the app so it
        // checks the account again.
        SettingsApi.suspend(api, uid);
        runner.launch();
        // The wait here is ten seconds, longer than elsewhere, because it spans a full app launch.
        Activity suspended = runner.followUntil(Duration.ofSeconds(10), () -> runner.top() instanceof SuspendActivity);
        assertTrue(suspended instanceof SuspendActivity);

        Activity contact = click(suspended, R.id.sus_contact_us);
        assertTrue(contact instanceof ContactUsActivity);
        ((EditText) contact.findViewById(R.id.contact_us_content_input)).setText("Why was my account suspended?");
        click(contact, R.id.contact_us_send_btn);
        // With the email field empty the form refuses before sending, so nothing reaches the
        // server.
        assertTrue(AppRunner.texts(contact).contains("alert_dialog_tip: Please enter the email of your account."));
        contact.findViewById(R.id.alert_dialog_ok).performClick();

        // The count before sending marks the index where the new message should appear.
        int before = SettingsApi.contacts(api).size();
        ((EditText) contact.findViewById(R.id.contact_us_reg_email)).setText("anna@example.com");
        // performClick is used here instead of click, so no time passes before the isFinishing
        // check.
        contact.findViewById(R.id.contact_us_send_btn).performClick();
        // the form stays until the server has the message, so a failed send can be tried again
        assertFalse(contact.isFinishing());
        // Both conditions are awaited together: the server holds the message, and the form has
        // then closed.
        runner.followUntil(Duration.ofSeconds(5), () -> SettingsApi.contacts(api).size() > before && contact.isFinishing());
        assertTrue(contact.isFinishing());
        // Taking the entry at index before assumes contacts lists messages in the order they
        // arrived.
        JSONObject sent = SettingsApi.contacts(api).get(before);
        assertEquals("anna@example.com", sent.getString("reg_email"));
        assertEquals("Why was my account suspended?", sent.getString("content"));
    }

    private Activity click(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        return runner.follow(Duration.ofSeconds(2));
    }
}
