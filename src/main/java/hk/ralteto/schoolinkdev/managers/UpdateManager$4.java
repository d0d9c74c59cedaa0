/*
 * A Runnable that opens the given store URL with an ACTION_VIEW intent from the UpdateManager's
 * activity, which must be set by the time run is called.
 */
package hk.ralteto.schoolinkdev.managers;

import android.content.Intent;
import android.net.Uri;

/**
 * Confirming the update opens the app's store page.
 */
class UpdateManager$4 implements Runnable {
    public final UpdateManager updateManager;
    public final String googlePlayURL;

    public UpdateManager$4(UpdateManager updateManager, String googlePlayURL) {
        this.updateManager = updateManager;
        this.googlePlayURL = googlePlayURL;
    }

    @Override
    public final void run() {
        updateManager.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayURL)));
    }
}
