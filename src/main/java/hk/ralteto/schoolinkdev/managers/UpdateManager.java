package hk.ralteto.schoolinkdev.managers;

import hk.ralteto.schoolinkdev.MainActivity;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

/**
 * Asks the server for the app's newest version ({Version, GooglePlayURL, downloadLink}) and offers
 * the update on the main screen.
 */
public class UpdateManager {

    /**
     * Must be set before an update is offered; the confirm actions start their service or activity
     * from it.
     */
    public MainActivity activity;

    public void checkForUpdate() {
        APIHttpClient.getJsonObject("/api/getAppVersion", new UpdateManager$1(this));
    }
}
