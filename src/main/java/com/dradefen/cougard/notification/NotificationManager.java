/*
 * Posts the app's message notifications on one channel, with a tap opening a given intent. The
 * constructor registers the channel on Android 8 and later, so it exists by the time
 * sendNotification posts to it. Each notification is keyed by its tag with id 0, so a later call
 * with the same tag replaces the earlier one.
 */
package com.dradefen.cougard.notification;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dradefen.cougard.R;

import java.util.Objects;

/**
 * The app's system notifications (a new message while the app is in the background).
 */
public class NotificationManager {

    /**
     * Channel id shared by the channel created in the constructor and by every notification built
     * below.
     */
    private static final String CHANNEL_ID = "messages";

    private final Context context;

    public NotificationManager(Context context) {
        // Keeps the application context so that the instance does not hold on to an activity.
        this.context = context.getApplicationContext();
        // Notification channels exist only from Android 8; creating a channel again with an
        // existing id does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
                    android.app.NotificationManager.IMPORTANCE_DEFAULT);
            context.getSystemService(android.app.NotificationManager.class).createNotificationChannel(channel);
        }
    }

    public boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Shows text; a tap opens intent. One notification per tag: a newer one replaces it.
     */
    public void sendNotification(String text, Intent intent, String tag) {
        // The request code comes from the tag's hash (0 for a null tag), giving each tag its own
        // PendingIntent, so FLAG_UPDATE_CURRENT refreshes the extras only of the same tag's
        // intent; FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, Objects.hashCode(tag), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        try {
            NotificationManagerCompat.from(context).notify(tag, 0, builder.build());
        } catch (SecurityException e) {
            // POST_NOTIFICATIONS not granted: nothing is shown.
        }
    }
}
