/*
 * Handles the server's version reply. When its Version ranks above the installed version name, it
 * either fetches the store page through UpdateManager$2 or offers the downloadLink through a
 * confirm dialog handled by UpdateManager$3. The reply's object sits under a lowercase data key,
 * and the activity comes from the shared UpdateManager.
 */
package hk.ralteto.schoolinkdev.managers;

import com.google.gson.JsonObject;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.MainActivity;
import hk.ralteto.schoolinkdev.helpers.SystemHelper;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

class UpdateManager$1 implements APIHttpClient.FutureCallback {
    public final UpdateManager updateManager;

    public UpdateManager$1(UpdateManager updateManager) {
        this.updateManager = updateManager;
    }

    @Override
    public final void onException(int statusCode, Exception exception) {
        // Errors are only printed; no prompt is shown.
        exception.printStackTrace();
    }

    @Override
    public final void onGetData(int statusCode, Object result) {
        JsonObject data = ((JsonObject) result).get("data").getAsJsonObject();
        String version = data.get("Version").getAsString();
        MainActivity activity = updateManager.activity;
        // Equal or lower server versions stop here with no prompt.
        if (SystemHelper.compareVersions(version, SystemHelper.getVersionName(activity)).intValue() > 0) {
            String googlePlayURL = data.get("GooglePlayURL").getAsString();
            // Only a store install with a URL fetches the store page. An install flagged as
            // another store with a URL matches neither branch, so it gets no prompt. An empty URL,
            // or an install from neither source, gets the direct download dialog.
            if (!googlePlayURL.isEmpty() && (SystemHelper.isGooglePlayInstall(activity) || SystemHelper.isOtherStoreInstall(activity))) {
                if (!googlePlayURL.isEmpty() && SystemHelper.isGooglePlayInstall(activity)) {
                    // read the published version from the store page
                    APIHttpClient.getExternalString(googlePlayURL, new UpdateManager$2(updateManager, googlePlayURL));
                    return;
                }
            } else {
                String downloadLink = data.get("downloadLink").getAsString();
                UIHelpers.showConfirmDialog(activity, R.string.update_title, R.string.update_message_google,
                        new UpdateManager$3(updateManager, downloadLink));
            }
        }
    }
}
