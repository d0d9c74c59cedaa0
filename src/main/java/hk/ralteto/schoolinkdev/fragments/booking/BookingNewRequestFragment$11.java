/*
 * Picker of the number of consecutive booking days, built once from the resource chosen in the
 * form's "resourceID" row when the delegate is made.
 */
package hk.ralteto.schoolinkdev.fragments.booking;

import com.quemb.qmbform.descriptor.SelectorPickerDelegate;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.models.booking.BookingResources;
import hk.ralteto.schoolinkdev.models.booking.NumberOption;

import java.util.ArrayList;
import java.util.List;

/**
 * The number of consecutive days, from 2 to the chosen resource's most booking days.
 */
class BookingNewRequestFragment$11 implements SelectorPickerDelegate {
    public final BookingNewRequestFragment fragment;
    public final List<NumberOption> options = new ArrayList<>();

    public BookingNewRequestFragment$11(BookingNewRequestFragment fragment) {
        this.fragment = fragment;
        // The row's value must already be a BookingResources; a missing row or null value throws a
        // NullPointerException, and another type throws a ClassCastException.
        BookingResources resource = (BookingResources) fragment.getFormValue("resourceID").getValue();
        // Runs from 2 up to and including maxBookingDays: a maximum of 5 gives the options 2, 3, 4
        // and 5, and a maximum below 2 gives none.
        for (int days = 2; days <= resource.maxBookingDays; days++) {
            options.add(new NumberOption(fragment.getString(R.string.booking_days, days), days));
        }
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
