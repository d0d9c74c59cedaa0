/*
 * Handles the locations reply for a floor: each element of the JSON array becomes an
 * EmergencyLocationType, the finished list replaces the fragment's locations, and
 * SendEmergencyFragment$3$1 then runs on the UI thread.
 */
package hk.ralteto.schoolinkdev.fragments.emergency;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import hk.ralteto.schoolinkdev.managers.AppManager;
import hk.ralteto.schoolinkdev.models.emergency.EmergencyLocationType;

import java.util.ArrayList;

/**
 * Keeps the locations of the chosen floor, then adds the location row.
 */
class SendEmergencyFragment$3 implements AppManager.GetJsonCallback {
    public final SendEmergencyFragment fragment;

    public SendEmergencyFragment$3(SendEmergencyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JsonElement data) {
        ArrayList<EmergencyLocationType> locations = new ArrayList<>();
        for (JsonElement location : data.getAsJsonArray()) {
            locations.add(new Gson().fromJson(location, EmergencyLocationType.class));
        }
        // Assigned whole only after parsing, so a picker reading the field sees the old list or
        // the complete new one, not a partly filled one.
        fragment.locations = locations;
        fragment.runOnUiThread(new SendEmergencyFragment$3$1(this));
    }

    @Override
    public void onFailure(Exception ex) {
    }
}
