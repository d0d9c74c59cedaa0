package compat;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/** The notification channel settings of the app's channel (Android O and later). */
public final class ChannelCompat {

    /**
     * Settings apply only before the channel is created through NotificationManager; after that
     * the app cannot change them.
     */
    public static NotificationChannel newChannel(String id, String name) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static void prepareChannel(NotificationChannel channel) {
        channel.enableLights(true);
    }

    public static void completeChannelSetup(NotificationChannel channel) {
        channel.setShowBadge(true);
    }

    public static void applyVibration(NotificationChannel channel) {
        channel.enableVibration(true);
    }
}
