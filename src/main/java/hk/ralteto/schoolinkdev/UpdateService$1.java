package hk.ralteto.schoolinkdev;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Saves the downloaded update to the cache, offers to install it and stops the service.
 */
class UpdateService$1 implements Callback {
   public final UpdateService service;

   public UpdateService$1(UpdateService service) {
      this.service = service;
   }

   @Override
   public final void onFailure(Call call, IOException e) {
      // Uses the same tag and id as the completion notice, so the two replace each other rather
      // than stacking.
      service.notificationManager.notify("SelnoNorLog", 1, service.notificationBuilder.setContentText("Download failed").build());
      service.stopSelf();
   }

   @Override
   public final void onResponse(Call call, Response response) throws IOException {
      if (!response.isSuccessful()) {
         // Error statuses take the failure path, so the user sees the same message and the service
         // stops.
         onFailure(call, new IOException("HTTP " + response.code()));
         return;
      }
      // The fixed name means each download overwrites the previous file.
      File file = new File(service.getCacheDir(), "update.apk");
      BufferedSink sink = Okio.buffer(Okio.sink(file));
      sink.writeAll(response.body().source());
      // Closing flushes the buffer; the file must be complete before the installer reads it.
      sink.close();
      service.notificationManager.notify("SelnoNorLog", 1, service.notificationBuilder.setContentText("Download complete").build());
      // Must match the FileProvider authority declared for this package.
      Uri uri = FileProvider.getUriForFile(service, service.getPackageName() + ".provider", file);
      Intent install = new Intent(Intent.ACTION_VIEW);
      install.setDataAndType(uri, "application/vnd.android.package-archive");
      // A service has no task of its own, hence NEW_TASK; the read grant lets the installer open
      // the file.
      install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
      service.startActivity(install);
      service.stopSelf();
   }
}
