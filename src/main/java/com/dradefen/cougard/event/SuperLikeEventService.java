package com.dradefen.cougard.event;

import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Queues received super likes and posts them to EventBus one at a time: the next one is posted
 * only after the super like dialog of the previous one was closed (setReady).
 */
public class SuperLikeEventService {

    private static final Queue<SuperLikeEvent> events = new LinkedList<>();
    private static boolean ready = true;

    public static synchronized void addEvent(SuperLikeEvent event) {
        // An event without id or nickname opens no dialog, so it would never be followed by setReady.
        if (TextUtils.isEmpty(event.userId) || TextUtils.isEmpty(event.nickname)) {
            return;
        }
        events.offer(event);
        postNext();
    }

    public static synchronized void setReady() {
        ready = true;
        postNext();
    }

    private static void postNext() {
        // Kept queued while nobody (HomeActivity) listens, otherwise the event would be lost.
        if (!ready || events.isEmpty()
                || !EventBus.getDefault().hasSubscriberForEvent(SuperLikeEvent.class)) {
            return;
        }
        ready = false;
        EventBus.getDefault().post(events.poll());
    }
}
