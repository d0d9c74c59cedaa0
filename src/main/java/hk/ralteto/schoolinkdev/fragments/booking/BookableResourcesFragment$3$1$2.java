package hk.ralteto.schoolinkdev.fragments.booking;

/**
 * After a request that waits for approval: back past the request form to the booking menu.
 */
class BookableResourcesFragment$3$1$2 implements Runnable {
    public final BookableResourcesFragment$3$1 parent;

    public BookableResourcesFragment$3$1$2(BookableResourcesFragment$3$1 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        // The same two pops as a confirmed booking, without opening my bookings.
        parent.parent.fragment.popFragment();
        parent.parent.fragment.popFragment();
    }
}
