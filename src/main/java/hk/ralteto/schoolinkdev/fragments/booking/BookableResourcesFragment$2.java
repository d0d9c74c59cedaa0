/*
 * Feeds one date's availableResources to a selector picker; the count, each item and its label are
 * read from that list on every call.
 */
package hk.ralteto.schoolinkdev.fragments.booking;

import com.quemb.qmbform.descriptor.SelectorPickerDelegate;

import hk.ralteto.schoolinkdev.models.booking.BookableDates;

/**
 * The resources still free on one date.
 */
class BookableResourcesFragment$2 implements SelectorPickerDelegate {
    public final BookableDates bookableDate;

    public BookableResourcesFragment$2(BookableDates bookableDate) {
        this.bookableDate = bookableDate;
    }

    @Override
    public final int getTotalCount() {
        return bookableDate.availableResources.size();
    }

    @Override
    public final Object getItem(int position) {
        // The item is the resource object itself, and getText supplies its label;
        // BookableResourcesFragment$3 submits a picked value only if it is a BookingResources.
        return bookableDate.availableResources.get(position);
    }

    @Override
    public final String getText(int position) {
        return bookableDate.availableResources.get(position).resourceName;
    }
}
