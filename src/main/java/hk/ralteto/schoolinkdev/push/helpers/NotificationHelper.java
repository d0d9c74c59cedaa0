/*
 * Builds and posts app notifications on a channel whose ID is the default customer's customerID.
 * It honours the sound and vibration settings stored under "notificationSound" and
 * "notificationVibration", both defaulting to true. On Android O and later, configureChannel
 * should run before notifications are posted, since createBuilder binds each builder to that same
 * channel ID. context and notificationManager must be set before the instance methods are called,
 * because those methods dereference them. showNotification posts a built notification and mirrors
 * its count on the launcher badge.
 */
package hk.ralteto.schoolinkdev.push.helpers;

import compat.ChannelCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.helpers.PreferenceHelper;
import hk.ralteto.schoolinkdev.models.CustomerInfo;

import me.leolin.shortcutbadger.ShortcutBadger;

public abstract class NotificationHelper {

    /**
     * Assigned outside this class; used for package lookups, preferences and broadcasts.
     */
    public Context context;
    public NotificationManager notificationManager;

    /**
     * Has no effect below Android O, when no default customer exists, or when the notification
     * service is unavailable. An existing channel with the customer's ID is reused, so repeated
     * calls adjust the same channel; otherwise a new one is created and named after the customer.
     */
    public static void configureChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        CustomerInfo customerInfo = CustomerInfo.getDefaultCustomer( context );
        if (customerInfo == null) return;
        String channelName = customerInfo.getName();
        String channelID = Integer.toString( customerInfo.customerID );
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) return;

        NotificationChannel chan = notificationManager.getNotificationChannel( channelID );
        if (chan == null) {
            chan = ChannelCompat.newChannel(
                    channelID, channelName
            );
        }

        SharedPreferences sharedPreferences = PreferenceHelper.getSharedPreferences( context );
        boolean notificationSound = sharedPreferences.getBoolean( "notificationSound", true );
        boolean notificationVibration = sharedPreferences.getBoolean( "notificationVibration", true );

        ChannelCompat.prepareChannel(chan);
        ChannelCompat.completeChannelSetup(chan);
        // The pattern alternates off and on durations in milliseconds; setting it switches
        // vibration on, so it is set only when vibration is enabled.
        long[] vibrationPattern = new long[]{ 100, 200, 300, 400, 500, 400, 300, 200, 400 };
        if (notificationVibration) chan.setVibrationPattern( vibrationPattern );
        if (notificationSound && notificationVibration) {
            ChannelCompat.applyVibration( chan );
        } else if (!notificationSound && notificationVibration) {
            ChannelCompat.applyVibration( chan );
        }

        // Registration runs for a reused channel as well as for a new one.
        notificationManager.createNotificationChannel(chan);
    }

    /**
     * Returns an unbuilt builder, so callers can add a style or content before showNotification.
     * Tapping the notification opens the app's launcher activity with the bundle's extras; a null
     * bundle leaves the intent without extras.
     */
    public final NotificationCompat.Builder createBuilder(String title, String message, Bundle bundle) {
        Intent intent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (bundle != null) intent.putExtras( bundle );

        PendingIntent pendingIntent;
        // Each kind of push has its own request code and the newest extras, so a tap opens what
        // its notification shows. Both branches pass FLAG_IMMUTABLE, which Android S and later
        // require on every PendingIntent.
        int requestCode = bundle == null ? 0 : bundle.keySet().hashCode();
        // For example, any bundle with the keys type and id yields the same request code, so a
        // later notification of that kind replaces the earlier PendingIntent's extras through
        // FLAG_UPDATE_CURRENT. Every null bundle shares code 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
        else
            pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );

        // A default customer must exist here, because its customerID is read without a check; it
        // gives the same channel ID that configureChannel registers.
        CustomerInfo customerInfo = CustomerInfo.getDefaultCustomer( context );
        String channelID = Integer.toString( customerInfo.customerID );
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelID)
                .setSmallIcon( R.drawable.ic_launcher )
                .setContentTitle( title )
                .setContentText( message )
                .setAutoCancel(true)
                .setPriority( Notification.PRIORITY_HIGH );

        notificationBuilder.setContentIntent( pendingIntent );

        SharedPreferences sharedPreferences = PreferenceHelper.getSharedPreferences( context );
        boolean notificationSound = sharedPreferences.getBoolean( "notificationSound", true );
        boolean notificationVibration = sharedPreferences.getBoolean( "notificationVibration", true );

        // The four preference combinations map to defaults: both on gives all defaults, vibration
        // only gives lights and vibration, sound only gives lights and sound, and neither leaves
        // lights alone.
        if (notificationSound && notificationVibration) {
            notificationBuilder.setDefaults( Notification.DEFAULT_ALL );
        } else if (!notificationSound && notificationVibration) {
            notificationBuilder.setDefaults( Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE );
        } else if (notificationSound) {
            notificationBuilder.setDefaults( Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND );
        } else {
            notificationBuilder.setDefaults( Notification.DEFAULT_LIGHTS );
        }

        return notificationBuilder;
    }

    /**
     * setPackage limits delivery to receivers inside this app.
     */
    public final void sendBroadcastAction(String action) {
        Intent intent = new Intent();
        intent.setAction( action );
        intent.setPackage( context.getPackageName() );
        context.sendBroadcast( intent );
    }

    /**
     * count becomes the notification number and is passed to ShortcutBadger for the launcher icon
     * badge. Posting again with an existing notificationID replaces that notification.
     */
    public final void showNotification(int notificationID, NotificationCompat.Builder builder, int count) {
        builder.setNumber( count );
        Notification notification = builder.build();

        notificationManager.notify( notificationID, notification );

        ShortcutBadger.applyNotification( context, notification, count );
        ShortcutBadger.applyCount( context, count );
    }

}
