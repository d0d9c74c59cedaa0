package hk.ralteto.schoolinkdev.fragments.booking;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hk.ralteto.schoolinkdev.managers.AppManager;

/**
 * Takes the booking status: the pending count for the badge, and the manage row for users who may
 * manage bookings.
 */
class BookingMainFragment$1 implements AppManager.GetJsonCallback {
    public final BookingMainFragment fragment;

    public BookingMainFragment$1(BookingMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(JsonElement data) {
        fragment.hideProgress();
        JsonObject status = data.getAsJsonObject();
        // Both pendingCount and canManage must be in the reply; a missing one throws here.
        fragment.pendingCount = status.get("pendingCount").getAsInt();
        // The manage row is added only when allowed; otherwise the screen is left as it is.
        if (status.get("canManage").getAsBoolean()) {
            fragment.runOnUiThread(new BookingMainFragment$1$1(this));
        }
    }

    @Override
    public final void onFailure(Exception exception) {
        // On failure, pendingCount keeps its previous value.
        fragment.hideProgress();
    }
}
