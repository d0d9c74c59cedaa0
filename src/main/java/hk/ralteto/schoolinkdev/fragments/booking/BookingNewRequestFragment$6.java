/*
 * Serves a selector picker from a list of time-type options built once from
 * BookingRequests.timeTypes in the constructor; each row's item and label come from that list by
 * position.
 */
package hk.ralteto.schoolinkdev.fragments.booking;

import com.quemb.qmbform.descriptor.SelectorPickerDelegate;

import hk.ralteto.schoolinkdev.models.booking.BookingRequests;
import hk.ralteto.schoolinkdev.models.booking.NumberOption;

import java.util.List;

/**
 * The time types to pick from: timetable periods or a specific time.
 */
class BookingNewRequestFragment$6 implements SelectorPickerDelegate {
    public final BookingNewRequestFragment fragment;
    public final List<NumberOption> options;

    public BookingNewRequestFragment$6(BookingNewRequestFragment fragment) {
        this.fragment = fragment;
        // The list is fetched only here, once per delegate, with the fragment's activity at the
        // time the delegate is created.
        this.options = BookingRequests.timeTypes(fragment.getActivity());
    }

    @Override
    public final int getTotalCount() {
        return options.size();
    }

    @Override
    public final Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public final String getText(int position) {
        return options.get(position).label;
    }
}
