/*
 * First step of loading the new-request form: parses each array element into BookingResourceTypes,
 * appends it to resourceTypes, then asks BookingManager for the semesters with
 * BookingNewRequestFragment$2 as the callback. Progress stays shown between the two requests.
 */
package hk.ralteto.schoolinkdev.fragments.booking;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.managers.AppManager;
import hk.ralteto.schoolinkdev.managers.BookingManager;
import hk.ralteto.schoolinkdev.models.booking.BookingResourceTypes;

/**
 * Keeps the resource types, then loads the semester; the form is built once both are in.
 */
class BookingNewRequestFragment$1 implements AppManager.GetJsonCallback {
    public final BookingNewRequestFragment fragment;

    public BookingNewRequestFragment$1(BookingNewRequestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(JsonElement data) {
        for (JsonElement type : data.getAsJsonArray()) {
            fragment.resourceTypes.add(new Gson().fromJson(type, BookingResourceTypes.class));
        }
        // Chaining the calls means the form is built only when both requests succeed.
        BookingManager.getSemesters(new BookingNewRequestFragment$2(fragment));
    }

    @Override
    public final void onFailure(Exception exception) {
        // A failure of the first request ends the chain: progress hides, the error dialog shows,
        // and semesters are never requested.
        fragment.hideProgress();
        UIHelpers.showMessageDialog(fragment.getActivity(), R.string.error_title, R.string.data_load_error_message, null);
    }
}
