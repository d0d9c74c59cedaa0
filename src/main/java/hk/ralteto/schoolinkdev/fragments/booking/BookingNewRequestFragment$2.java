/*
 * Second step of loading the new-request form: parses the response into one BookingSemesters,
 * stores it on the fragment, hides progress and runs buildForm on the UI thread. Both
 * resourceTypes from the first step and semesters are therefore set when the form is built. A
 * failure hides progress and shows the data-load error dialog.
 */
package hk.ralteto.schoolinkdev.fragments.booking;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.managers.AppManager;
import hk.ralteto.schoolinkdev.models.booking.BookingSemesters;

/**
 * Keeps the current semester, which limits the dates, and builds the form.
 */
class BookingNewRequestFragment$2 implements AppManager.GetJsonCallback {
    public final BookingNewRequestFragment fragment;

    public BookingNewRequestFragment$2(BookingNewRequestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(JsonElement data) {
        fragment.semesters = new Gson().fromJson(data, BookingSemesters.class);
        fragment.hideProgress();
        fragment.runOnUiThread(fragment::buildForm);
    }

    @Override
    public final void onFailure(Exception exception) {
        fragment.hideProgress();
        UIHelpers.showMessageDialog(fragment.getActivity(), R.string.error_title, R.string.data_load_error_message, null);
    }
}
