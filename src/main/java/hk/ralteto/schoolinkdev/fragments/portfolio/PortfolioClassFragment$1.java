/*
 * Parses the JSON array of classes into Classes objects and adds them to fragment.classList. It
 * then lists them through ClassesLoadedRunnable on the UI thread. A failure only hides the
 * progress.
 */
package hk.ralteto.schoolinkdev.fragments.portfolio;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import hk.ralteto.schoolinkdev.managers.AppManager;
import hk.ralteto.schoolinkdev.models.account.Classes;

/**
 * Keeps the teacher's classes, then lists them.
 */
class PortfolioClassFragment$1 implements AppManager.GetJsonCallback {
    public final PortfolioClassFragment fragment;

    public PortfolioClassFragment$1(PortfolioClassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(JsonElement data) {
        for (JsonElement c : data.getAsJsonArray()) {
            // Items are appended to the existing classList, which is not cleared here.
            fragment.classList.add(new Gson().fromJson(c, Classes.class));
        }
        fragment.runOnUiThread(new ClassesLoadedRunnable(this));
    }

    @Override
    public final void onFailure(Exception exception) {
        fragment.hideProgress();
    }
}
