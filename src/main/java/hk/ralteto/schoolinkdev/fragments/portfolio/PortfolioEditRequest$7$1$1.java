package hk.ralteto.schoolinkdev.fragments.portfolio;

/**
 * OK of the saved message: back to the records.
 */
class PortfolioEditRequest$7$1$1 implements Runnable {
    public final PortfolioEditRequest$7$1 parent;

    public PortfolioEditRequest$7$1$1(PortfolioEditRequest$7$1 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // The pop happens only after OK, so the confirmation is seen first.
        parent.parent.fragment.popFragment();
    }
}
