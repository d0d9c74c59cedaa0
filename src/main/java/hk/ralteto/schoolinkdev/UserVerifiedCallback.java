/*
 * Handles the device verification result: failure broadcasts FORCE_LOGOUT, while success stores
 * the device ID and name, ends the user-info sync and starts the message download.
 */
package hk.ralteto.schoolinkdev;

import hk.ralteto.schoolinkdev.managers.AppManager;

public class UserVerifiedCallback implements AppManager.CompletionCallback {

    public final SyncService service;

    public final String deviceId;
    public final String deviceName;

    public UserVerifiedCallback(SyncService service, String deviceId, String deviceName) {
        this.service = service;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
    }

    @Override
    public void onFailure() {
        SyncService.broadcastAction(service, "FORCE_LOGOUT");
    }

    @Override
    public void onSuccess() {
        AppManager.saveDeviceInfo(service.getApplicationContext(), deviceId, deviceName);
        service.userInfoSyncing = false;
        // firstTimeLogin defaults to true, so the fetch stays full rather than incremental until a
        // whole download has finished and cleared it.
        boolean incremental = !service.preferences.getBoolean("firstTimeLogin", true);
        service.fetchAllUserMessages(incremental);
    }
}
