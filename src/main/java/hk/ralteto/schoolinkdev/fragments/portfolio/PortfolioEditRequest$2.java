/*
 * Feeds the fragment's locationOptions to the form's selector picker: the count, the option at a
 * position, and that option's name as its shown text.
 */
package hk.ralteto.schoolinkdev.fragments.portfolio;

import com.quemb.qmbform.descriptor.SelectorPickerDelegate;

/**
 * Inside or outside school.
 */
class PortfolioEditRequest$2 implements SelectorPickerDelegate {
    public final PortfolioEditRequest fragment;

    public PortfolioEditRequest$2(PortfolioEditRequest fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getTotalCount() {
        // Read on each call, so the picker sees the list as it is now; positions must stay below
        // this count.
        return fragment.locationOptions.size();
    }

    @Override
    public Object getItem(int position) {
        return fragment.locationOptions.get(position);
    }

    @Override
    public String getText(int position) {
        return fragment.locationOptions.get(position).name;
    }
}
