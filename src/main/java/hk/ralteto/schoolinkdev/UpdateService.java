/*
 * Started with a download URL, the service posts a "Downloading update" notification on the
 * default customer's channel. It then enqueues an OkHttp GET for that URL and hands the response
 * to a separate callback. That callback receives this service, and so its notification manager,
 * builder and URL.
 */
package hk.ralteto.schoolinkdev;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.models.CustomerInfo;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class UpdateService extends Service {
   public NotificationManager notificationManager;
   public NotificationCompat.Builder notificationBuilder;
   public String downloadUrl;

   @Override
   public final int onStartCommand(Intent intent, int flags, int startId) {
      // Without extras there is no URL, so the service returns at once and asks not to be
      // recreated if killed.
      if (intent == null || intent.getExtras() == null) {
         return START_NOT_STICKY;
      }

      this.downloadUrl = intent.getExtras().getString("DOWNLOAD_URL");
      CustomerInfo customerInfo = CustomerInfo.getDefaultCustomer(this);
      // The school's channel; with no school stored yet the download goes on all the same.
      String customerId = customerInfo != null ? Integer.toString(customerInfo.customerID) : "";
      Intent notificationIntent = new Intent();
      PendingIntent contentIntent;
      // From Android 12 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added
      // there.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
         contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      } else {
         contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      }

      this.notificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
      this.notificationBuilder = (new NotificationCompat.Builder(this, customerId)).setSmallIcon(R.drawable.ic_launcher).setContentTitle(this.getString(R.string.app_name)).setContentText("Downloading update").setContentIntent(contentIntent);

      // The tag SelnoNorLog with id 1 identifies this notification; posting again with the same
      // pair replaces it instead of adding another.
      this.notificationManager.notify("SelnoNorLog", 1, this.notificationBuilder.build());
      OkHttpClient client = (new OkHttpClient.Builder()).build();
      Request request = (new Request.Builder()).url(this.downloadUrl).build();
      client.newCall(request).enqueue(new UpdateService$1(this));
      // Asks the system to recreate the service if it is killed. A restart then delivers a null
      // intent, which the check at the top ends.
      return START_STICKY;
   }

   @Override
   public final void onCreate() {
   }

   @Override
   public final void onDestroy() {
   }

   @Override
   public final IBinder onBind(Intent intent) {
      return null;
   }
}
