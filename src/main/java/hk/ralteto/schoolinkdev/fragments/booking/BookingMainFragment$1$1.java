package hk.ralteto.schoolinkdev.fragments.booking;

import hk.selnonor.chw.R;

/**
 * Runs after the booking status is fetched and updates the menu.
 */
class BookingMainFragment$1$1 implements Runnable {
    public final BookingMainFragment$1 parent;

    public BookingMainFragment$1$1(BookingMainFragment$1 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        BookingMainFragment$1 wrapperFragment1 = parent;
        // Skips the update when the fragment is no longer attached to an activity.
        if (wrapperFragment1.fragment.getActivity() != null) {
            // The size check keeps a repeated status result from adding "manage bookings" a second
            // time.
            if (wrapperFragment1.fragment.titles.size() == 3) {
                BookingMainFragment wrapperFragment = wrapperFragment1.fragment;
                wrapperFragment.titles.add(wrapperFragment.getString(R.string.booking_menu_manage_bookings));
            }
            wrapperFragment1.fragment.adapter.notifyDataSetChanged();
        }
    }
}
