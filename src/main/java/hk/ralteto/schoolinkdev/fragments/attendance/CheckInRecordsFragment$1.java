/*
 * Parses each element of the returned array into a CheckInRecords with Gson, replaces the
 * fragment's records list with the result, and posts CheckInRecordsFragment$2 to the UI thread. A
 * failure only hides progress and leaves records unchanged.
 */
package hk.ralteto.schoolinkdev.fragments.attendance;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import hk.ralteto.schoolinkdev.managers.AppManager;
import hk.ralteto.schoolinkdev.models.CheckInRecords;

import java.util.ArrayList;

/**
 * Keeps the month's check-in records, then redraws the table.
 */
class CheckInRecordsFragment$1 implements AppManager.GetJsonCallback {
    public final CheckInRecordsFragment fragment;

    public CheckInRecordsFragment$1(CheckInRecordsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(JsonElement data) {
        ArrayList records = new ArrayList();
        for (JsonElement record : data.getAsJsonArray()) {
            records.add(new Gson().fromJson(record, CheckInRecords.class));
        }
        // The list is complete before it is assigned, so the fragment never sees a half-filled
        // list.
        fragment.records = records;
        fragment.runOnUiThread(new CheckInRecordsFragment$2(fragment));
    }

    @Override
    public final void onFailure(Exception exception) {
        fragment.hideProgress();
    }
}
