/*
 * Handles the server's reply to a portfolio delete request on behalf of a PortfolioEditRequest
 * fragment, showing a success dialog whose button is handled by PortfolioEditRequest$10$1.
 */
package hk.ralteto.schoolinkdev.fragments.portfolio;

import com.google.gson.JsonElement;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.managers.AppManager;

class PortfolioEditRequest$10 implements AppManager.GetJsonCallback {
    public final PortfolioEditRequest fragment;

    public PortfolioEditRequest$10(final PortfolioEditRequest fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(final JsonElement res) {
        // The reply must be a JSON object with a boolean "success" field; a false value leaves the
        // screen unchanged.
        if (res.getAsJsonObject().get("success").getAsBoolean()) {
            UIHelpers.showMessageDialog(this.fragment.getActivity(), R.string.portfolio_success, R.string.portfolio_delete_success, new PortfolioEditRequest$10$1(this));
        }
    }
    
    /**
     * A failed request shows nothing to the user.
     */
    @Override
    public void onFailure(final Exception error) {
    }
}
