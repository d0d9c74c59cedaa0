/*
 * Parses each element of the returned array into BookableDates and appends it to the fragment's
 * bookableDates. It then hides progress and posts BookableResourcesFragment$1$1 to the UI thread.
 * On failure it hides progress and shows the data-load error dialog.
 */
package hk.ralteto.schoolinkdev.fragments.booking;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.managers.AppManager;
import hk.ralteto.schoolinkdev.models.booking.BookableDates;

/**
 * Keeps the dates of the request with their free resources, then builds the form.
 */
class BookableResourcesFragment$1 implements AppManager.GetJsonCallback {
    public final BookableResourcesFragment fragment;

    public BookableResourcesFragment$1(BookableResourcesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(JsonElement data) {
        for (JsonElement date : data.getAsJsonArray()) {
            // Appends without clearing, so any dates already in bookableDates stay ahead of the
            // new ones.
            fragment.bookableDates.add(new Gson().fromJson(date, BookableDates.class));
        }
        // Progress is hidden before the UI runnable is posted, not inside it.
        fragment.hideProgress();
        fragment.runOnUiThread(new BookableResourcesFragment$1$1(this));
    }

    @Override
    public final void onFailure(Exception exception) {
        fragment.hideProgress();
        UIHelpers.showMessageDialog(fragment.getActivity(), R.string.error_title, R.string.data_load_error_message, null);
    }
}
