package hk.ralteto.schoolinkdev.push.base;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import hk.ralteto.schoolinkdev.push.helpers.NotificationHelper;
import hk.ralteto.schoolinkdev.push.helpers.PopupNotificationHelper;
import hk.ralteto.schoolinkdev.push.helpers.PushNotificationHelper;

/**
 * A started service that posts the notifications of received pushes; subclasses do the work.
 */
public abstract class BaseNotificationJobIntentService extends Service {

    /**
     * These are left unset here; subclasses assign them.
     */
    public NotificationHelper notificationHelper;
    public PushNotificationHelper pushNotificationHelper;

    /** Push handling casts it to PopupNotificationHelper, which carries the popup setting. */
    public NotificationHelper getNotificationHelper(Context context) {
        // Each call builds a new helper, reading the preferences of the given context at that
        // moment.
        return new PopupNotificationHelper(context);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
