/*
 * Feeds the fragment's roles to the selector picker: the count, the role object at a position, and
 * that role's name as its shown text.
 */
package hk.ralteto.schoolinkdev.fragments.portfolio;

import com.quemb.qmbform.descriptor.SelectorPickerDelegate;

/**
 * The roles a student can have in the activity.
 */
class PortfolioEditRequest$4 implements SelectorPickerDelegate {
    public final PortfolioEditRequest fragment;

    public PortfolioEditRequest$4(PortfolioEditRequest fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getTotalCount() {
        // Read on each call, so the picker follows the current list; positions must stay below
        // this count.
        return fragment.roles.size();
    }

    @Override
    public Object getItem(int position) {
        return fragment.roles.get(position);
    }

    @Override
    public String getText(int position) {
        return fragment.roles.get(position).name;
    }
}
