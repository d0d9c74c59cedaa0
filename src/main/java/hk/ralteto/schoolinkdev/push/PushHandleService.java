/*
 * Receives push intents, queues their extras on the main looper, and for each one prepares the
 * HTTP client and database before handing the bundle to PushNotificationHelper. onStartCommand
 * wraps the intent's extras and start ID in a Message. The Handler built in onCreate then calls
 * onHandleWork and stops the service for that start ID. On Android O and later the service first
 * enters the foreground with a placeholder notification.
 */
package hk.ralteto.schoolinkdev.push;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.activeandroid.ActiveAndroid;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.SelnoNorApplication;
import hk.ralteto.schoolinkdev.managers.DatabaseManager;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.network.APIHttpClient;
import hk.ralteto.schoolinkdev.push.base.BaseNotificationJobIntentService;
import hk.ralteto.schoolinkdev.push.helpers.PushNotificationHelper;

public class PushHandleService extends BaseNotificationJobIntentService {

    private Looper serviceLooper;
    private Handler serviceHandler;

    /**
     * Called by the system when the service is first created.  Do not call this method directly.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // From Android O a started service must call startForeground soon after starting;
        // notification ID 1, with the service title and empty text, meets that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationHelper = getNotificationHelper( this );

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            String title = getString( R.string.notification_service_title );
            NotificationCompat.Builder builder = notificationHelper.createBuilder(title, "", null);
            builder.setStyle(inboxStyle);

            startForeground( 1, builder.build() );
        }

        // Work is handled on the main looper
        serviceLooper = getMainLooper();
        // onHandleWork therefore runs on the UI thread, one message at a time in arrival order.
        serviceHandler = new Handler( serviceLooper, new Handler.Callback() {
            /**
             * Callback interface you can use when instantiating a Handler to avoid
             * having to implement your own subclass of Handler.
             *
             * @param msg A {@link Message Message} object
             * @return True if no further handling is desired
             */
            @Override
            public boolean handleMessage(Message msg) {
                Bundle data = msg.getData();
                onHandleWork( data );
                // stopSelf with a start ID stops the service only if no later start has arrived,
                // so a burst of pushes keeps it running until the last one is handled.
                stopSelf( msg.arg1 );
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @SuppressWarnings( "WeakerAccess" )
    public void onHandleWork(@NonNull Bundle intentBundle) {
        SelnoNorApplication application = (SelnoNorApplication) getApplication();
        application.getTracker();

        APIHttpClient.getInstance().reinitialize( this );

        // The database must be initialized before AppUser.getDefaultUser queries it. With no
        // default user the push is dropped and no notification is shown.
        ActiveAndroid.initialize( DatabaseManager.getDatabaseConfiguration( this ) );
        AppUser defaultUser = AppUser.getDefaultUser();
        if (defaultUser == null) {
            return;
        }

        notificationHelper = getNotificationHelper( this );
        pushNotificationHelper = new PushNotificationHelper(notificationHelper, this, true);
        pushNotificationHelper.dispatchBundle( intentBundle );
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is what a sticky restart delivers when there is nothing to redeliver, so
        // nothing is queued and the service asks not to be recreated. Otherwise START_STICKY lets
        // the system restart it after it is killed.
        if (intent != null) {
            Message msg = serviceHandler.obtainMessage();
            msg.arg1 = startId;
            msg.setData(intent.getExtras());
            serviceHandler.sendMessage( msg );
            return START_STICKY;
        }
        return START_NOT_STICKY;
    }

}
