/*
 * Refreshes the booking menu after its status is known. If the fragment is still attached and has
 * only the three basic entries, it appends the manage-bookings entry; the size check stops a
 * second run from adding it twice. It then redraws the list.
 */
package hk.ralteto.schoolinkdev.fragments.booking;

import hk.selnonor.chw.R;

class BookingMainFragment$1$1 implements Runnable {
    public final BookingMainFragment$1 parent;

    public BookingMainFragment$1$1(BookingMainFragment$1 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        if (parent.fragment.getActivity() != null) {
            if (parent.fragment.titles.size() == 3) {
                parent.fragment.titles.add(parent.fragment.getString(R.string.booking_menu_manage_bookings));
            }
            parent.fragment.adapter.notifyDataSetChanged();
        }
    }
}
