package hk.ralteto.schoolinkdev.fragments.booking;

/**
 * After a confirmed booking: leaves the form for the booking list, where the booking now shows.
 */
class BookableResourcesFragment$3$1$1 implements Runnable {
    public final BookableResourcesFragment$3$1 parent;

    public BookableResourcesFragment$3$1$1(BookableResourcesFragment$3$1 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        BookableResourcesFragment fragment = parent.parent.fragment;
        // Back past the request form to the booking menu, then on to my bookings.
        fragment.popFragment();
        fragment.popFragment();
        // Pushed after both pops, so my bookings opens over the booking menu.
        fragment.pushFragment(new MyBookingsFragment());
    }
}
