package hk.ralteto.schoolinkdev.fragments.portfolio;

/**
 * OK of the deleted message: back to the records.
 */
class PortfolioEditRequest$10$1 implements Runnable {
    public final PortfolioEditRequest$10 parent;

    public PortfolioEditRequest$10$1(PortfolioEditRequest$10 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // This leaves the edit screen, since the record it showed no longer exists.
        parent.fragment.popFragment();
    }
}
