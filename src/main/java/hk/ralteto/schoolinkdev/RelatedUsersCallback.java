package hk.ralteto.schoolinkdev;

import hk.ralteto.schoolinkdev.managers.AppManager;

/**
 * Tells the screens that the related users were stored.
 */
public class RelatedUsersCallback implements AppManager.UpdateCallback {

    public final SyncService service;

    public RelatedUsersCallback(SyncService service) {
        this.service = service;
    }

    @Override
    public void onUpdate() {
        // Receivers must listen for this exact action string to refresh after the store.
        SyncService.broadcastAction(service, "UPDATED_RELATED_USERS");
    }
}
