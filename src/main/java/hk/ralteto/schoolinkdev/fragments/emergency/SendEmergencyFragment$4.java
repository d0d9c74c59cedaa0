/*
 * Handles the emergency options reply: the "floors" and "situations" arrays are parsed into fresh
 * lists on the fragment, then SendEmergencyFragment$4$1 runs on the UI thread. On failure the
 * progress is hidden and a data-load error dialog is shown, and no form is built.
 */
package hk.ralteto.schoolinkdev.fragments.emergency;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.managers.AppManager;
import hk.ralteto.schoolinkdev.models.emergency.EmergencyFloorType;
import hk.ralteto.schoolinkdev.models.emergency.EmergencySituationType;

import java.util.ArrayList;

/**
 * Keeps the floors and situations, then builds the form.
 */
class SendEmergencyFragment$4 implements AppManager.GetJsonCallback {
    public final SendEmergencyFragment fragment;

    public SendEmergencyFragment$4(SendEmergencyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JsonElement data) {
        JsonObject options = data.getAsJsonObject();
        // New lists replace any earlier ones rather than adding to them, so a repeated reply
        // doesn't duplicate rows.
        fragment.floors = new ArrayList<>();
        for (JsonElement floor : options.getAsJsonArray("floors")) {
            fragment.floors.add(new Gson().fromJson(floor, EmergencyFloorType.class));
        }
        fragment.situations = new ArrayList<>();
        for (JsonElement situation : options.getAsJsonArray("situations")) {
            fragment.situations.add(new Gson().fromJson(situation, EmergencySituationType.class));
        }
        fragment.runOnUiThread(new SendEmergencyFragment$4$1(this));
    }

    @Override
    public void onFailure(Exception ex) {
        fragment.hideProgress();
        // Unlike onSuccess, this runs on the callback's thread, not through runOnUiThread.
        UIHelpers.showMessageDialog(fragment.getActivity(), R.string.error_title, R.string.data_load_error_message, null);
    }
}
