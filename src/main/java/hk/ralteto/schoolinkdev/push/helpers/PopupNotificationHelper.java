package hk.ralteto.schoolinkdev.push.helpers;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import hk.ralteto.schoolinkdev.helpers.PreferenceHelper;

/**
 * The notification helper of push handling; its preferences say whether a message also opens a
 * popup ("notificationPopup").
 */
public class PopupNotificationHelper extends NotificationHelper {

    public SharedPreferences preferences;

    public PopupNotificationHelper(Context context) {
        // This sets the fields of the base NotificationHelper directly.
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // These are the app's preferences from PreferenceHelper, where "notificationPopup" is
        // read.
        this.preferences = PreferenceHelper.getSharedPreferences(context);
    }
}
