/*
 * Serves a selector picker from the resources list of the BookingNewRequestFragment reached
 * through parent.parent.fragment, reading count, item and label from that list on every call.
 */
package hk.ralteto.schoolinkdev.fragments.booking;

import com.quemb.qmbform.descriptor.SelectorPickerDelegate;

import hk.ralteto.schoolinkdev.models.booking.BookingResources;

/**
 * The resources of the chosen type to pick from, "any" first.
 */
class BookingNewRequestFragment$5$1$1 implements SelectorPickerDelegate {
    public final BookingNewRequestFragment$5$1 parent;

    public BookingNewRequestFragment$5$1$1(BookingNewRequestFragment$5$1 parent) {
        this.parent = parent;
    }

    @Override
    public final int getTotalCount() {
        return parent.parent.fragment.resources.size();
    }

    @Override
    public final Object getItem(int position) {
        return parent.parent.fragment.resources.get(position);
    }

    @Override
    public final String getText(int position) {
        // Each entry is cast to BookingResources, so a list holding any other type fails here; the
        // row text is its resourceName.
        return ((BookingResources) parent.parent.fragment.resources.get(position)).resourceName;
    }
}
