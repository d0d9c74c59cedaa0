/*
 * Callback for the send-emergency request that reports the result in a dialog.
 */
package hk.ralteto.schoolinkdev.fragments.emergency;

import com.google.gson.JsonElement;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.managers.AppManager;

class SendEmergencyFragment$5 implements AppManager.GetJsonCallback {
    public final SendEmergencyFragment fragment;

    public SendEmergencyFragment$5(SendEmergencyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JsonElement response) {
        // Only a true "data" flag shows the success dialog, whose listener is
        // SendEmergencyFragment$5$1; a false flag shows nothing.
        if (response.getAsJsonObject().get("data").getAsBoolean()) {
            UIHelpers.showMessageDialog(fragment.getActivity(), R.string.menu_emergency, R.string.emergency_sending_successful,
                    new SendEmergencyFragment$5$1(this));
        }
    }

    @Override
    public void onFailure(Exception ex) {
        // Any failure shows the network error dialog with no listener.
        UIHelpers.showMessageDialog(fragment.getActivity(), R.string.network_error_title, R.string.network_error_message, null);
    }
}
