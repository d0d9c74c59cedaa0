/*
 * Feeds the fragment's endYearOptions to the selector picker. It gives the count, the option at a
 * position, and the option's YearStringOption name as its shown text.
 */
package hk.ralteto.schoolinkdev.fragments.portfolio;

import com.quemb.qmbform.descriptor.SelectorPickerDelegate;

import hk.ralteto.schoolinkdev.models.portfolio.YearStringOption;

/**
 * The school years the activity can end in.
 */
class PortfolioEditRequest$6 implements SelectorPickerDelegate {
    public final PortfolioEditRequest fragment;

    public PortfolioEditRequest$6(PortfolioEditRequest fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getTotalCount() {
        return fragment.endYearOptions.size();
    }

    @Override
    public Object getItem(int position) {
        return fragment.endYearOptions.get(position);
    }

    @Override
    public String getText(int position) {
        // The item is cast to YearStringOption, so the list must hold only those, or the cast
        // throws.
        return ((YearStringOption) fragment.endYearOptions.get(position)).name;
    }
}
