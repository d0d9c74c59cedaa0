/*
 * Handles the server reply to a booking submission started from BookableResourcesFragment's
 * confirm dialog. Both callbacks first hide the fragment's progress indicator. A failure, a null
 * reply or a false success field then shows the failure dialog. A true success field shows a
 * success dialog whose message depends on data.resultCode.
 */
package hk.ralteto.schoolinkdev.fragments.booking;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.managers.AppManager;

class BookableResourcesFragment$3$1 implements AppManager.GetJsonCallback {
    public final BookableResourcesFragment$3 parent;

    public BookableResourcesFragment$3$1(BookableResourcesFragment$3 parent) {
        this.parent = parent;
    }

    @Override
    public final void onFailure(Exception exception) {
        parent.fragment.hideProgress();
        UIHelpers.showMessageDialog(parent.fragment.getActivity(), R.string.booking_failed, R.string.booking_failed_message, null);
    }

    @Override
    public final void onSuccess(JsonElement json) {
        BookableResourcesFragment fragment = parent.fragment;
        fragment.hideProgress();

        if (json != null) {
            JsonObject jo = json.getAsJsonObject();
            boolean success = jo.get("success").getAsBoolean();
            if (success) {
                int resultCode = jo.get("data").getAsJsonObject().get("resultCode").getAsInt();
                // A resultCode of 0 gets the success message and any other value gets the pending
                // message. Each dialog is given its own listener object, built with this callback
                // as its parent.
                if (resultCode == 0)
                    UIHelpers.showMessageDialog(fragment.getActivity(), R.string.booking_success, R.string.booking_success_message,
                            new BookableResourcesFragment$3$1$1(this));
                else
                    UIHelpers.showMessageDialog(fragment.getActivity(), R.string.booking_success, R.string.booking_pending_message,
                            new BookableResourcesFragment$3$1$2(this));
            } else
                UIHelpers.showMessageDialog(fragment.getActivity(), R.string.booking_failed, R.string.booking_failed_message, null);
        } else
            UIHelpers.showMessageDialog(fragment.getActivity(), R.string.booking_failed, R.string.booking_failed_message, null);
    }
}
