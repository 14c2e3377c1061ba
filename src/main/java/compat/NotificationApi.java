package compat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/** API 26 notification channel calls of the playback service; one channel for all of them. */
public final class NotificationApi {
    public static final String CHANNEL_ID = "playback";

    private NotificationApi() {
    }

    /** Nothing to prepare before the channel is made. */
    public static void prepareChannel() {
    }

    public static NotificationChannel newChannel(String name) {
        return new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
    }

    public static void configureChannel(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static Notification.Builder newBuilder(Context context) {
        return new Notification.Builder(context, CHANNEL_ID);
    }
}
