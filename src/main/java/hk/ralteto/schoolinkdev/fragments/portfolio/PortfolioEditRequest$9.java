package hk.ralteto.schoolinkdev.fragments.portfolio;

import hk.ralteto.schoolinkdev.managers.AppManager;
import hk.ralteto.schoolinkdev.models.portfolio.PortfolioCategoryType;

import java.util.List;

/**
 * Keeps the category types, then builds the form unless the screen was left meanwhile;
 * initDescriptors ticks the record's categories.
 */
class PortfolioEditRequest$9 implements AppManager.Callback<List<PortfolioCategoryType>> {
    public final PortfolioEditRequest fragment;

    public PortfolioEditRequest$9(PortfolioEditRequest fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(List<PortfolioCategoryType> body) {
        // Once the fragment is detached, the result is dropped. categoryTypes must be set before
        // initDescriptors reads it.
        if (!fragment.isAdded()) return;
        fragment.categoryTypes = body;
        fragment.initDescriptors();
    }

    @Override
    public void onFailure(int httpStatusCode, String errMsg) {
        fragment.hideProgress();
        // The server's error text is shown as it is.
        fragment.showDialog(errMsg);
    }
}
