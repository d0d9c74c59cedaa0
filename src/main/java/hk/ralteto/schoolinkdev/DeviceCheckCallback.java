/*
 * Continues after the related-users request by making sure the device has an ID and then verifying
 * the device through SyncService. A failure of the related-users step does nothing.
 */
package hk.ralteto.schoolinkdev;

import hk.ralteto.schoolinkdev.managers.AppManager;

public class DeviceCheckCallback implements AppManager.CompletionCallback {

    public final SyncService service;

    public DeviceCheckCallback(SyncService service) {
        this.service = service;
    }

    @Override
    public void onFailure() {

    }

    @Override
    public void onSuccess() {
        String udid = hk.ralteto.schoolinkdev.helpers.SystemHelper.getUdid(service.getApplicationContext());
        // With no stored udid, the device is registered first, and verification follows whether
        // registration succeeds or fails.
        if (udid == null) {
            AppManager.registerUserDevice(service.getApplicationContext(), new AppManager.CompletionCallback() {
                @Override
                public void onFailure() {
                    SyncService.verifyUserDevice(service);
                }

                @Override
                public void onSuccess() {
                    SyncService.verifyUserDevice(service);
                }
            });
        } else {
            SyncService.verifyUserDevice(service);
        }
    }
}
