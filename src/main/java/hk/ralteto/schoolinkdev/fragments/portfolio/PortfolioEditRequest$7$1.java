/*
 * Runnable that finishes a successful portfolio save: it reaches the fragment through
 * PortfolioEditRequest$7 and replaces the progress indicator with the save-success dialog.
 */
package hk.ralteto.schoolinkdev.fragments.portfolio;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;

class PortfolioEditRequest$7$1 implements Runnable {
    public final PortfolioEditRequest$7 parent;

    public PortfolioEditRequest$7$1(PortfolioEditRequest$7 parent) {
        this.parent = parent;
    }
    
    @Override
    public void run() {
        PortfolioEditRequest fragment = this.parent.fragment;
        // Progress is hidden first so the indicator from the save does not stay up behind the
        // dialog.
        fragment.hideProgress();
        UIHelpers.showMessageDialog(fragment.getActivity(), R.string.portfolio_success, R.string.portfolio_form_save_success, new PortfolioEditRequest$7$1$1(this));
    }
}
