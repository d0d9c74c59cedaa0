package hk.ralteto.schoolinkdev;

import hk.ralteto.schoolinkdev.managers.AppManager;

/**
 * After the user info loads, the sync goes on with the related users. On failure the sync stops
 * and may start again.
 */
public class UserInfoCallback implements AppManager.GetUserInfoCallback {

    public final SyncService service;

    public UserInfoCallback(SyncService service) {
        this.service = service;
    }

    @Override
    public void onUserInfo() {
        // Related users are fetched only after the user info has arrived.
        SyncService.fetchRelatedUsers(service);
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure() {
        // Clears the flag so a later sync can start again.
        service.userInfoSyncing = false;
    }
}
