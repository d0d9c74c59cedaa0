package hk.ralteto.schoolinkdev.fragments.booking;

/**
 * Redraws the form once the recurring rows have changed.
 */
class BookingNewRequestFragment$4 implements Runnable {
    public final BookingNewRequestFragment fragment;

    public BookingNewRequestFragment$4(BookingNewRequestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Kept as a Runnable so the redraw can be queued to run after the recurring rows have
        // changed.
        fragment.formManager.updateRows();
    }
}
