/*
 * Picker for how long a recurring booking runs. The options come from
 * BookingRecurringRequests.untilTypes once, when the delegate is made, and each is shown by its
 * label.
 */
package hk.ralteto.schoolinkdev.fragments.booking;

import com.quemb.qmbform.descriptor.SelectorPickerDelegate;

import hk.ralteto.schoolinkdev.models.booking.BookingRecurringRequests;
import hk.ralteto.schoolinkdev.models.booking.StringOption;

import java.util.List;

/**
 * How long a recurring booking repeats: to the end of the semester or to a chosen date.
 */
class BookingNewRequestFragment$10 implements SelectorPickerDelegate {
    public final BookingNewRequestFragment fragment;
    public final List<StringOption> options;

    public BookingNewRequestFragment$10(BookingNewRequestFragment fragment) {
        this.fragment = fragment;
        // The list stays fixed for the delegate's life; getItem hands back the StringOption
        // itself.
        this.options = BookingRecurringRequests.untilTypes(fragment.getActivity());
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
