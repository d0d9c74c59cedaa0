/*
 * Treats the server's reply to a save. A true "success" moves on to $7$1 on the UI thread. A false
 * one goes the same way as a network error: progress hides and the save-failed dialog shows.
 */
package hk.ralteto.schoolinkdev.fragments.portfolio;

import com.google.gson.JsonElement;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.managers.AppManager;

/**
 * Handles the reply to a saved record.
 */
class PortfolioEditRequest$7 implements AppManager.GetJsonCallback {
    public final PortfolioEditRequest fragment;

    public PortfolioEditRequest$7(PortfolioEditRequest fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JsonElement res) {
        // The reply must be a JSON object that holds a boolean "success".
        if (res.getAsJsonObject().get("success").getAsBoolean()) {
            fragment.runOnUiThread(new PortfolioEditRequest$7$1(this));
        } else {
            // Passing null reuses the failure path, which never reads the exception.
            onFailure(null);
        }
    }

    @Override
    public void onFailure(Exception error) {
        fragment.hideProgress();
        UIHelpers.showMessageDialog(fragment.getActivity(), R.string.error_title, R.string.portfolio_save_failed, null);
    }
}
