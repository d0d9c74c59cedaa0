/*
 * Feeds the fragment's approvalTeachers to the selector picker: the count, the teacher object at a
 * position, and that teacher's teacherName as its shown text.
 */
package hk.ralteto.schoolinkdev.fragments.portfolio;

import com.quemb.qmbform.descriptor.SelectorPickerDelegate;

/**
 * The teachers who can approve the record.
 */
class PortfolioEditRequest$3 implements SelectorPickerDelegate {
    public final PortfolioEditRequest fragment;

    public PortfolioEditRequest$3(PortfolioEditRequest fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getTotalCount() {
        // Read on each call, so the picker follows the current list; positions must stay below
        // this count.
        return fragment.approvalTeachers.size();
    }

    @Override
    public Object getItem(int position) {
        return fragment.approvalTeachers.get(position);
    }

    @Override
    public String getText(int position) {
        return fragment.approvalTeachers.get(position).teacherName;
    }
}
