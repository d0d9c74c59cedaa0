/*
 * A Runnable that starts UpdateService from the main screen, passing the server's download link as
 * the DOWNLOAD_URL extra; the activity is read from the UpdateManager when run is called, not when
 * the Runnable is built.
 */
package hk.ralteto.schoolinkdev.managers;

import android.content.Intent;

import hk.ralteto.schoolinkdev.MainActivity;
import hk.ralteto.schoolinkdev.UpdateService;

/**
 * Confirming the update downloads the server's installer in UpdateService.
 */
class UpdateManager$3 implements Runnable {
    public final UpdateManager updateManager;
    public final String downloadLink;

    public UpdateManager$3(UpdateManager updateManager, String downloadLink) {
        this.updateManager = updateManager;
        this.downloadLink = downloadLink;
    }

    @Override
    public final void run() {
        MainActivity activity = updateManager.activity;
        activity.startService(new Intent(activity, UpdateService.class).putExtra("DOWNLOAD_URL", downloadLink));
    }
}
