/*
 * Serves the end-period selector from the period list passed to the constructor, kept as the same
 * list object, so count, items and labels follow any later change to it.
 */
package hk.ralteto.schoolinkdev.fragments.booking;

import com.quemb.qmbform.descriptor.SelectorPickerDelegate;

import hk.ralteto.schoolinkdev.models.booking.BookingPeriods;

import java.util.ArrayList;

/**
 * The periods of the chosen date to pick the end period from.
 */
class BookingNewRequestFragment$9 implements SelectorPickerDelegate {
    public final ArrayList periodList;

    public BookingNewRequestFragment$9(ArrayList periodList) {
        this.periodList = periodList;
    }

    @Override
    public final int getTotalCount() {
        return periodList.size();
    }

    @Override
    public final Object getItem(int position) {
        return periodList.get(position);
    }

    @Override
    public final String getText(int position) {
        // Each entry must be a BookingPeriods, and its periodName is the row text.
        return ((BookingPeriods) periodList.get(position)).periodName;
    }
}
