/*
 * Selector delegate over the fragment's resourceTypes list, read on every call, so it reflects the
 * list as the first request filled it; each entry is shown by getName and handed back as the item
 * itself.
 */
package hk.ralteto.schoolinkdev.fragments.booking;

import com.quemb.qmbform.descriptor.SelectorPickerDelegate;

import hk.ralteto.schoolinkdev.models.booking.BookingResourceTypes;

/**
 * The resource types to pick from.
 */
class BookingNewRequestFragment$3 implements SelectorPickerDelegate {
    public final BookingNewRequestFragment fragment;

    public BookingNewRequestFragment$3(BookingNewRequestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final int getTotalCount() {
        return fragment.resourceTypes.size();
    }

    @Override
    public final Object getItem(int position) {
        return fragment.resourceTypes.get(position);
    }

    @Override
    public final String getText(int position) {
        return ((BookingResourceTypes) fragment.resourceTypes.get(position)).getName();
    }
}
