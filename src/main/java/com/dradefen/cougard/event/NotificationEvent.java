package com.dradefen.cougard.event;

import android.content.Intent;

/**
 * In-app top notification; {@code pendingIntent} is started when it is tapped and may be null.
 */
public class NotificationEvent {

    public String image;
    public String content;
    public Intent pendingIntent;

    public NotificationEvent(String image, String content, Intent pendingIntent) {
        this.image = image;
        this.content = content;
        this.pendingIntent = pendingIntent;
    }
}
